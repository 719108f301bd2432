/*
 * Drives a single-item media playback pipeline. Each playMedia call either builds a
 * CompositeMediaPlayer or reuses the existing one, loads one MediaPlayInfo into it and plays it
 * from zero to that item's original duration. Decoded frames flow from the player's imageSubject
 * through a latest-only Flowable, where empty frames are dropped and the rest are pushed into
 * resultImageSubject. The renderer's EGL context arrives through a subscription made at
 * construction and is handed to the player whenever media is set. release disposes the
 * subscriptions, shuts down the player and queues deletion of the last still image's texture on
 * the renderer.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLContext
import android.util.Log
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.BitmapSampler
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.ImageData
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.codec.common.MediaNormalizer
import com.quavetia.plugin.media.codec.common.SizeLimits
import com.quavetia.plugin.media.codec.decoder.CompositeMediaPlayer
import com.quavetia.plugin.media.codec.decoder.OutputType
import com.quavetia.plugin.media.codec.decoder.PlaybackAction
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.engine.EngineController
import io.reactivex.subjects.Subject
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class MediaPlaybackManager(
    requestManager: RequestManager,
    private val stukiRenderer: EngineController,
    val internalFileProvider: FileCachePaths,
    private val resultImageSubject: Subject<DecodedFrame>
) {

    private var normalizer: MediaNormalizer? = null
    private var decoder: CompositeMediaPlayer? = null
    private var lastReadyImage: ImageData? = null
    private val disposables = CompositeDisposable()
    /**
     * Holds the renderer's most recent EGL context. It stays EGL_NO_CONTEXT until the renderer's
     * subject emits, so media set before that is given EGL_NO_CONTEXT.
     */
    private var eglContextSync: EGLContext = EGL14.EGL_NO_CONTEXT

    /**
     * Starts at false and replays its latest value to new subscribers. It is passed to the player
     * created in playMedia.
     */
    private val readyObserver: Subject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Backs the playlist the player reads. After a call that reuses the player, it holds exactly
     * the one item just played.
     */
    val playInfos = mutableListOf<MediaPlayInfo>()


    init {
        val eglDisposable = this.stukiRenderer.eglContextSubject_
            .subscribe(this::updateEglContext)
        eglDisposable.addTo(disposables)
    }

    private fun updateEglContext(eglContext: EGLContext) {
        this.eglContextSync = eglContext
    }

    private fun isFrameReady(frame: DecodedFrame): Boolean {
        return !frame.isEmpty
    }

    private fun emitResult(frame: DecodedFrame) {
        resultImageSubject.onNext(frame)
    }

    private fun releaseFrame(imageData: ImageData) {
        GlUtil.deleteTexture(imageData.getTextureId())
    }

    fun playMedia(playInfo: MediaPlayInfo) {
        val currentDecoder = this.decoder
        // The decoder is captured before stopping so the branch below can tell a first call from a
        // replacement. On a replacement, the old player is paused and stopped here, then reused
        // rather than rebuilt.
        this.stopDecoder()
        if (currentDecoder == null) {
            playInfos.add(playInfo)
            val mediaPlayer = CompositeMediaPlayer(
                null,
                OutputType.ByteBuffer,
                null,
                readyObserver,
                { internalFileProvider },
                { null },
                object : MediaPlaylist.FrameQueue<MediaPlayInfo>() {
                    override fun getItems(): List<MediaPlayInfo> = playInfos

                    // Every lookup ignores its argument and returns the newest item, or null when
                    // the list is empty.
                    override fun findByOrder(index: Int): MediaPlayInfo? = playInfos.lastOrNull()

                    override fun findByHash(position: Int): MediaPlayInfo? = playInfos.lastOrNull()

                    override fun findAtTime(timeUs: Long): MediaPlayInfo? = playInfos.lastOrNull()
                }
            )
            this.decoder = mediaPlayer
            mediaPlayer.start()
            // The order is start, set media with the current EGL context, then prepare. The
            // showFrame callback then starts playback over 0 to originalDuration.
            mediaPlayer.setMediaInfoList(listOf(playInfo), eglContextSync)
            mediaPlayer.prepare()
            mediaPlayer.showFrame(true) {
                mediaPlayer.play(
                    0, PlaybackAction.TimeRangeAction(
                        0, playInfo.originalDuration
                    ) {

                    }
                )
            }
            // LATEST keeps only the newest undelivered frame when downstream lags, so frames are
            // skipped rather than buffered. Results are emitted in doOnNext, and errors are only
            // printed.
            decoder?.imageSubject
                ?.toFlowable(BackpressureStrategy.LATEST)
                ?.filter(this::isFrameReady)
                ?.doOnNext(this::emitResult)
                ?.subscribe(this::discardFrame, Throwable::printStackTrace)
                ?.let { it.addTo(disposables) }
        } else {
            // Failures while pausing or removing old items are only logged, and the new item is
            // still loaded.
            try {
                currentDecoder.pause()
                playInfos.forEach {
                    decoder?.removeMedia(it, true)
                }
            } catch (e: Exception) {
                Log.d("tttest", "error === $e")
            }
            playInfos.clear()
            playInfos.add(playInfo)
            decoder?.apply {
                pause()
                setMediaInfoList(listOf(playInfo), eglContextSync)
                prepare()
                showFrame(true) {
                    play(
                        0, PlaybackAction.TimeRangeAction(
                            0, playInfo.originalDuration
                        ) {

                        }
                    )
                }
            }
        }
    }

    private fun discardFrame(frame: DecodedFrame) {
        // frames are already forwarded to the result subject in doOnNext
    }

    fun createFrame(playInfo: MediaPlayInfo, isFlipV: Boolean): DecodedFrame {
        val resolution = playInfo.videoResolution.resolution
        val evenWidth = resolution.width
        val evenHeight = resolution.height
        val size = evenWidth * evenHeight
        // For a 1920x1080 resolution, size is 2073600 and each of the two further buffers gets
        // 518400. The image itself is a bitmap decoded from the source file within
        // SizeLimits.squareSize and optionally flipped vertically.
        val frame = DecodedFrame(size, size / 4, size / 4).apply {
            this.size = SizeCompat(
                evenWidth, evenHeight
            )
            mediaPlayInfoKey = playInfo.hash
            setPosition(0L)
            imageData = ImageData(
                BitmapSampler.decodeUri(
                    PluginConfig.appContext,
                    FileUri.getOrCreate(playInfo.videoResolution.srcFilePath).uri,
                    SizeLimits.squareSize.width,
                    SizeLimits.squareSize.height
                ).let {
                    if (isFlipV)
                        ImageUtils.flipVertical(it) else it
                }
            )
        }
        // Remembered so release can delete its texture.
        lastReadyImage = frame.imageData
        return frame
    }

    fun release() {
        // Disposed first so no further frames or EGL contexts arrive while the player is torn
        // down.
        disposables.dispose()
        try {
            normalizer?.shutdown()
            decoder?.apply {
                pause()
                stop()
                release()
            }
            normalizer = null
            decoder = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A null image passes this check, but the let below skips it. The deletion is queued on
        // the renderer rather than run here.
        if (lastReadyImage?.getTextureId() != -1) {
            lastReadyImage?.let {
                stukiRenderer.queueGlRunnable {
                    releaseFrame(it)
                }
            }
        }
        this.lastReadyImage = null
    }

    /**
     * The decoder stays set, so a later playMedia takes the reuse branch.
     */
    fun stopDecoder() {
        try {
            decoder?.pause()
            decoder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resume(needHandleMapInfo: Boolean) {
        // Replays only when asked and when something has been played. It uses the first stored
        // item's duration.
        if (needHandleMapInfo && playInfos.isNotEmpty()) {
            decoder?.apply {
                prepare()
                showFrame(true) {
                    play(
                        0,
                        PlaybackAction.TimeRangeAction(
                            0, playInfos.first().originalDuration
                        ) {

                        }
                    )
                }
            }
        }
    }
}
