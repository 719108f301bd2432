/*
 * Each call replaces the owner's pip drawer slot with a new ShaderRenderer(false) and returns that
 * renderer.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.Renderable
import unnamed.ShaderRenderer

class RenderTargetProviderD(
    private val owner: PipYuvDrawer,
) : () -> Renderable {
    override fun invoke(): Renderable {
        PipYuvDrawer.setPipDrawer(owner, ShaderRenderer(false))
        return PipYuvDrawer.pipDrawerOf(owner)!!
    }
}
