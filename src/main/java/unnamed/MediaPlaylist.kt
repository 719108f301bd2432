package unnamed

import android.opengl.EGLContext
import com.quavetia.plugin.media.codec.common.DecodedFrame
import io.reactivex.subjects.Subject

/**
 * Renders decoded frames, taking an EGLContext from the caller.
 */
interface MediaPlaylist<DECODED_FRAME> {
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

    /**
     * Hears a player: prepared (total duration in ms, last presentation time), playing (how many
     * clips), progress in percent, and each frame shown (render is false for a frame only shown,
     * e.g. after a seek).
     */
    interface PlaybackListener {
        fun onPrepare(duration: Int, endPts: Long)
        fun onPlay(count: Int)
        fun onProgress(progress: Int)
        // render defaults to false.
        fun onFrame(yuvData: DecodedFrame, render: Boolean = false)
    }

    /**
     * The items a player plays, looked up by hash, by order or by timeline time. Each lookup
     * returns null when none matches.
     */
    abstract class FrameQueue<DECODED_FRAME> {
        abstract fun getItems(): List<DECODED_FRAME>
        abstract fun findByHash(hash: Int): DECODED_FRAME?
        abstract fun findByOrder(index: Int): DECODED_FRAME?
        abstract fun findAtTime(time: Long): DECODED_FRAME?
    }

    interface Position {
        fun timestamp(): Long
    }

    interface Duration {
        fun duration(): Long
    }
}
