/*
 * Builds a new FrameLayerRenderer, assigns it to the drawer's frameLayerRenderer field and returns
 * it as the Renderable.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.FrameLayerRenderer
import unnamed.Renderable

internal class ResetLayerProvider(
    private val drawer: MediaFrameDrawer
) : Function0<Renderable> {
    override fun invoke(): Renderable {
        drawer.frameLayerRenderer = FrameLayerRenderer(false)
        return drawer.frameLayerRenderer!!
    }
}
