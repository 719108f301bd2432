/*
 * Wraps a media frame drawer so that each drawn frame's output texture and input size are passed
 * to a StickerMediaItem save request. The Factory sets the play-info key, sizes, rotation and
 * transform on a new instance before returning it. drawFrame runs the parent drawer first and then
 * forwards its result, and release prepares the save request before the parent releases.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.VideoTransform
import unnamed.StickerMediaItem

class SaveFrameDrawer internal constructor(
    private val order: Int,
    private val saveRequest: StickerMediaItem
) : MediaFrameDrawer() {

    companion object Factory {
        fun create(
            order: Int,
            mediaPlayInfoKey: Int,
            srcSize: SizeCompat,
            outSize: SizeCompat,
            rotation: Rotation,
            transform: VideoTransform,
            saveRequest: StickerMediaItem
        ): SaveFrameDrawer {
            val drawer = SaveFrameDrawer(order, saveRequest)
            drawer.setMediaPlayInfoKey(mediaPlayInfoKey)
            drawer.setSize(srcSize)
            drawer.setPreviewSize(outSize)
            drawer.setRotation(rotation)
            drawer.applyTransform(transform)

            return drawer
        }
    }

    override fun getOrder(): Int = order

    override fun drawFrame(textureId: Int, textureTimestamp: Long): Int {
        val nextTextureId = super.drawFrame(textureId, textureTimestamp)

        // Receives the parent's output texture, not the incoming textureId.
        saveRequest.update(nextTextureId, getInputSize())

        return nextTextureId
    }

    fun getSaveRequest(): StickerMediaItem {
        return saveRequest
    }

    override fun release() {
        saveRequest.prepare()
        super.release()
    }
}
