/*
 * Clears the target and lets the drawer update or rebuild its mask renderer for this size. It
 * draws the counter's texture through that renderer with the drawer's scratch matrix, then
 * restores the renderer's earlier viewport.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import com.quavetia.plugin.media.compat.SizeCompat
import kotlin.jvm.internal.Ref

internal class RenderPreviewTarget(
    private val width: Int,
    private val height: Int,
    private val drawer: MediaFrameDrawer,
    private val counter: Ref.IntRef
) : Function0<Unit> {
    override fun invoke() {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(16640)
        GLES20.glViewport(0, 0, width, height)
        // Captures the size before updateOrInit, whose provider swaps maskDrawer. Null here means
        // there is no earlier size to restore.
        val sizeCompat = drawer.maskDrawer?.let { SizeCompat(it.width, it.height) }
        drawer.updateOrInit(
            drawer.maskDrawer, width, height, PreviewTargetProvider(drawer)
        )
        // Both the texture id and the matrix are read from shared state at the moment of drawing.
        drawer.maskDrawer!!.draw(
            counter.element,
            drawer.scratchMatrix
        )
        drawer.maskDrawer!!.apply {
            sizeCompat?.let { setViewport(it.width, it.height) }
        }
    }
}
