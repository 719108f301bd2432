/*
 * Extends the scene drawer so each drawn frame's texture and input size go to the save request,
 * which is prepared on release before the base drawer is freed.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.StickerMediaItem

class SaveDrawer(
    val saveRequest: StickerMediaItem,
) : KuruSceneDrawer() {
    override fun drawFrame(
        surfaceTexture: Int,
        presentationTimeUs: Long,
    ): Int {
        val newSurfaceTexture = super.drawFrame(surfaceTexture, presentationTimeUs)
        saveRequest.update(newSurfaceTexture, getInputSize())
        return newSurfaceTexture
    }

    override fun release() {
        saveRequest.prepare()
        super.release()
    }
}
