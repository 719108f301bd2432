/*
 * Wraps a player view around at most one ExoPlayer instance, which playFile creates lazily and
 * release frees. Control calls such as pause, resume, restart and playWithListener toggle
 * playWhenReady and report PLAY or PAUSE to playStatusChangedListener. Ready, error and video-size
 * callbacks reach callers through listener objects attached to the player, and each listener
 * detaches itself on its first ready state or error. Until playFile has built a player, pause,
 * resume and seekTo do nothing to playback, and restart or playWithListener given an onError
 * expect a player to exist.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleObserver
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.ui.PlayerView
import com.quavetia.plugin.media.model.FileUri

class TemplateVideoPlayView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs), LifecycleObserver {

    enum class PlayStatus {
        PLAY, PAUSE
    }

    /**
     * Null before the first playFile and after release; the accessors below then fall back to 0L,
     * false or null.
     */
    private var player: SimpleExoPlayer? = null

    val currentPlayer get() = player
    val currentPosition: Long get() = player?.currentPosition ?: 0L
    fun hasPlayer() = player != null
    val isPlaying get() = player?.isPlaying ?: false
    fun isReady() = player?.playWhenReady ?: false
    val playbackState get() = player?.playbackState

    /**
     * Applied to the player only inside resume, restart and playWithListener, so a change takes
     * effect at the next of those calls.
     */
    var repeatMode = Player.REPEAT_MODE_ALL
    var playStatusChangedListener: ((PlayStatus) -> Unit)? = null

    /**
     * Returns early if a player exists, so repeated calls reuse it; otherwise builds one and binds
     * it to this view.
     */
    @Throws(IllegalStateException::class)
    private fun initPlayer() {
        if (player != null) {
            return
        }
        player = SimpleExoPlayer.Builder(context).build()
        setPlayer(player)
    }

    /**
     * The listener is told PAUSE whether or not a player exists.
     */
    fun pause() {
        player?.setPlayWhenReady(false)
        playStatusChangedListener?.let { it(PlayStatus.PAUSE) }
    }

    fun resume() {
        player?.setRepeatMode(repeatMode)
        player?.setPlayWhenReady(true)
        playStatusChangedListener?.let { it(PlayStatus.PLAY) }
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Rewinds to position 0 and plays; the one-shot listener is attached only when onError is
     * given.
     */
    fun restart(
        onReady: (() -> Unit)? = null,
        onError: ((ExoPlaybackException) -> Unit)? = null,
        onVideoSize: ((width: Int, height: Int) -> Unit)? = null
    ) {
        onError?.let {
            player!!.addListener(ExoEventListener(onVideoSize, onReady, this, it))
        }
        player?.seekTo(0)
        player?.setRepeatMode(repeatMode)
        player?.setPlayWhenReady(true)
        playStatusChangedListener?.let { it(PlayStatus.PLAY) }
    }

    fun playWithListener(
        onReady: (() -> Unit)?,
        onError: ((ExoPlaybackException) -> Unit)?,
        onVideoSize: ((width: Int, height: Int) -> Unit)?
    ) {
        onError?.let {
            player!!.addListener(ExoEventListenerAlt(onVideoSize, onReady, this, it))
        }
        player?.setRepeatMode(repeatMode)
        player?.setPlayWhenReady(true)
        playStatusChangedListener?.let { it(PlayStatus.PLAY) }
    }

    /**
     * The player is stopped and released, then setPlayer(null) unbinds the view from it; a second
     * call returns at the null check.
     */
    fun release() {
        if (player == null) {
            return
        }
        player?.stop()
        player?.release()
        player = null
        setPlayer(player)
    }

    fun playFile(
        filepath: String,
        onReady: (() -> Unit)? = null,
        onError: ((ExoPlaybackException) -> Unit)? = null,
        autoPlay: Boolean = true,
        onVideoSize: ((width: Int, height: Int) -> Unit)? = null
    ) {
        // The first call builds the player, and a build failure is logged and ends the call with
        // nothing loaded; later calls pause first, which also reports PAUSE.
        if (player == null) {
            try {
                initPlayer()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                return
            }
        } else {
            pause()
        }

        if (filepath.startsWith("http")) {
            // remote paths get no special handling
        }

        val uri = FileUri.getOrCreate(filepath).uri
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        // Passing true resets the position to the start of the new item.
        player!!.setMediaItem(mediaItem, true)
        player!!.prepare()
        // Each playFile call adds a fresh listener; it stays attached until the item becomes ready
        // or fails.
        player!!.addListener(ExoEventListenerChecked(onVideoSize, onReady, this, onError))
        // Held paused after prepare, so autoPlay false leaves the item prepared but not playing,
        // while true goes through resume to apply repeatMode and report PLAY.
        player!!.pause()
        if (autoPlay)
            resume()
    }

    // Removes itself from the player once it is ready or has failed.
    class ExoEventListenerChecked(
        val onVideoSize: ((width: Int, height: Int) -> Unit)?,
        val onReady: (() -> Unit)?,
        val view: TemplateVideoPlayView,
        val onError: ((ExoPlaybackException) -> Unit)?
    ) : Player.Listener {

        /**
         * Fires on every state change, but only STATE_READY counts; after removal, later size
         * changes are no longer reported either.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                onReady?.let { it() }
                view.player?.removeListener(this)
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            onVideoSize?.let { it(videoSize.width, videoSize.height) }
        }

        /**
         * Unlike the other two listener classes, onError may be null here, so an error is then
         * only logged.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            error.printStackTrace()
            onError?.let { it(error) }
            view.player?.removeListener(this)
        }
    }

    // Removes itself from the player once it is ready or has failed.
    class ExoEventListener(
        val onVideoSize: ((width: Int, height: Int) -> Unit)?,
        val onReady: (() -> Unit)?,
        val view: TemplateVideoPlayView,
        val onError: (ExoPlaybackException) -> Unit

    ) : Player.Listener {

        /**
         * onReady runs at most once per instance, because the listener detaches right after
         * calling it.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                onReady?.let { it() }
                view.player?.removeListener(this)
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            onVideoSize?.let { it(videoSize.width, videoSize.height) }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            error.printStackTrace()
            onError(error)
            view.player?.removeListener(this)
        }
    }

    // Removes itself from the player once it is ready or has failed.
    class ExoEventListenerAlt(
        val onVideoSize: ((width: Int, height: Int) -> Unit)?,
        val onReady: (() -> Unit)?,
        val view: TemplateVideoPlayView,
        val onError: (ExoPlaybackException) -> Unit

    ) : Player.Listener {

        /**
         * Same ready handling as the other listeners: buffering or ended states are ignored.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                onReady?.let { it() }
                view.player?.removeListener(this)
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            super.onVideoSizeChanged(videoSize)
            onVideoSize?.let { it(videoSize.width, videoSize.height) }
        }

        /**
         * onError is non-null here, so every error reaches the caller before the listener
         * detaches.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            error.printStackTrace()
            onError(error)
            view.player?.removeListener(this)
        }
    }
}
