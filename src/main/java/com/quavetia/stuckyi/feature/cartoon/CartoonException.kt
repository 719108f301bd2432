/*
 * Throwable that wraps a cause and takes the cause's message unless one is given, with a sealed
 * set of error kinds: timeout, network, server and unspecified.
 */
package com.quavetia.stuckyi.feature.cartoon

class CartoonException(
    cause: Throwable?,
    override val message: String? = cause?.message,
    errorType: ErrorType = ErrorType.Unspecified
) : Throwable(message, cause) {
    sealed class ErrorType {
        object Timeout : ErrorType()
        object Network : ErrorType()
        object Server : ErrorType()
        object Unspecified : ErrorType()
    }
}
