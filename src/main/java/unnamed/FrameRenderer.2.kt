package unnamed

import android.opengl.EGLContext
import com.quavetia.plugin.media.codec.common.DecodedFrame
import io.reactivex.subjects.Subject

/**
 * Renders decoded frames, taking an EGLContext from the caller.
 */
interface FrameRenderer<DECODED_FRAME> {
    val renderEvents: Subject<Int>
    val isInitialized: Boolean

    fun isReady(): Boolean
    fun isReleased(): Boolean
    fun isRendering(): Boolean
    fun render(frame: DECODED_FRAME, sharedContext: EGLContext)
    fun renderAll(frames: List<DECODED_FRAME>, sharedContext: EGLContext)
    /**
     * Submission is asynchronous unless sync is true.
     */
    fun submit(frame: DECODED_FRAME, sync: Boolean = false)
    fun setEnabled(enabled: Boolean)

    interface FrameListener {
        fun onSeekStart(position: Int)
        fun onProgress(position: Int, timestamp: Long)
        fun onSeekEnd(position: Int)
        // repeated defaults to false.
        fun onFrame(frame: DecodedFrame, repeated: Boolean = false)
    }

    /**
     * Frames can be looked up by position, by the preceding position or by timestamp. Each lookup
     * returns null when none matches.
     */
    abstract class FrameSource<DECODED_FRAME> {
        abstract fun frames(): List<DECODED_FRAME>
        abstract fun frameAt(position: Int): DECODED_FRAME?
        abstract fun frameBefore(position: Int): DECODED_FRAME?
        abstract fun frameAtTime(timestamp: Long): DECODED_FRAME?
    }

    interface Position {
        fun timestamp(): Long
    }

    interface Duration {
        fun duration(): Long
    }
}
