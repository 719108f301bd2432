/*
 * Declares what a media decoder offers its callers. It covers preparing and releasing the decoder,
 * and playing, pausing, seeking and stopping playback. It also covers decoding or dequeuing single
 * frames by track and codec, and attaching the surface that frames are drawn to. Frames, timeline
 * state and buffer counts are pushed through RxJava subjects, and seek and draw methods also take
 * optional callbacks. The companion holds one map of audio decoders shared by every
 * implementation.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.audio.converter.AudioDecoder
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import unnamed.FrameHolderCache
import unnamed.Timeline2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

interface MediaDecoder {

  fun bindListener(index: Int, frameFormat: ClipSettings.FrameFormat)
  fun resume()

  fun seekTo(
    playbackRate: Int,
    timeUs: Long,
    exact: Boolean,
    listener: ((DecodedFrame) -> Unit)?,
    onFrameReady: (() -> Unit)?
  )

  fun start()

  val frameStream: Subject<DecodedFrame>
  fun selectTrack(trackIndex: Int)
  /**
   * Without a playbackRate, the call plays in DecoderMode.default.
   */
  fun play(
    positionUs: Long,
    startAction: PlaybackAction = PlaybackAction.Noop,
    playbackRate: DecoderMode = DecoderMode.default,
    onReady: (() -> Unit)? = null,
  )


  fun reset()

  fun clearCodecs(clips: List<MediaItemType>, onFrameReleased: (() -> Unit)? = null)

  fun awaitReady(): Subject<Unit>

  fun release()

  fun setTransitionListener(
    listener: (
      from: MediaPlayInfo,
      to: MediaPlayInfo,
      frameTimeUs: Long,
      pauseRequested: Subject<Boolean>
    ) -> Unit
  )

  fun post2(runnable: Runnable)

  fun dequeueFrame(trackIndex: Int, codecIndex: Int, timeValue: Long): DecodedFrame
  fun pause(flush: Boolean = false)
  val stateStream: Subject<Timeline2>
  fun prepare()

  /**
   * Only time is required; both flags default to false and both callbacks to null.
   */
  fun seekAndPause(
    time: Long,
    pauseOnFrame: Boolean = false,
    justDraw: Boolean = false,
    onFrameDrawed: ((DecodedFrame) -> Unit)? = null,
    onComplete: (() -> Unit)? = null
  )

  fun attachSurface(surface: FrameHolderCache)

  fun decodeFrame(
    trackIndex: Int,
    time: Long,
    attachSurfaceToDraw: Boolean,
  ): DecodedFrame

  /**
   * As a BehaviorSubject it replays the latest player state to each new subscriber.
   */
  val frameFlow: BehaviorSubject<PlayerStateHolder>
  val bufferedCount: Subject<Int>
  fun showFrame(
    justDraw: Boolean = false,
    onFrameDrawed: ((DecodedFrame) -> Unit)? = null,
  )

  fun playingFlag(): AtomicBoolean

  fun stop()


  fun findCodecIndex(trackIndex: Int): Int?
  fun supportsCodec(mimeType: String, sampleRate: Int?): Boolean

  companion object {
    /**
     * Process-wide and keyed by Int; ConcurrentHashMap lets several threads read and update it
     * without extra locking.
     */
    val converters = ConcurrentHashMap<Int, AudioDecoder>()
  }

}
