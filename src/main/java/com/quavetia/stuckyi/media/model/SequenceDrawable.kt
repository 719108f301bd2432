package com.quavetia.stuckyi.media.model

/**
 * A trim whose stickers play as frame sequences that follow the presentation time; the renderer
 * hands it each frame's time before drawing.
 */
interface SequenceDrawable {
    /** When set, the key frames are looked up at this time instead of the frame's own. */
    var tempKeyFrameCalcTime: Long?

    fun updatePresentationTime(presentationTime: Long)

    fun getSequenceDurationUs(stickerItemId: Int): Long?

    fun getStartInputPresentationTimeUs(stickerItemId: Int): Long?

    fun getCurrentInputPresentationTimeUs(stickerItemId: Int): Long?
}
