package com.quavetia.stuckyi.presentation.editor

internal class EncodeProgressCallback(
    private val startOffset: Float,
    private val endOffset: Float,
    private val fragment: MediaFragment,
    private val duration: Float,
) : (Long) -> Unit {
    override fun invoke(position: Long) {
        // Scales the encoded position into the range between the start and end offsets
        val progress = (0.95f - startOffset - endOffset) * (position / duration)
        // Emits startOffset + 0.05 at position 0, rising to 1 - endOffset when position reaches
        // duration.
        fragment.editorViewModel.volumeSubject.onNext(startOffset + 0.05f + progress)
    }
}
