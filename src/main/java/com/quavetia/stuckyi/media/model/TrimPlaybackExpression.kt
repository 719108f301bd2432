/*
 * Pairs a trim with a presentation time and tracks whether decoded frame data has arrived for it.
 */
package com.quavetia.stuckyi.media.model

import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpression
import com.quavetia.plugin.media.model.component.YuvUpdateExpression

class TrimPlaybackExpression constructor(
    override val trim: Trim<*>,
    override var presentationTime: Long
) : TrimExpression, YuvUpdateExpression {
    override var yuvDataUpdated: Boolean = false

    /**
     * The cast requires the trim to be a PipTrim; any other trim throws ClassCastException here.
     */
    override var mediaPlayInfoKey: Int = (trim as PipTrim).source.infoHash

    /**
     * Records only that a frame arrived; the frame itself is not kept.
     */
    override fun updateYUVData(data: DecodedFrame) {
        yuvDataUpdated = true
    }

    override fun clearYUVData() {
        yuvDataUpdated = false
    }
}
