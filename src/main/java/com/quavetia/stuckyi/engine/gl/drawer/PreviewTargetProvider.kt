package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.MaskRenderer
import unnamed.Renderable

internal class PreviewTargetProvider(
    private val drawer: MediaFrameDrawer
) : Function0<Renderable> {
    /**
     * Replaces drawer.maskDrawer with a new MaskRenderer and returns that instance.
     */
    override fun invoke(): Renderable {
        drawer.maskDrawer = MaskRenderer(false)
        return drawer.maskDrawer!!
    }
}
