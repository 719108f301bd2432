/*
 * Combines two callbacks into one no-argument callback and can hide the cover between them. It
 * follows the same order as ErrorCallbackHandler.
 */
package com.quavetia.stuckyi.presentation.cover

/**
 * onStart() を呼び、hideOnRun なら hideCover し、最後に onEnd() を呼ぶ。
 */
internal class ConditionalCallbackRunner(
    private val onStart: () -> Unit,
    private val hideOnRun: Boolean,
    private val coverFragment: CoverFragment,
    private val onEnd: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onStart()
        if (hideOnRun) coverFragment.hideCover()
        onEnd()
    }
}
