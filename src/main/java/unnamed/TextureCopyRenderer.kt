/*
 * Copies a GL texture into an offscreen frame buffer and hands the copy's texture to registered
 * listeners. render issues GL calls, so it needs a current GL context. It creates the frame buffer
 * and shader renderer lazily and reuses them between frames. Listener changes take the list's
 * lock. release frees the GL objects and clears the listeners.
 */
package unnamed

import android.opengl.GLES20

class TextureCopyRenderer {
    /**
     * Compared and hashed by all four fields; a null stickerId hashes as 0.
     */
    class FrameParam(val textureId: Int, val width: Int, val height: Int, val stickerId: Long?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FrameParam) return false

            if (textureId != other.textureId) return false
            if (width != other.width) return false
            if (height != other.height) return false
            if (stickerId != other.stickerId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = textureId
            result = 31 * result + width
            result = 31 * result + height
            result = 31 * result + (stickerId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Param(textureId=$textureId, width=$width, height=$height, stickerId=$stickerId)"
        }
    }

    interface FrameListener {
        fun onFrameRendered(param: FrameParam)
    }

    private val listeners = ArrayList<FrameListener>()

    private var frameBuffer: FrameBuffer? = null

    private var renderer: ShaderRenderer? = null

    /**
     * Draws the given texture into an offscreen frame buffer and passes the result to every listener.
     */
    fun render(param: FrameParam) {
        // Skips all GL work when nobody would receive the copy.
        if (listeners.isEmpty()) return
        // The frame buffer is rebuilt only when the size changes, for example from 1280x720 to
        // 1920x1080.
        if (frameBuffer == null || frameBuffer?.width != param.width || frameBuffer?.height != param.height) {
            frameBuffer?.release()
            frameBuffer = FrameBuffer(param.width, param.height)
        }
        if (renderer == null) {
            // Allocated once with the first frame's size; later sizes only update its viewport.
            val newRenderer = ShaderRenderer(false)
            renderer = newRenderer
            newRenderer.allocate(param.width, param.height)
        }
        frameBuffer!!.bind()
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glViewport(0, 0, param.width, param.height)
        renderer!!.setViewport(param.width, param.height)
        renderer!!.draw(param.textureId)
        frameBuffer!!.unbind()

        // Iterates over a snapshot, so listeners may add or remove listeners during the callback.
        for (listener in synchronized(listeners) { listeners.toList() }) {
            // Listeners get the copy's texture and size, with the input's stickerId carried over.
            listener.onFrameRendered(FrameParam(frameBuffer!!.textureId, frameBuffer!!.width, frameBuffer!!.height, param.stickerId))
        }
    }

    fun addListener(listener: FrameListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: FrameListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun release() {
        synchronized(listeners) {
            listeners.clear()
        }
        renderer?.release()
        renderer = null
        frameBuffer?.release()
        frameBuffer = null
    }
}
