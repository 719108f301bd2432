/*
 * A SimpleGLRenderer behaviour that draws a texture through a ShaderRenderer, fitted inside the
 * surface. setRenderSize must run first to create and allocate the renderer. Until then,
 * prepareFrame returns the draw data without drawing. Each frame builds a scaled model matrix and
 * an orthographic projection, clears the surface and draws with their product.
 */
package unnamed

import android.opengl.GLES20
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.GL_DEPTH_BUFFER_BIT
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glClearColor
import android.opengl.Matrix
import android.util.Size
import com.quavetia.plugin.media.component.textureview.SimpleGLRenderer
import com.quavetia.stuckyi.extension.aspectRatio
import kotlin.math.max

class TextureRenderer: SimpleGLRenderer.RenderBehavior {
    private var renderer: ShaderRenderer? = null
    private val modelMatrix by lazy { FloatArray(16) }
    private val mvpMatrix by lazy { FloatArray(16) }
    private val projectionMatrix by lazy { FloatArray(16) }

    override fun onSurfaceResized(surfaceSize: Size) {
        renderer?.setViewport(surfaceSize.width, surfaceSize.height)
    }

    override fun prepareFrame(drawData: SimpleGLRenderer.DrawData, surfaceSize: Size): SimpleGLRenderer.DrawData {
        val renderer = this.renderer ?: return drawData

        val aspectWidth = drawData.width.toFloat() / surfaceSize.width
        val aspectHeight = drawData.height.toFloat() / surfaceSize.height

        // Only textures larger than the surface shrink. For a 2000x1000 texture on a 1000x1000
        // surface, the scales are 2 and 1, and the ratio is 1/max(2, 1) = 0.5. That gives factors
        // of 1 and 0.5, so the texture fits. Smaller textures keep a ratio of 1 and are not
        // enlarged.
        val overflowRatio = if (drawData.width > surfaceSize.width
            || drawData.height > surfaceSize.height) {
            1f / max(drawData.width.toFloat() / surfaceSize.width,  drawData.height.toFloat() / surfaceSize.height)
        } else {
            1f
        }
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.scaleM(
            modelMatrix,
            0,
            aspectWidth * overflowRatio * surfaceSize.aspectRatio(),
            aspectHeight * overflowRatio,
            1f
        )


        Matrix.setIdentityM(projectionMatrix, 0)
        // The x range spans plus and minus aspectRatio, which cancels the aspectRatio factor in
        // the model's x scale.
        Matrix.orthoM(projectionMatrix, 0, -surfaceSize.aspectRatio(), surfaceSize.aspectRatio(), -1f, 1f, -1f, 1f)

        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0)
        glClearColor(0f, 0f, 0f, 0f)
        glClear(GL_COLOR_BUFFER_BIT or GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, surfaceSize.width, surfaceSize.height)

        // draw
        renderer.setViewport(surfaceSize.width, surfaceSize.height)
        renderer.draw(drawData.textureId, mvpMatrix)
        return drawData
    }

    override fun setRenderSize(surfaceSize: Size) {
        // The renderer is created once, but its buffers are allocated again on every call with the
        // new size.
        if (renderer == null) renderer = ShaderRenderer(false)
        renderer!!.allocate(surfaceSize.width, surfaceSize.height)
    }

    override fun release() {
        renderer?.release()
    }
}
