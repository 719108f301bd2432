/*
 * Each invocation installs a fresh ShaderRenderer(false) as the owner's source drawer and returns
 * that same instance.
 */
package com.quavetia.stuckyi.engine.gl.drawer

import unnamed.Renderable
import unnamed.ShaderRenderer

class RenderTargetProviderC(
    private val owner: PipYuvDrawer,
) : () -> Renderable {
    override fun invoke(): Renderable {
        PipYuvDrawer.setSourceDrawer(owner, ShaderRenderer(false))
        return PipYuvDrawer.sourceDrawerOf(owner)!!
    }
}
