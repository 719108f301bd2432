/*
 * Wraps an API failure's message and optional cause in a Throwable and tags it with an ErrorType;
 * when none is given, BlankError is used.
 */
package com.quavetia.stuckyi.data.api

class ApiException(
    override val message: String?,
    override val cause: Throwable? = null,
    val errorType: ErrorType = ErrorType.BlankError(),
) : Throwable() {
    sealed class ErrorType(val info: String, retry: Boolean) {
        class CreateStickerError : ErrorType("create sticker error", true)
        class CustomError(_info: String) : ErrorType(_info, true)
        class FetchError : ErrorType("fetch error", true)
        class BlankError : ErrorType("", false)
    }
}
