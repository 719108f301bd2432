/*
 * Drives a RenderLoop on a TextureView's surface and draws each frame in two passes:
 * TextureDrawFilter renders the source texture into its frame buffer, and CenterCropFilter crops
 * that result. renderTask runs renderFrame, which holds VideoDecoder2.lock, makes the context
 * current and runs tasks queued by post before drawing. GL work handed to post therefore happens
 * on the render thread ahead of the next frame. release is itself posted and followed by
 * requestRender, so teardown runs on that thread and later frames draw nothing.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation

import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.GLES20
import android.view.Surface
import android.view.TextureView
import com.quavetia.plugin.media.codec.decoder.VideoDecoder2
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.TaskQueue
import unnamed.RenderLoop

/**
 * Handles the GL pipeline for the segmentation editor.
 */
internal class SegmentationRenderer(
    sharedEGLContext: EGLContext
) {

    private val renderLoop = RenderLoop(object : RenderLoop.RenderCallback {
        override fun onStart() {
            handleStart()
        }

        override fun onClear() {
            clearFrame()
        }
    })

    private val taskQueue = TaskQueue()
    private val cropFilter = CenterCropFilter()
    private val drawFilter = TextureDrawFilter()
    /**
     * Stays -1 until setPreview supplies a texture, and applyFilters draws nothing while it does.
     */
    private var sourceTextureId = -1
    private var released = false
    private val renderTask: Runnable = Runnable { renderFrame() }

    val surfaceListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        private lateinit var surface: Surface

        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            surface = Surface(surfaceTexture)
            renderLoop.start(sharedEGLContext, surface, renderTask, null)
            requestRender()
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            this.surface.release()
            surface.release()
            return true
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            renderLoop.resize(width, height)
            // Posted so the crop filter's size changes on the render thread, before the frame
            // requested next.
            post {
                setPreviewSize(SizeCompat(width, height))
                cropFilter.setViewport(width, height)
            }
            requestRender()
        }
    }

    private var previewSize = SizeCompat(0, 0)

    val cropBounds: RectF
        get() = cropFilter.cropBounds

    private fun applyFilters() {
        if (sourceTextureId == -1) {
            return
        }
        val drawn = drawFilter.draw(sourceTextureId)
        cropFilter.draw(drawn)
    }

    private fun renderFrame() {
        val lock = VideoDecoder2.lock
        // A return inside the try still reaches finally, so the lock is released on every exit.
        lock.lockInterruptibly()
        try {
            if (!renderLoop.isReady()) {
                return
            }
            renderLoop.makeCurrent()
            // Tasks run before the released check, so a posted release executes and that same
            // frame is abandoned without swapping.
            synchronized(SegmentationRenderer::class.java) {
                taskQueue.runPendingTasks()
                if (released) {
                    return
                }
                applyFilters()
            }
            renderLoop.swapBuffers()
        } finally {
            lock.unlock()
        }
    }

    private fun clearFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }

    private fun handleStart() {
    }

    /**
     * Calls allocate directly instead of posting, so it must run where the GL context is current.
     */
    fun updateLayout(
        cropWidth: Int,
        cropHeight: Int,
        drawWidth: Int,
        drawHeight: Int,
        sx: Float,
        sy: Float
    ) {
        cropFilter.allocate(cropWidth, cropHeight)
        drawFilter.allocate(drawWidth, drawHeight)
        drawFilter.scaleX = sx
        drawFilter.scaleY = sy
    }

    fun release() {
        post {
            cropFilter.release()
            drawFilter.release()
            renderLoop.release()
            released = true
        }
        requestRender()
    }

    fun requestRender() {
        renderLoop.requestRender(renderTask)
    }

    fun post(runnable: Runnable) {
        taskQueue.postTask(runnable)
    }

    /**
     * Only stores values that the next renderFrame reads; it does not request a render itself.
     */
    fun setPreview(textureId: Int, sx: Float, sy: Float, previewRect: RectF) {
        sourceTextureId = textureId
        cropFilter.scaleX = sx
        cropFilter.scaleY = sy
        cropFilter.sourceRect = previewRect
    }

    fun setPreviewSize(size: SizeCompat) {
        previewSize = size
    }
}
