/*
 * Each call installs a new ShaderRenderer2(false) as the owner's overlay renderer and returns that
 * instance.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.Renderable
import unnamed.ShaderRenderer2

class SurfaceProviderV(
    private val owner: PipYuvDrawer,
) : () -> Renderable {
    override fun invoke(): Renderable {
        PipYuvDrawer.setOverlayRenderer(owner, ShaderRenderer2(false))
        return PipYuvDrawer.overlayRendererOf(owner)!!
    }
}
