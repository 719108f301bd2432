/*
 * Draws GL frames into a TextureView on a dedicated HandlerThread. The surface listener wraps each
 * new SurfaceTexture in a Surface and posts EGL setup to that thread. Size changes update
 * surfaceSize, then post the resize callbacks and a frame. requestRender keeps at most one frame
 * pending; that frame passes the latest DrawData to RenderBehavior.prepareFrame and swaps buffers.
 * surfaceSize is written from listener callbacks and read on the render thread, while teardown
 * jumps ahead of queued work through postAtFrontOfQueue.
 */
package com.quavetia.plugin.media.component.textureview

import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import unnamed.EglCore
import unnamed.EglWindowSurface2

/**
 * Handles EGL setup, resize tracking, and frame scheduling for TextureView-based GL rendering.
 */
class SimpleGLRenderer(
    private val sharedContext: EGLContext?,
    private val renderBehavior: RenderBehavior
) {

    /**
     * Every method here is called from a task posted to renderHandler, so each runs on the render
     * thread with the EGL context set up there.
     */
    interface RenderBehavior {

        fun setRenderSize(size: Size)

        fun onSurfaceResized(size: Size)

        /**
         * renderFrameInternal ignores the returned value; only the drawing done inside the call
         * reaches the swapped buffer.
         */
        fun prepareFrame(drawData: DrawData, surfaceSize: Size): DrawData?

        fun release()
    }

    data class DrawData(val textureId: Int = -1, val width: Int = 0, val height: Int = 0,)

    private var eglCore: EglCore? = null
    private var windowSurface: EglWindowSurface2? = null
    private var renderThread: HandlerThread? = null
    private var renderHandler: Handler? = null
    private var drawData: DrawData? = null
    /**
     * A single Runnable instance lets removeCallbacks in requestRender find and drop a frame that
     * is still pending.
     */
    private val renderRunnable = Runnable { renderFrameInternal() }
    private var onSizeChanged: ((Size) -> Unit)? = null
    private var onBeforeRender: (() -> Unit)? = null
    private var onAfterRender: (() -> Unit)? = null
    private var surfaceSize: Size = Size(0, 0)
    private val surfaceListener = object : TextureView.SurfaceTextureListener {
        private var surface: Surface? = null
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            Log.d(TAG, "onSurfaceTextureAvailable w:$width, h:$height")
            // The Surface is kept in the listener so onSurfaceTextureDestroyed can release it.
            surface = Surface(surfaceTexture)
            surfaceSize = Size(width, height)
            attachSurface(surface!!)
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            Log.d(TAG, "onSurfaceTextureDestroyed")
            // Drop the window surface for this texture so the next available surface gets a new one.
            renderHandler?.postAtFrontOfQueue {
                eglCore?.makeNothingCurrent()
                windowSurface?.release()
                windowSurface = null
            }
            // The window surface release is posted to the render thread, but these two are
            // released right away on the listener's thread.
            surface?.release()
            surfaceTexture.release()
            return true
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            Log.d(TAG, "onSurfaceTextureSizeChanged w:$width, h:$height")
            surfaceSize = Size(width, height)
            dispatchSizeChanged()
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            // no-op(空操作)
        }

    }

    private fun dispatchSizeChanged() {
        // The callbacks are posted before requestRender posts the frame, so the new size reaches
        // the behavior before that frame draws.
        renderHandler?.post {
            renderBehavior.onSurfaceResized(surfaceSize)
            onSizeChanged?.invoke(surfaceSize)
        }

        requestRender()
    }

    private fun attachSurface(surface: Surface) {
        if (!surface.isValid) return

        // The thread and handler are created once and reused when a later surface becomes
        // available.
        if (renderThread == null) {
            renderThread = HandlerThread("SimpleGLRenderThread").also { it.start() }
        }

        if (renderHandler == null) {
            renderHandler = Handler(renderThread!!.looper)
        }

        // EGL setup is posted so that the context becomes current on the render thread, where all
        // drawing happens.
        renderHandler?.post { initGlOnThread(surface) }
    }

    private fun ensureCurrent() {
        if (null == windowSurface) return
        if (!windowSurface!!.isValid)
            windowSurface!!.makeCurrent()
    }

    fun setDrawData(drawData: DrawData) {
        this.drawData = drawData
    }

    fun getSurfaceTextureListener(): TextureView.SurfaceTextureListener = surfaceListener

    fun releaseOnRenderThread() {
        renderHandler?.postAtFrontOfQueue {
            releaseGlOnThread()
        }
    }

    /**
     * Removing before posting merges bursts of requests into one frame. Before the first surface
     * there is no handler, so nothing happens.
     */
    fun requestRender() {
        renderHandler?.also { h ->
            h.removeCallbacks(renderRunnable)
            h.post(renderRunnable)
        }
    }

    fun setOnBeforeRender(callback: (() -> Unit)?) {
        this.onBeforeRender = callback
    }

    fun setOnSizeChanged(callback: ((Size) -> Unit)?) {
        this.onSizeChanged = callback
    }

    fun setOnAfterRender(callback: (() -> Unit)?) {
        this.onAfterRender = callback
    }

    private fun renderFrameInternal() {
        // Frames requested before setup or after the surface is destroyed do nothing, and they
        // also skip both hooks.
        if (windowSurface == null) return

        onBeforeRender?.invoke()

        try {
            ensureCurrent()

            drawData?.also { dd -> renderBehavior.prepareFrame(dd, surfaceSize) }

            swapBuffers()
        } finally {
            // onAfterRender runs even if prepareFrame or swapBuffers throws.
            onAfterRender?.invoke()
        }
    }

    private fun swapBuffers() {
        windowSurface?.swapBuffers()
    }

    private fun initGlOnThread(surface: Surface) {
        if (!surface.isValid) return

        // eglCore survives surface destruction, so a new surface only recreates the window
        // surface.
        if (eglCore == null) {
            eglCore = EglCore(sharedContext)
        }

        if (windowSurface == null) {
            windowSurface = EglWindowSurface2(eglCore!!, surface, false)
            windowSurface!!.makeCurrent()
        }

        // The behavior gets the current size each time a surface is attached, not only on the
        // first attach.
        renderBehavior.setRenderSize(surfaceSize)

        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    private fun releaseGlOnThread() {
        // The behavior is released first, while the EGL objects still exist.
        renderBehavior.release()
        windowSurface?.also {
            if (!it.isValid) {
                it.makeCurrent()
            }

            with(eglCore) {
                eglCore?.makeNothingCurrent()
                it.release()
                eglCore?.release()
            }
        }

        // Clearing both fields makes a later initGlOnThread build a fresh EglCore as well.
        windowSurface = null
        eglCore = null
    }

    companion object {
        private const val TAG = "SimpleGLRenderer"
    }
}
