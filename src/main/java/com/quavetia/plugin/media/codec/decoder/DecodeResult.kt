/*
 * Models the outcomes a decode step can report. Five stateless objects cover plain states, and
 * data classes carry error details: a generic value with a message, a cause, or a codec reset flag
 * with its error type.
 */
package com.quavetia.plugin.media.codec.decoder

sealed class DecodeResult {
    object Idle : DecodeResult()
    object Completed : DecodeResult()
    object Cancelled : DecodeResult()
    object Paused : DecodeResult()
    object Stopped : DecodeResult()

    data class CommonError<T>(val value: T, val message: String?) :
        DecodeResult()

    data class UnexpectedError(val message: String? = null, val cause: Throwable? = null) :
        DecodeResult()

    /**
     * A bare CodecError() means no reset and type EMPTY.
     */
    data class CodecError(
        val needReset: Boolean = false,
        val message: String? = null,
        val type: ErrorType = ErrorType.EMPTY
    ) : DecodeResult() {
        enum class ErrorType { EMPTY, DEQUEUE_INPUT, READ_SIZE, DEQUEUE_OUTPUT }
    }
}
