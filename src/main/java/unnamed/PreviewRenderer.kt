/*
 * Draws a video preview, with an optional translated overlay, into a TextureView through a render
 * loop that shares an existing EGL context. The surface listener starts, resizes and releases the
 * loop as the view's SurfaceTexture comes and goes. Every redraw request posts the same draw task
 * to the loop. That task takes the decoder lock, makes the context current, drains the engine
 * queue and then calls drawFrame, so state changes posted through postToEngine are applied on the
 * render thread between frames. The loop's callbacks free the drawers on release, allocate them
 * again when a new surface arrives, and clear to opaque red on a clear request.
 */
package unnamed

import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.Surface
import android.view.TextureView
import com.quavetia.plugin.media.codec.decoder.VideoDecoder2
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.TaskQueue
import com.quavetia.stuckyi.engine.gl.drawer.SolidColorDrawer

class PreviewRenderer(sharedEGLContext: EGLContext) {

    /**
     * Tasks posted here do not run right away. runDrawCycle drains them on the render thread with
     * the GL context current, just before drawFrame, so changes take effect between frames.
     */
    private val engine = TaskQueue()
    val renderLoop = RenderLoop(object : RenderLoop.RenderCallback {
        override fun onRelease() {
            releaseFrame()
        }

        // A surface that comes after a released one gets the drawers allocated again, at the size
        // they had.
        override fun onSurfaceCreated() {
            if (displaySize.width > 0) resize(displaySize.width, displaySize.height)
        }

        override fun onClear() {
            clearToRedFrame()
        }
    })

    private val overlayDrawer = SolidColorDrawer(true)

    private val stickerDrawer = MaskedTextureRenderer(true)

    /**
     * Reset to identity on every frame and reused rather than reallocated; it carries only the
     * translation that overlayDrawer uses.
     */
    private val transformMatrix = FloatArray(16)

    private val frameDrawer = ShaderRenderer(false)

    /**
     * -1 means no texture. drawFrame skips the source pass while this is -1, and draws nothing at
     * all while outputTexture is -1.
     */
    private var sourceTexture: Int = -1

    private var outputTexture: Int = -1

    /**
     * Stays 0x0 until the first size change reaches the engine queue, so onSurfaceCreated skips
     * resize for any surface that arrives before a size change.
     */
    var displaySize = SizeCompat(0, 0)

    private var translation: PointF? = null

    fun resize(width: Int, height: Int) {
        frameDrawer.allocate(width, height)
        overlayDrawer.allocate(width, height)
        stickerDrawer.allocate(width, height)
    }

    /**
     * The release task runs only when the posted draw cycle drains the engine queue, so the
     * drawers are freed on the render thread with the context current. If the loop is not ready,
     * that cycle returns before draining and nothing is released.
     */
    fun scheduleRelease() {
        engine.postTask(Runnable(::releaseAll))
        renderLoop.post(drawTask)
    }

    fun requestRender() {
        renderLoop.post(drawTask)
    }

    fun reset() {
        sourceTexture = -1
        outputTexture = -1
    }

    fun postToEngine(runnable: Runnable) {
        engine.postTask(runnable)
    }

    fun setTextures(source: Int, output: Int) {
        sourceTexture = source
        outputTexture = output
    }

    fun setTranslation(translation: PointF) {
        this.translation = translation
    }


    val surfaceListener = object : TextureView.SurfaceTextureListener {
        private var surface: Surface? = null

        override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
            surface = Surface(texture)
            renderLoop.start(sharedEGLContext, surface, drawTask, null)
            requestRender()
        }

        override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
            renderLoop.release()
            surface?.release()
            surface = null
            texture.release()
            return true
        }

        override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        }

        // A size change with no Surface yet starts the loop, just as onSurfaceTextureAvailable
        // does. Otherwise the loop resizes at once, while displaySize is set through the engine
        // queue; for example, a change to 1080x1920 is seen by drawing code only from the next
        // draw cycle on.
        override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            if (surface == null) {
                surface = Surface(texture)
                renderLoop.start(sharedEGLContext, surface, drawTask, null)
                requestRender()
                return
            }

            renderLoop.resize(width, height)
            engine.postTask {
                displaySize = SizeCompat(width, height)
            }
            requestRender()
        }

    }

    /**
     * Nothing is drawn until outputTexture is set and frameDrawer has been allocated. With no
     * translation, the frame ends after the source pass. With one, the overlay is drawn moved by
     * (x, y), stickerDrawer combines its texture with outputTexture, and frameDrawer draws that
     * result on top.
     */
    private fun drawFrame() {
        if (outputTexture == -1 || !frameDrawer.isInitialized) {
            return
        }

        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        if (sourceTexture != -1) {
            frameDrawer.draw(sourceTexture, GlUtil.Helpers.identityMatrix, GlUtil.Helpers.identityMatrix)
        }

        Matrix.setIdentityM(transformMatrix, 0)

        val t = translation ?: return

        Matrix.scaleM(transformMatrix, 0, 1f, 1f, 1f)
        Matrix.translateM(transformMatrix, 0, t.x, t.y, 0f)

        val stickerTextureId = overlayDrawer.draw(
            -1,
            transformMatrix,
            GlUtil.Helpers.identityMatrix
        )

        val combinedTexture = stickerDrawer.drawWithTextures(stickerTextureId, outputTexture, GlUtil.Helpers.identityMatrix, GlUtil.Helpers.identityMatrix, GlUtil.Helpers.identityMatrix)

        frameDrawer.draw(combinedTexture, GlUtil.Helpers.identityMatrix, GlUtil.Helpers.identityMatrix)
    }

    private fun clearToRedFrame() {
        GLES20.glClearColor(1f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    private fun releaseFrame() {
        frameDrawer.release()
        overlayDrawer.release()
        stickerDrawer.release()
    }

    private fun releaseAll() {
        releaseFrame()

        renderLoop.release()
    }

    companion object {

        // Renders while holding the decoder's lock so decoding and drawing do not overlap
        private fun runDrawCycle(scope: PreviewRenderer) {
            // lockInterruptibly throws InterruptedException if the render thread is interrupted
            // while waiting. The finally block releases the lock on every path, including the
            // early return when the loop is not ready.
            VideoDecoder2.lock.lockInterruptibly()
            try {
                val rl = scope.renderLoop
                if (!rl.isReady()) return
                rl.makeCurrent()
                // The monitor is the class object, so draws from every PreviewRenderer instance
                // are serialized, not only draws from this one.
                synchronized(PreviewRenderer::class.java) {
                    scope.engine.runPendingTasks()
                    scope.drawFrame()
                }
                rl.swapBuffers()
            } finally {
                VideoDecoder2.lock.unlock()
            }
        }
    }

    /**
     * Only the surface callbacks and the request methods read this, and they run after
     * construction, once this property has been set.
     */
    private val drawTask = Runnable {
        runDrawCycle(this)
    }

}
