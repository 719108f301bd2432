package com.quavetia.plugin.media.codec.decoder

import android.opengl.EGLContext
import com.quavetia.plugin.media.codec.common.DecodedFrame
import io.reactivex.subjects.Subject

/**
 * Plays a list of media items laid out on one timeline (world time, µs): the decoded frames come
 * out on imageSubject, the play head on drainTimelineSubject and the player's state on
 * playerStateChange.
 */
interface TimelinePlayer<T> {
    val imageSubject: Subject<DecodedFrame>
    val drainTimelineSubject: Subject<ClipSettings.DrainTimeline>
    val playerStateChange: Subject<PlayerStateHolder>
    /** Fires when play runs past the last item by itself. */
    val naturalEosSubject: Subject<Unit>
    val isPlaying: Boolean

    fun start()
    fun isInitialized(): Boolean
    fun setMediaInfoList(infos: List<T>, eglContext: EGLContext)
    /** Takes changed settings (speed, trim, volume, fades) of an item already set. */
    fun updatePlayInfo(info: T, eglContext: EGLContext)
    fun removeMedia(info: T, release: Boolean)
    fun prepare()

    /**
     * Plays from positionUs; a TimeRangeAction stops at its end and then runs its post action.
     */
    fun play(positionUs: Long, action: PlaybackAction = PlaybackAction.Noop)

    /**
     * Shows the frame at positionUs and stays paused. onSeekStart gets the frame, onSeekEnd runs
     * after it was shown.
     */
    fun seek(
        positionUs: Long,
        isExcludeLatencyThreshold: Boolean = false,
        onSeekStart: ((DecodedFrame) -> Unit)? = null,
        onSeekEnd: (() -> Unit)? = null
    )

    /**
     * Decodes and shows the frame at the play head; onFrameDrawed gets it.
     */
    fun showFrame(justDraw: Boolean = false, onFrameDrawed: ((DecodedFrame) -> Unit)? = null)
    fun pause()
    fun stop()
    /** Drops the items and their decoders; the player can take new items. */
    fun reset()
    fun release()
}
