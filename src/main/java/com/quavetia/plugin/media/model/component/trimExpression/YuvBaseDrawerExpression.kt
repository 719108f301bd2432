/*
 * Forwards decoded YUV frames to its frame layer when that layer is a YuvFrameSink, and delegates
 * the drawer expression members to a BaseDrawerTrimExpression. The key read at construction acts
 * as a filter, so only frames with the same mediaPlayInfoKey reach the layer.
 */
package com.quavetia.plugin.media.model.component.trimExpression

import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.MediaInfoExpression
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.YuvUpdateExpression
import unnamed.FrameLayer
import unnamed.YuvFrameSink

open class YuvBaseDrawerExpression(
    final override val trim: Trim<*>,
    final override val drawer: FrameLayer,
    final override var presentationTime: Long,
    final override var mediaPlayInfo: MediaPlayInfo
) :
    DrawerTrimExpression by BaseDrawerTrimExpression(trim, drawer, presentationTime),
    YuvUpdateExpression, MediaInfoExpression {
    override var yuvDataUpdated: Boolean = false
    /**
     * Stays -1 when the drawer is not a YuvFrameSink, so updateYUVData never forwards anything.
     */
    override var mediaPlayInfoKey: Int = -1

    init {
        if (drawer is YuvFrameSink) {
            mediaPlayInfoKey = drawer.mediaPlayInfoKey
        }
    }

    override fun clearYUVData() {
        (drawer as? YuvFrameSink)?.clearYUVData()
    }


    /**
     * A frame with another key is ignored. The flag is only ever set here and nothing in this
     * class resets it.
     */
    override fun updateYUVData(data: DecodedFrame) {
        if (data.mediaPlayInfoKey == mediaPlayInfoKey && drawer is YuvFrameSink) {
            drawer.updateYUVData(data)
            yuvDataUpdated = true
        }
    }

}
