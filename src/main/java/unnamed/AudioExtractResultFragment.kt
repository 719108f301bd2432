/*
 * Shows an extracted audio file as a waveform beside a preview of its source video, lets the user
 * trim it, toggle fade-in and fade-out and set its volume, and on confirm adds it as an audio trim
 * to the editor timeline. All setup happens in onActivityCreated: it builds one MediaPlayInfo, a
 * CompositeMediaPlayer that serves only that item, and an AudioTrim whose source every UI edit
 * updates together with the play info. Edits that must reach the player pause it and queue a
 * restart position in seekPoints; when the player reports PAUSE, the newest queued position is
 * played with the updated play info and the queue is emptied. Decoded frames from the player go
 * through a YUV drawer into the GL renderer and move the waveform cursor. The file paths are read
 * in onCreateView from saved state or arguments and must be non-null before onActivityCreated,
 * which dereferences them with !!.
 */
package unnamed

import android.annotation.SuppressLint
import com.quavetia.stuckyi.extension.setGone
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.EGL14
import android.opengl.EGLContext
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.quavetia.plugin.media.codec.common.AudioChunk
import com.quavetia.plugin.media.codec.common.MediaNormalizer
import com.quavetia.plugin.media.codec.decoder.CompositeMediaPlayer
import com.quavetia.plugin.media.codec.decoder.OutputType
import com.quavetia.plugin.media.codec.decoder.PlayerState
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.DrawerChainStore
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.plugin.media.model.component.trimExpression.BaseDrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.YuvBaseDrawerExpression
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.nextAudioExtractCount
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_audio_extract_result.*
import unnamed.EventTracker.EventType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.globalLayouts
import kotlin.math.roundToInt

class AudioExtractResultFragment : DaggerFragment() {
    @Inject
    lateinit var requestManager: com.bumptech.glide.RequestManager

    /**
     * Supplies waveform PCM data for the audio file asynchronously; the callback feeds it to
     * waveView.
     */
    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    /**
     * Asked to refresh after a confirmed trim is added to the editor.
     */
    @Inject
    lateinit var audioLoaderViewModel: VideoLoaderViewModel

    /**
     * Receives the normalizer's asset-load events and the extract-use event logged after a trim is
     * added.
     */
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Passed to the normalizer directly and to the player as a lambda.
     */
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    @Inject
    lateinit var voiceChangerPool: VoiceChangerPool

    /**
     * Editor timeline: supplies the current frame, the next free audio slot and the world end
     * time, and receives the new audio trim.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2


    /**
     * Used only to build the preview's VideoResolution; the audio path below is the waveform,
     * playback and trim source.
     */
    private var videoFilePath: String? = null
    private var audioFilePath: String? = null

    /**
     * Null until onActivityCreated builds it; click and slider handlers check it before touching
     * the source.
     */
    private var audioTrim: AudioTrim? = null

    private var player: CompositeMediaPlayer? = null
    private var normalizer: MediaNormalizer? = null
    /**
     * Start position for play calls without an explicit position and for the seek points queued by
     * fade toggles and end-of-stream; this class leaves it at its initial 0.
     */
    private var resumeTime: Long = 0
    /**
     * Current trimmed length of the source, or 0 before audioTrim exists, so the player adapter's
     * findAtTime finds nothing until setup is done.
     */
    private val sourceDuration: Long
        get() = if (audioTrim != null) {
            audioTrim!!.source.duration
        } else {
            0
        }

    /**
     * Turns a timeline position into a source-relative one by subtracting the trim start, e.g.
     * 5,000,000 with startPresentation 2,000,000 gives 3,000,000; with no trim the value passes
     * through unchanged.
     */
    fun toSourceTime(l: Long): Long {
        return if (audioTrim != null) {
            l - audioTrim!!.source.startPresentation
        } else {
            l
        }
    }

    /**
     * Holds every subscription made in onActivityCreated; cleared in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    /**
     * GL engine: its eglContextSubject supplies the context the player renders with, and its
     * surfaceListener is attached to the texture view once the preview is sized.
     */
    private var renderer = EngineController(licensePath = StoragePaths.licensePath, includeSensetimeInit = true)
    /**
     * Stays EGL_NO_CONTEXT until the renderer emits a context; passed to every updatePlayInfo
     * call.
     */
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT

    /**
     * Presentation time of the last decoded frame, written in the imageSubject handler and read
     * when the volume slider is released.
     */
    private var currentPosition = AtomicLong()

    /**
     * Passed as the configuration of the MediaNormalizer.
     */
    private var normalizerConfig = HevcCapability

    /**
     * Pending restart positions. Pause requests add to it, and the PAUSE handler plays only the
     * last entry and then empties it, so several quick edits cause a single restart.
     */
    private val seekPoints = mutableListOf<RequestPlayData>()

    @SuppressLint("InvalidWakeLockTag")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The preview resolution comes from the video file, while the trim and waveform come from
        // the audio file.
        val resolution = VideoResolution(videoFilePath!!)
        val playInfo = MediaPlayInfo.create(resolution)

        // The callback logs each asset-load event the normalizer reports; preparation of the play
        // info is queued right away, and shutdown happens in onDestroyView.
        normalizer =
            MediaNormalizer(
                internalFileProvider,
                normalizerConfig,
            ) {
                analyticsExecutor.logEvent(
                    EventType.ASSET_LOAD,
                    AnalyticsParam(
                        custom = it,
                    ),
                )
            }.apply {
                enqueuePrepare(playInfo)
            }

        // Frames come out as ByteBuffers, and the imageSubject subscription below hands them to
        // the YUV drawer.
        player = CompositeMediaPlayer(
            null,
            OutputType.ByteBuffer,
            showProgressState = BehaviorSubject.createDefault(false),
            internalFileProvider = { internalFileProvider },
            voiceChangePool = { voiceChangerPool },
            mediaInfoAdapter = object : MediaPlaylist.FrameQueue<MediaPlayInfo>() {
                override fun getItems(): List<MediaPlayInfo> = listOf(playInfo)
                override fun findByHash(hash: Int): MediaPlayInfo? {
                    return if (hash == playInfo.hash) playInfo else null
                }

                override fun findByOrder(index: Int): MediaPlayInfo? {
                    return if (index == 0) playInfo else null
                }

                override fun findAtTime(timeUs: Long): MediaPlayInfo? {
                    return if (timeUs < sourceDuration) playInfo else null
                }
            },
        )


        // The source covers the whole file: start 0, duration equal to the probed total, volume
        // 1.0 and no fades. fileName is the text after the last '/', so "/a/b/song.m4a" gives
        // "song.m4a"; without a slash, lastIndexOf returns -1 and the whole path is kept.
        val duration = MediaPlayInfo.probeDurationUs(audioFilePath!!)
        val source = AudioTrim.Source(
            id = -1,
            filePath = audioFilePath!!,
            fileName = audioFilePath!!.substring(audioFilePath!!.lastIndexOf("/") + 1, audioFilePath!!.length),
            startPresentation = 0,
            totalDuration = duration,
            duration = duration,
            audioAmpRate = 1.0,
            useFadeIn = false,
            useFadeOut = false,
        )

        val anchor = Anchor.TimeBaseBuilder(duration = duration).build()

        audioTrim = AudioTrim(anchor, source, 0)

        // The range is first set from the source; when the PCM data arrives it is reset to span
        // the data with the current fade flags.
        waveView.setBarColor(ColorConstant.AUDIO_COLOR)
        waveView.setRange(source.startPresentation, source.duration, false, false)
        audioSamplingProvider.requestWaveformData(audioFilePath!!, source.totalDuration) { pcmData, exceed ->
            waveView.setData(pcmData)
            waveView.setRange(0, pcmData.duration, source.useFadeIn, source.useFadeOut)
        }

        // The slider works in percent, so a rate of 1.0 shows as 100.
        audio_amp_slider.progress = (source.audioAmpRate * 100).roundToInt()
        audio_amp_progress_notice.text = audio_amp_slider.progress.toString() + "%"

        // Fade-in toggle, throttled to one click per 500 ms. Turning it on sets a FADE_IN start
        // filter of 2,000,000 on the play info; turning it off clears it. In both branches the
        // player is paused and resumeTime is queued, so the PAUSE handler restarts playback with
        // the new filter.
        fadeInLayout.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { audioTrim != null }
                .doOnNext {
                    audioTrim?.let {
                        with(it.source) {
                            useFadeIn = !useFadeIn

                            if (useFadeIn) {
                                playInfo.startAudioFilter = AudioChunk.FadeMode.FADE_IN
                                playInfo.startAudioFilterDuration = 2000000

                                player?.pause()
                                seekPoints += RequestPlayData(resumeTime)

                                // When on, the button shows the selected background with full
                                // opacity; when off, the colours swap and the text drops to 0.6
                                // alpha.
                                fadeInLayout.setClippedBackgroundColor(ColorConstant.AUDIO_BUTTON_SELECTED_COLOR)
                                fadeInTextView.setTextColor(ColorConstant.NOT_SELECTED_COLOR)
                                fadeInTextView.alpha = 1.0f
                            } else {
                                playInfo.startAudioFilter = AudioChunk.FadeMode.NONE
                                playInfo.startAudioFilterDuration = 0

                                seekPoints += RequestPlayData(resumeTime)
                                player?.pause()

                                fadeInLayout.setClippedBackgroundColor(ColorConstant.NOT_SELECTED_COLOR)
                                fadeInTextView.setTextColor(ColorConstant.AUDIO_BUTTON_SELECTED_COLOR)
                                fadeInTextView.alpha = 0.6f
                            }
                            waveView.fadeIn = useFadeIn
                            fadeInLayout.invalidate()
                        }
                    }
                }
                .subscribe().addTo(disposables,)

        // Mirror of the fade-in toggle for the end filter, using FADE_OUT with the same 2,000,000
        // length and the same pause-and-queue restart.
        fadeOutLayout.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { audioTrim != null }
                .doOnNext {
                    audioTrim?.let {
                        with(it.source) {
                            useFadeOut = !useFadeOut
                            if (useFadeOut) {
                                fadeOutLayout.setClippedBackgroundColor(ColorConstant.AUDIO_BUTTON_SELECTED_COLOR)
                                fadeOutTextView.setTextColor(ColorConstant.NOT_SELECTED_COLOR)
                                fadeOutTextView.alpha = 1.0f

                                playInfo.endAudioFilter = AudioChunk.FadeMode.FADE_OUT
                                playInfo.endAudioFilterDuration = 2000000

                                player?.pause()
                                seekPoints += RequestPlayData(resumeTime)
                            } else {
                                playInfo.endAudioFilter = AudioChunk.FadeMode.NONE
                                playInfo.endAudioFilterDuration = 0

                                player?.pause()

                                seekPoints += RequestPlayData(resumeTime)

                                fadeOutLayout.setClippedBackgroundColor(ColorConstant.NOT_SELECTED_COLOR)
                                fadeOutTextView.setTextColor(ColorConstant.AUDIO_BUTTON_SELECTED_COLOR)
                                fadeOutTextView.alpha = 0.6f
                            }
                            waveView.fadeOut = useFadeOut

                            fadeOutLayout.invalidate()
                        }
                    }
                }
                .subscribe().addTo(disposables,)

        // Progress maps to an amplitude rate of progress / 100, e.g. 150 gives 1.5. It is copied
        // to the play info while dragging, but the player gets it only on release.
        audio_amp_slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                audio_amp_progress_notice.text = "$progress%"

                if (audioTrim != null) {
                    audioTrim!!.source.audioAmpRate = progress / 100.0

                    playInfo.audioAmpRate = audioTrim!!.source.audioAmpRate
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // On release the player pauses and the current frame position, made source-relative,
            // is queued, so the PAUSE handler restarts from where playback was with the new
            // volume.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (audioTrim != null) {
                    playInfo.audioAmpRate = audioTrim!!.source.audioAmpRate

                    player?.pause()

                    seekPoints += RequestPlayData(toSourceTime(currentPosition.get()))
                }
            }
        })


        // A play flag that is not true, including null, pauses. Otherwise the latest play info is
        // pushed first, then playback starts at the given position made source-relative, or at
        // resumeTime when the position is -1.
        waveView.playListener = { play, playable, position ->
            if (play == true) {
                if (position != -1L) {
                    player?.updatePlayInfo(playInfo, eglContext)
                    player?.play(toSourceTime(position))
                } else {
                    player?.updatePlayInfo(playInfo, eglContext)
                    player?.play(resumeTime)
                }
            } else {
                player?.pause()
            }
        }
        // Trim handles set the source start and length and the play info's trim window. Start
        // 1,000,000 and end 4,000,000 give duration 3,000,000 and trimEndTimeUs 4,000,000, which
        // also shrinks sourceDuration for findAtTime.
        waveView.trimListener = { startTime, endTime, finished ->
            audioTrim?.let {
                with(it.source) {
                    startPresentation = startTime
                    this.duration = endTime - startTime
                    playInfo.trimInfo.trimStartTimeUs = startPresentation
                    playInfo.trimInfo.trimEndTimeUs = startPresentation + this.duration
                }
            }
        }

        // throttleLatest keeps at most one seek per 500 ms but still delivers the last one in each
        // window.
        waveView.seekSubject
                .throttleLatest(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onSeekRequested, {}).addTo(disposables,)

        // throttleWithTimeout emits a click only after 100 ms with no further click. The trim is
        // placed at the first free audio slot from the current frame and shortened so it ends by
        // the world end time.
        confirm.clicks()
                .filter {
                    audioFilePath != null
                }.throttleWithTimeout(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        val startTime = mediaViewModel.frameCounter.get()
                        val freeTime = mediaViewModel.findNextFreeTime(startTime, TrimType.Audio)
                        val source = audioTrim?.source as AudioTrim.Source
                        val worldEndTime = mediaViewModel.transitionFlow.value?.worldEndTime ?: 0L
                        // Duration 8,000,000 at freeTime 5,000,000 with world end 10,000,000
                        // overruns (13,000,000 > 10,000,000), so endTime is 5,000,000. When
                        // freeTime is at or past the world end, or no world end value exists (0),
                        // endTime is not positive and nothing is added.
                        val endTime = if (source.duration + freeTime > worldEndTime) {
                            worldEndTime - freeTime
                        } else {
                            source.duration
                        }
                        if (endTime <= 0) return@subscribe
                        // The clamped length replaces the source duration, so durationUs and
                        // endTimeInSourceUs (start plus endTime) both use it.
                        source.duration = endTime


                        mediaViewModel.addAudioTrim(
                            creationTime = System.currentTimeMillis(),
                            sourcePath = audioFilePath!!,
                            trimName = "Extracting music_" + mediaViewModel.nextAudioExtractCount(),
                            startTimeUs = freeTime,
                            durationUs = source.duration,
                            startTimeInSourceUs = source.startPresentation,
                            endTimeInSourceUs = source.startPresentation + endTime,
                            originDurationUs = source.totalDuration,
                            originalVolume = source.audioAmpRate,
                            useFadeIn = source.useFadeIn,
                            useFadeOut = source.useFadeOut,
                            audioType = AudioTrim.AudioType.VIDEO_TO_AUDIO,
                            trackColor = ColorConstant.AUDIO_COLOR,
                            callback = {
                                analyticsExecutor.logEvent(
                                    EventType.MUSIC_EXTRACT_USE,
                                    AnalyticsParam(
                                        duration = endTime,
                                        itemId = it.id,
                                    ),
                                )
                            },
                        )

                        // The loader refresh happens before the fragment is popped from the back
                        // stack.
                        audioLoaderViewModel.requestRefresh()

                        fragmentManager?.popBackStack()
                    },
                    { it.printStackTrace() },
                ).addTo(disposables,)

        btnBack.clicks().throttleWithTimeout(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { fragmentManager?.popBackStack() },
                    { it.printStackTrace() },
                ).addTo(disposables,)

        // Shows the notice text at the given x position while visible, otherwise hides the notice
        // view.
        waveView.noticeDrawListener = { text, _, isVisible, positionX ->
            waveNoticeView?.apply {
                if (isVisible) {
                    waveNoticeView.show()
                    waveNoticeTextView.text = text
                    waveNoticeView.x = positionX
                } else {
                    waveNoticeView.setGone()
                }
            }
        }

        // Each new EGL context rebuilds the player's media list: it is stored first for later
        // updatePlayInfo calls, then the player is reset, given the play info and this context,
        // prepared, and plays from resumeTime once the first frame is shown.
        renderer.eglContextSubject_.subscribe(
                {
                    eglContext = it

                    player?.run {
                        reset()
                        setMediaInfoList(listOf(playInfo), it)

                        prepare()

                        showFrame(true) {
                            play(resumeTime)
                        }
                    }
                },
                {
                    it.printStackTrace()
                },
            ).addTo(disposables,)

        // Runs on the first global layout only, to fit the video's output aspect into the holder
        // with integer math. A landscape 1920x1080 video in a 1080x1500 holder gets height
        // 1080*1080/1920 = 607, giving 1080x607. In a 1000x500 holder the height would be 562 >
        // 500, so the width shrinks by 62*1920/1080 = 110 to 890x500. Square outputs take the
        // portrait branch.
        surface_holder.globalLayouts()
                .take(1)
                .subscribe {
                    val w = surface_holder.measuredWidth
                    val h = surface_holder.measuredHeight
                    val layoutParams = surface_holder.layoutParams
                    val outResolution = playInfo.videoResolution.outResolution
                    if (outResolution.width > outResolution.height) {
                        val _fixHeight = outResolution.height * w / outResolution.width
                        if (_fixHeight > h) {
                            val fixWidth = w - (_fixHeight - h) * outResolution.width / outResolution.height
                            layoutParams.width = fixWidth
                            layoutParams.height = h
                        } else {
                            layoutParams.width = w
                            layoutParams.height = _fixHeight
                        }
                    } else {
                        val _fixWidth = outResolution.width * h / outResolution.height
                        if (_fixWidth > w) {
                            val fixHeight = h - (_fixWidth - w) * outResolution.height / outResolution.width
                            layoutParams.width = w
                            layoutParams.height = fixHeight
                        } else {
                            layoutParams.width = _fixWidth
                            layoutParams.height = h
                        }
                    }

                    surface_holder.layoutParams = layoutParams

                    // The texture view gets the fitted size with image bounds covering all of it,
                    // and is made visible before the renderer's surface listener is attached.
                    this@AudioExtractResultFragment.gl_textureview_.run {
                        setSize(Size(layoutParams.width, layoutParams.height))
                        setImageBounds(
                            RectF(
                                Rect(
                                    0,
                                    0,
                                    layoutParams.width,
                                    layoutParams.height,
                                ),
                            ),
                        )

                        visibility = View.VISIBLE
                        surfaceTextureListener = renderer.surfaceListener
                    }

                    // The view size is applied on the GL thread, and requestRender asks the
                    // renderer to draw.
                    renderer.queueGlRunnable {
                        renderer.applyViewSize(
                            SizeCompat(
                                layoutParams.width,
                                layoutParams.height,
                            ),
                        )
                    }
                    renderer.requestRender()
                    gl_textureview_.requestLayout()
                }.addTo(disposables,)

        // Drawing chain: a decoder trim feeds a MediaFrameDrawer wrapped in a YUV expression, and
        // a surface trim feeds the surface output chain. Both are grouped into the single
        // expression the frame handler gives the renderer.
        val decoderSource = DecoderTrim.Source.from(playInfo)
        val decoderAnchor = Anchor.TimeBaseBuilder(playInfo.hash).build()

        val decoderTrim = DecoderTrim(
            anchor = decoderAnchor,
            source = decoderSource,
            expressionType = TrimExpressionType.DRAWER,
        )
        val drawer =
            DrawerFactory.decoderFactory.create(0, decoderTrim, decoderTrim.source) as MediaFrameDrawer

        val yuvDrawerTrimExpression = YuvBaseDrawerExpression(decoderTrim, drawer, 0L, playInfo)

        val surfaceTrim = SurfaceTrim.create(playInfo)
        val surfaceRender = DrawerChainStore.surfaceOutputChainFactory.create(0, surfaceTrim, surfaceTrim.source)

        val surfaceTrimExpression = BaseDrawerTrimExpression(surfaceTrim, surfaceRender, 1L)

        val compositeExpressions = listOf<DrawerTrimExpression>(yuvDrawerTrimExpression, surfaceTrimExpression)
        val trimGroupExpression = GroupTrimExpressionDrawer(compositeExpressions)

        player?.apply {
            // LATEST keeps only the newest frame when the main thread falls behind, and empty
            // frames are dropped. Each frame updates the YUV data, resets the renderer's trims on
            // the GL thread, requests a render, and moves the waveform cursor and currentPosition
            // to the frame time.
            val disposable = imageSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .filter { !it.isEmpty }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    yuvDrawerTrimExpression.updateYUVData(it)

                    renderer.queueGlRunnable {
                        renderer.setTrims(listOf(trimGroupExpression))
                    }
                    renderer.requestRender()
                    waveView.setTimeline(it.presentationTimeUs)
                    currentPosition.set(it.presentationTimeUs)
                }
                .subscribe()
            disposable.addTo(disposables)

            // At natural end of stream the player pauses and resumeTime is queued, so the PAUSE
            // handler starts playback again from there; errors are ignored.
            naturalEosSubject.subscribe(
                    {
                        if (audioTrim != null) {
                            player?.pause()
                            seekPoints += RequestPlayData(resumeTime)
                        }
                    },
                    {
                        // pass.
                    },
                ).addTo(disposables,)

            // A PAUSE with pending seek points pushes the current play info, shows a frame, then
            // plays from the newest point, so [2,000,000, 5,000,000] resumes at 5,000,000. A PAUSE
            // with an empty queue leaves the player paused.
            playerStateChange
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            when (it.state) {
                                PlayerState.PAUSE -> {
                                    if (seekPoints.isNotEmpty()) {
                                        val lastSeekPoint = seekPoints.last()
                                        player?.updatePlayInfo(playInfo, eglContext)

                                        player?.showFrame {
                                            player?.play(lastSeekPoint.seekTime)
                                        }

                                        seekPoints.clear()
                                    }
                                }
                                else -> {
                                }
                            }
                        },
                        {
                            // pass.
                        },
                    ).addTo(disposables,)
        }
    }

    /**
     * Saved state takes precedence over arguments for each path.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        videoFilePath = savedInstanceState?.getString(VIDEO_FILE_PATH) ?: arguments?.getString(VIDEO_FILE_PATH)
        audioFilePath = savedInstanceState?.getString(AUDIO_FILE_PATH) ?: arguments?.getString(AUDIO_FILE_PATH)

        return inflater.inflate(R.layout.fragment_audio_extract_result, container, false)
    }

    /**
     * onCreateView assigns both fields again from saved state or arguments.
     */
    fun setFilePaths(videoFilePath: String?, audioFilePath: String) {
        this.videoFilePath = videoFilePath
        this.audioFilePath = audioFilePath
    }

    /**
     * The renderer is released on its GL thread, and requestRender is called after queueing it.
     * waveView is null-checked because the synthetic view may be gone by this point.
     */
    override fun onDestroy() {
        player?.release()

        renderer.queueGlRunnable {
            renderer.release()
        }
        renderer.requestRender()

        waveView?.apply {
            trimListener = null
            noticeDrawListener = null
            seekListener = null
        }

        super.onDestroy()
    }

    /**
     * clear, unlike dispose, disposes the held subscriptions but leaves the CompositeDisposable
     * usable for a recreated view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        normalizer?.shutdown()
        disposables.clear()
    }

    override fun onPause() {
        // The queue is emptied before pausing, so the PAUSE event from this call does not restart
        // playback.
        seekPoints.clear()

        player?.pause()

        super.onPause()
    }

    /**
     * Restarts from resumeTime only once the player reports it is initialized.
     */
    override fun onResume() {
        super.onResume()

        if (player != null && player!!.isInitialized()) {
            player?.play(resumeTime)
        }
    }

    /**
     * Both paths are saved so onCreateView can restore them after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putString(VIDEO_FILE_PATH, videoFilePath)
            putString(AUDIO_FILE_PATH, audioFilePath)
        }
    }

    override fun onStop() {
        super.onStop()

        // The player is stopped only when the user session asks for it.
        if (UserSession.getInstance().shouldStopPlayer()) {
            player?.stop()
        }
    }

    /**
     * Pauses and queues the seek position made source-relative; the PAUSE handler then plays from
     * there.
     */
    private fun onSeekRequested(l: Long) {
        player?.let {
            it.pause()
            seekPoints += RequestPlayData(toSourceTime(l))
        }
    }

    companion object {
        const val VIDEO_FILE_PATH = "videoFilePath"
        const val AUDIO_FILE_PATH = "audioFilePath"

        /**
         * Both paths go into the arguments, where onCreateView reads them.
         */
        fun newInstance(videoFilePath: String, audioFilePath: String): AudioExtractResultFragment {
            return AudioExtractResultFragment().apply {
                arguments = Bundle().apply {
                    putString(VIDEO_FILE_PATH, videoFilePath)
                    putString(AUDIO_FILE_PATH, audioFilePath)
                }
            }
        }
    }
}
