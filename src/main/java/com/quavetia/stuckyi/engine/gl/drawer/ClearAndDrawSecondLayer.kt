/*
 * Clears to transparent black over a width by height viewport, then draws one texture through
 * target, with alpha scaled by drawer.maskData.intensity.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import android.opengl.GLES20
import kotlin.jvm.internal.Ref
import unnamed.AlphaLayerRenderer
import unnamed.scaledAlpha

internal class ClearAndDrawSecondLayer(
    private val width: Int,
    private val height: Int,
    private val target: AlphaLayerRenderer,
    private val drawer: MediaFrameDrawer,
    private val counter: Ref.IntRef
) : Function0<Unit> {
    override fun invoke() {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(16640)
        GLES20.glViewport(0, 0, width, height)
        target.includeAlpha = true
        target.scaledAlpha = drawer.maskData.intensity
        // The texture id comes from the shared IntRef at call time, so any earlier pass that
        // changes it decides what is drawn here.
        target.drawTexture(counter.element)
    }
}
