/*
 * Turns an elapsed value into a progress fraction and publishes it on the template view model's
 * progressSubject.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

internal class ProgressUpdater(
    private val startOffset: Float,
    private val endOffset: Float,
    private val fragment: TemplateMainFragment,
    private val duration: Float
) :
    ((Long) -> Unit) {
    override fun invoke(l: Long) {
        updateProgress(l)
    }

    private fun updateProgress(l: Long) {
        // Take startOffset 0.1, endOffset 0.1, duration 1000 and l 500: remaining is 0.75, ratio
        // 0.5 and progress 0.525. At l equal to duration, progress reaches 1 minus endOffset.
        val remaining = 0.95f - startOffset - endOffset
        val ratio = l.toFloat() / duration
        val progress = startOffset + 0.05f + remaining * ratio
        fragment.templateViewModel.progressSubject.onNext(progress)
    }
}
