/*
 * Outcome type: SuccessResult holds an optional payload; ErrorResult holds a DecodeResult reason,
 * Idle by default.
 */
package com.quavetia.plugin.media.codec.decoder

sealed class BooleanResult {
    data class SuccessResult(val obj: Any? = null) : BooleanResult() {
        override fun toString() = "True(obj=$obj)"
    }
    data class ErrorResult(val reason: DecodeResult = DecodeResult.Idle) : BooleanResult() {
        override fun toString() = "False(reason=$reason)"
    }
}
