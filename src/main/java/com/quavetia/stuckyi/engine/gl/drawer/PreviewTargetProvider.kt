/*
 * Creates a new GlFilterRenderer, stores it as the drawer's maskDrawer and returns that same
 * instance as a Renderable.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.GlFilterRenderer
import unnamed.Renderable

internal class PreviewTargetProvider(
    private val drawer: MediaFrameDrawer
) : Function0<Renderable> {
    override fun invoke(): Renderable {
        drawer.maskDrawer = GlFilterRenderer(false)
        return drawer.maskDrawer!!
    }
}
