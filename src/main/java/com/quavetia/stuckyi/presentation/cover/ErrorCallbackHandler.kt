/*
 * Error handler for a callback that takes a Throwable. The Throwable itself is ignored, and
 * onError, an optional hideCover and onFinished run in that order.
 */
package com.quavetia.stuckyi.presentation.cover

/**
 * onError コールバック呼び出し + onFinished 呼び出し の定型パターン
 */
internal class ErrorCallbackHandler(
    private val onError: () -> Unit,
    private val hideOnError: Boolean,
    private val coverFragment: CoverFragment,
    private val onFinished: () -> Unit
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        onError()
        if (hideOnError) coverFragment.hideCover()
        onFinished()
    }
}
