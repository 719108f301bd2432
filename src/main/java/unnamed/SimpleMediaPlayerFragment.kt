/*
 * Plays a single media clip inside a dialog and renders its decoded frames into a GL texture view,
 * with hooks for subclasses. onViewCreated builds a MediaPlayInfo from the saved or passed item,
 * or from getDefaultMediaPlayInfo. Each EGL context the renderer emits then starts one of two
 * paths: asynchronous normalization, or direct use of the default info. Both paths set
 * mediaPlayInfo, build the drawer group and start the player, whose frames feed the YUV expression
 * and the renderer. In parallel, the surface holder is sized to the target ratio, and
 * onViewSizeReady fires once the size is known, the player is preparing and the GL surface is
 * ready. release drops frame subscriptions, releases the player, queues GL cleanup and then
 * releases the renderer.
 */
package unnamed

import com.jakewharton.rxbinding3.view.globalLayouts
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.opengl.EGLContext
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import com.quavetia.plugin.media.model.component.DrawerChainStore
import com.quavetia.plugin.media.model.component.impl.SurfaceTrim
import com.quavetia.plugin.media.model.component.trimExpression.BaseDrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.plugin.media.model.component.trimExpression.YuvBaseDrawerExpression
import com.quavetia.stuckyi.engine.gl.drawer.MediaFrameDrawer
import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.common.MediaNormalizer
import com.quavetia.plugin.media.codec.decoder.CompositeMediaPlayer
import com.quavetia.plugin.media.codec.decoder.OutputType
import com.quavetia.plugin.media.codec.decoder.PlaybackAction
import com.quavetia.plugin.media.codec.decoder.PlayerState
import com.quavetia.plugin.media.codec.decoder.TimelinePlayer
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.engine.EngineController
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import kotlinx.android.synthetic.main.fragment_simple_media_player.*
import kotlin.math.min
import javax.inject.Inject

abstract class SimpleMediaPlayerFragment : BaseDialogFragment() {
    
    /**
     * Created from mediaPlayInfo on either start path and null before playback starts.
     */
    protected var decoderTrim: DecoderTrim? = null

    // --- Extension points (override in child) ---
    // Called when view size changes for the first time
    abstract fun onFirstSizeSet(size: SizeCompat)
    // Called when view size changes after initial set
    abstract fun onSizeUpdated(size: SizeCompat)
    // Called with the loaded media infos before playback is set up
    open fun onInfosLoaded(infos: List<MediaPlayInfo>) {
        // The default hides the loading indicator; an override that skips super leaves it as it
        // was.
        showProgressSubject.onNext(false)
    }
    // Media source used when no item is passed to the fragment
    open fun getDefaultMediaPlayInfo(): MediaPlayInfo? = null

    open fun onSpeedChanged(speed: Float) {}

    // Called once the surface size is known and both player and renderer are ready
    abstract fun onViewSizeReady(size: SizeCompat)

    // Called on the renderer thread while the player is being released
    abstract fun onRenderReleased()

    private fun updateViewSize(size: SizeCompat) {
        // viewSize starts as 0x0, so the first non-empty size takes the onFirstSizeSet branch and
        // later ones take onSizeUpdated.
        val init = viewSize.isEmpty()
        viewSize = size
        if (init) {
            onFirstSizeSet(size)
        } else {
            onSizeUpdated(size)
        }
        // Emitted after the hooks run; this is the size input of the readiness gate in
        // onViewCreated.
        surfaceSizeSubject.onNext(size)
    }
    /**
     * Handed to the renderer's release in release().
     */
    private var completionCallback: (() -> Unit)? = null
    private var videoItem: VideoItem? = null

    // Internal services
    @Inject
    lateinit var internalFileProvider: FileCachePaths
    @Inject
    lateinit var voiceChangerPool: VoiceChangerPool
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    // Player state
    private var released = false
    /**
     * Updated from the player's timeline on the main thread; playLoop resumes from here when no
     * fromUs is given.
     */
    private var playbackPositionUs = 0L
    /**
     * Becomes true once prepare has been called, so later EGL context emissions do not start a
     * second playback.
     */
    private var isPreparing = false
    /**
     * -1.0 means the clip's own aspect ratio; it is restored from saved state or arguments and
     * saved again in onSaveInstanceState.
     */
    private var ratio = -1.0
    protected var mediaPlayInfo: MediaPlayInfo = MediaPlayInfo.empty
        private set
    protected val disposables = CompositeDisposable()
    /**
     * Emits on each failure path: a missing source, a normalization error, an empty normalization
     * result or a failing player.start.
     */
    private val errorSubject: Subject<Unit> = PublishSubject.create()
    /**
     * Carries the preparing flag set by setPreparing, not the playing state, and is one of the
     * three readiness inputs.
     */
    private val playingStateSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Set to true on the GL thread once the renderer has the surface size.
     */
    private val surfaceReadySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private var stukiRenderer: EngineController = EngineController(
        licensePath = StoragePaths.licensePath,
        includeSensetimeInit = true
    )
    /**
     * Reapplied to the renderer before every frame, so the last measured size always wins.
     */
    protected var viewSize = SizeCompat(0, 0)
        private set

    // Player
    private var frameExpression: YuvBaseDrawerExpression? = null
    /**
     * Holds the YUV expression and the surface output; it is set together with frameExpression in
     * buildFrameExpressions.
     */
    private var frameGroup: GroupTrimExpressionDrawer? = null
    /**
     * Given to the player; it is separate from showProgressSubject, which drives the loading view.
     */
    private val showProgressState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Disposed in release, apart from disposables, so frame delivery stops before the player is
     * released.
     */
    private val playerDisposables = CompositeDisposable()
    /**
     * The adapter reads mediaPlayInfo on every call, so reassigning mediaPlayInfo changes what the
     * player sees without rebuilding it.
     */
    protected val player: TimelinePlayer<MediaPlayInfo> = CompositeMediaPlayer(
        context = null,
        outputType = OutputType.ByteBuffer,
        mediaInfoAdapter = object : MediaPlaylist.FrameQueue<MediaPlayInfo>() {
            override fun getItems(): List<MediaPlayInfo> {
                // An empty info yields no items, so the player sees an empty playlist until a clip
                // is loaded.
                return if (mediaPlayInfo.isEmpty()) {
                    emptyList()
                } else {
                    listOf(mediaPlayInfo)
                }
            }

            override fun findByHash(hash: Int): MediaPlayInfo? {
                // Matches on hash alone, without the emptiness check that findByOrder makes.
                return mediaPlayInfo.takeIf { it.hash == hash }
            }

            override fun findByOrder(order: Int): MediaPlayInfo? {
                return mediaPlayInfo.takeIf { !it.isEmpty() && it.order == order }
            }

            override fun findAtTime(timelineTimeUs: Long): MediaPlayInfo? {
                // Returns the clip only when its own range contains the timeline time; otherwise
                // it returns null.
                return mediaPlayInfo.takeIf { it.containsTimeline(timelineTimeUs) }
            }
        },
        showProgressState = showProgressState,
        internalFileProvider = { internalFileProvider },
        voiceChangePool = { voiceChangerPool }
    )

    /**
     * By lazy, the lateinit injected fields are first read at first use rather than during
     * construction.
     */
    private val normalizer: MediaNormalizer by lazy {
        MediaNormalizer(internalFileProvider, HevcCapability) { analyticsExecutor.logEvent(EventTracker.EventType.ASSET_LOAD, AnalyticsParam(custom = it)) }
    }

    protected val positionSubject: Subject<Long> = PublishSubject.create()

    /**
     * A state strictly between PREPARE and PAUSE counts as playing; share lets all subscribers use
     * one upstream subscription.
     */
    protected val isPlayingObservable: Flowable<Boolean> = player.playerStateChange
        .toFlowable(BackpressureStrategy.LATEST)
        .map { it.state > PlayerState.PREPARE && it.state < PlayerState.PAUSE }
        .share()

    // State combination
    private val surfaceSizeSubject: Subject<SizeCompat> = PublishSubject.create()
    protected val showProgressSubject: Subject<Boolean> = PublishSubject.create()

    /**
     * The visibility checks make repeated true or false values no-ops, so the animation is not
     * restarted or stopped twice.
     */
    private fun onLoadingVisibilityChanged(show: Boolean) {
        if (show) {
            if (loadingLayout.visibility != View.VISIBLE) {
                loadingLayout.show()
                // The drawable is set before the cast on the next line, which expects an
                // AnimationDrawable.
                iv_loading.setBackgroundResource(R.drawable.template_loading_animation)
                (iv_loading.background as AnimationDrawable).start()
            }
        } else {
            if (loadingLayout.visibility != View.GONE) {
                (iv_loading.background as? AnimationDrawable)?.stop()
                // Clearing the background drops the animation when the view is hidden.
                iv_loading.background = null
                loadingLayout.setGone()
            }
        }
    }

    // --- private methods ---
    private fun releaseTrimContainer() {
        frameExpression?.drawer?.release()
    }

    open fun playLoop(
        startUs: Long,
        endUs: Long,
        fromUs: Long? = null,
        callback: (() -> Unit)? = null
    ) {
        // For example, with playbackPositionUs at 2,000,000 and no fromUs, the range starts
        // playing from 2 s.
        val resumeFrom = fromUs ?: playbackPositionUs
        player.play(resumeFrom, PlaybackAction.TimeRangeAction(startUs, endUs, callback))
    }

    /**
     * exact maps to isExcludeLatencyThreshold; callback runs at seek start and endCallback at seek
     * end.
     */
    protected fun seekAndPause(
        positionUs: Long,
        exact: Boolean = false,
        callback: (() -> Unit)? = null,
        endCallback: (() -> Unit)? = null
    ) {
        player.seek(
            positionUs = positionUs,
            isExcludeLatencyThreshold = exact,
            onSeekStart = { callback?.invoke() },
            onSeekEnd = { endCallback?.invoke() }
        )
    }

    protected fun seekMediaFrame(
        threshold: Int,
        nextCallback: ((DecodedFrame) -> Unit)? = null
    ) {
        // Always seeks to the clip's offsetTimeUs; nextCallback receives the decoded frame at seek
        // start.
        player.seek(
            positionUs = mediaPlayInfo.offsetTimeUs,
            isExcludeLatencyThreshold = true,
            onSeekStart = nextCallback
        )
    }

    protected fun stopRenderer() {
        stukiRenderer.requestRender()
    }

    // --- protected utility methods ---
    protected fun setCompletionCallback(callback: (() -> Unit)?) {
        completionCallback = callback
    }

    private fun setSurfaceReady(ready: Boolean) {
        surfaceReadySubject.onNext(ready)
    }

    private fun setPreparing(preparing: Boolean) {
        isPreparing = preparing
        playingStateSubject.onNext(preparing)
    }

    protected fun isPlaying(): Boolean {
        return player.isPlaying
    }

    protected fun cancelNormalization() {
        normalizer.cancelAll()
    }

    open fun pausePlayer() {
        player.pause()
    }

    protected fun release() {
        // The flag makes release idempotent, because onDestroyView and subclasses may both call
        // it.
        if (released) return
        released = true

        // Frame subscriptions go first so that no new frame queues GL work after the player is
        // released.
        playerDisposables.dispose()
        player.release()
        // The drawer release and the subclass hook run on the renderer thread, where the GL
        // objects live.
        stukiRenderer.queueGlRunnable {
            releaseTrimContainer()
            onRenderReleased()
        }
        stukiRenderer.requestRender()
        // The renderer is released after the cleanup has been queued and a render requested;
        // completionCallback is passed on to it.
        stukiRenderer.release(completionCallback)
    }

    // --- Fragment lifecycle ---
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_simple_media_player, container, false)
    }

    override fun onDestroyView() {
        val loadingView = loadingLayout
        // Stops the loading animation only when the view may still show it; the safe calls cover
        // already cleared views.
        if (loadingView?.visibility != View.GONE) {
            val ivLoading = iv_loading
            (ivLoading?.background as? AnimationDrawable)?.stop()
            ivLoading?.background = null
        }
        super.onDestroyView()
        disposables.dispose()
        // Releases here only when no subclass has done so already.
        if (!released) release()
    }

    override fun onPause() {
        super.onPause()
        // Pausing on onPause keeps playback from running in the background.
        pausePlayer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are read back first in onViewCreated, so a recreated fragment keeps its clip
        // and ratio.
        videoItem?.let { outState.putParcelable("item", it) }
        outState.putDouble("ratio", ratio)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes precedence over the arguments.
        videoItem = savedInstanceState?.getParcelable<VideoItem>("item") ?: arguments?.getParcelable("item")
        // Bundle.getDouble gives 0.0 for a missing key, so -1.0 is used only when both bundles are
        // null; 0.0 keeps the measured size in setupPlayerLayout.
        ratio = savedInstanceState?.getDouble("ratio") ?: arguments?.getDouble("ratio") ?: -1.0

        val video = videoItem
        var useSourceMediaInfo = false
        // A passed item becomes a VideoResolution whose image flag comes from the item type.
        val info: MediaPlayInfo? = if (video != null) {
            val resolution = VideoResolution(
                video.path,
                0,
                video.type == MediaItemType.IMAGE,
                video.type,
                false
            )
            MediaPlayInfo.create(resolution)
        } else {
            useSourceMediaInfo = true
            // Without a passed item the default info is copied and used as it is, skipping
            // normalization.
            getDefaultMediaPlayInfo()?.copy()
        }
        // With no source at all, an error is emitted and the fragment leaves the back stack before
        // any subscription is made.
        if (info == null) {
            errorSubject.onNext(Unit)
            parentFragmentManager.popBackStack()
            return
        }

        // Every EGL context emission starts playback unless preparing has already begun, so a
        // later context can retry after a failed start.
        stukiRenderer.eglContextSubject_
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ context ->
                if (!isPreparing) {
                    if (useSourceMediaInfo) {
                        startFromSource(info, context)
                    } else {
                        startNormalization(info, context)
                    }
                }
            }, { it.printStackTrace() })
            .let { it.addTo(disposables) }

        showProgressSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show: Boolean ->
                onLoadingVisibilityChanged(show)
            }, { it.printStackTrace() })
            .let { it.addTo(disposables) }

        // Waits until the surface size is non-empty, preparing has started and the GL surface is
        // ready; firstElement makes onViewSizeReady fire only once.
        Flowable.combineLatest(
            surfaceSizeSubject.toFlowable(BackpressureStrategy.LATEST),
            playingStateSubject.toFlowable(BackpressureStrategy.LATEST),
            surfaceReadySubject.toFlowable(BackpressureStrategy.LATEST)
        ) { size, playerInitialized, kuruInitialized -> Triple(size, playerInitialized, kuruInitialized) }
            .filter { (size, playerInitialized, kuruInitialized) -> !size.isEmpty() && playerInitialized && kuruInitialized }
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (surfaceSize) ->
                onViewSizeReady(surfaceSize)
            }, { it.printStackTrace() })
            .let { it.addTo(disposables) }

        setupPlayerLayout(info)
    }

    // Fits the surface holder to the requested ratio (or the video's own ratio) once the layout is measured
    private fun setupPlayerLayout(info: MediaPlayInfo) {
        val outResolution = info.videoResolution.outResolution
        // For example, a 1920x1080 output gives an origin ratio of about 1.78.
        val originRatio = outResolution.width.toDouble() / outResolution.height

        originRatioView.globalLayouts()
            .take(1L)
            .subscribe {
                val measured = SizeCompat(originRatioView.measuredWidth, originRatioView.measuredHeight)
                var width = measured.width
                var height = measured.height
                // Example: measured 1080x1920 with ratio -1 and a 1.78 clip gives width 1080 and
                // height 1080/1.78 = 607.
                val targetRatio = if (ratio == -1.0) originRatio else ratio
                // A non-positive ratio other than -1 keeps the measured size
                if (ratio == -1.0 || targetRatio > 0.0) {
                    when {
                        targetRatio > 1.0 -> height = (width / targetRatio).toInt()
                        targetRatio == 1.0 -> {
                            // A square target uses the shorter measured side for both edges.
                            width = min(measured.width, measured.height)
                            height = width
                        }
                        else -> width = (height * targetRatio).toInt()
                    }
                }
                // Scales both edges down to fit the width: 0.8 on 1000x1500 gives 1200x1500, scale
                // 1.2, and so 1000x1250.
                if (width > measured.width) {
                    val scale = width.toFloat() / measured.width
                    width = (width / scale).toInt()
                    height = (height / scale).toInt()
                }
                val layoutParams = surface_holder.layoutParams
                layoutParams.width = width
                layoutParams.height = height
                surface_holder.layoutParams = layoutParams
                Size(width, height)

                // A second layout pass reads the size the holder actually took, which may differ
                // from the requested params.
                surface_holder.globalLayouts()
                    .take(1L)
                    .subscribe({
                        val viewWidth = surface_holder.measuredWidth
                        val viewHeight = surface_holder.measuredHeight

                        gl_textureview_.setSize(Size(viewWidth, viewHeight))
                        gl_textureview_.setImageBounds(RectF(Rect(0, 0, viewWidth, viewHeight)))
                        gl_textureview_.visibility = View.VISIBLE
                        // Attaching the listener after the size and bounds are set hands the
                        // renderer a surface that already has the final bounds.
                        gl_textureview_.setSurfaceTextureListener(stukiRenderer.surfaceListener)
                        stukiRenderer.queueGlRunnable {
                            stukiRenderer.applyViewSize(SizeCompat(
                                viewWidth,
                                viewHeight
                            ))
                            setSurfaceReady(true)
                        }
                        // The size hooks and the readiness gate get the same measured size the
                        // renderer received.
                        updateViewSize(SizeCompat(viewWidth, viewHeight))
                        stukiRenderer.requestRender()
                        gl_textureview_.requestLayout()
                    }, { it.printStackTrace() })
                    .let { it.addTo(disposables) }
            }
            .let { it.addTo(disposables) }
    }

    private fun startNormalization(info: MediaPlayInfo, egl: EGLContext) {
        // The indicator shows until normalization fails or a subclass's onInfosLoaded hides it.
        showProgress()

        normalizer.normalizeListAsync(listOf(info),
            false, audioSamplingProvider, internalFileProvider, { onLoadProgress(loadProgress.advance(it)) }, {
                hideProgress()
                errorSubject.onNext(Unit)
            },  { infos ->
            val first = infos.firstOrNull() ?: run {
                hideProgress()
                errorSubject.onNext(Unit)
                return@normalizeListAsync
            }
            // mediaPlayInfo is set first, because the adapter, onInfosLoaded and
            // DecoderTrim.create all read it.
            mediaPlayInfo = first
            onInfosLoaded(infos)
            decoderTrim = DecoderTrim.create(mediaPlayInfo)
            // The drawer group is built before the player starts, so frames find frameExpression
            // in place.
            buildFrameExpressions(decoderTrim!!)
            startPlayback(mediaPlayInfo, egl)
        })
    }

    private fun startFromSource(info: MediaPlayInfo, egl: EGLContext) {
        mediaPlayInfo = info
        onInfosLoaded(listOf(info))
        decoderTrim = DecoderTrim.create(mediaPlayInfo)
        buildFrameExpressions(decoderTrim!!)
        startPlayback(mediaPlayInfo, egl)
    }

    private fun startPlayback(info: MediaPlayInfo, egl: EGLContext) {
        // Guards against a second start once prepare has run.
        if (isPreparing) return
        // Kept for refreshTrim, which needs the same context to update the player.
        eglContext = egl
        try {
            player.start()
        } catch (e: Exception) {
            errorSubject.onNext(Unit)
            return
        }
        player.setMediaInfoList(listOf(info), egl)
        player.prepare()
        // Sets isPreparing and opens the playing-state input of the readiness gate.
        setPreparing(true)
        // Timeline positions go to disposables, not playerDisposables, so they stop only with the
        // view.
        player.drainTimelineSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ position ->
                playbackPositionUs = position.timeline
                positionSubject.onNext(playbackPositionUs)
            }, { it.printStackTrace() })
            .let { it.addTo(disposables) }

        // Each decoded frame goes into the YUV drawer expression; the group (frame, then surface
        // output) is handed to the renderer for every frame.
        player.imageSubject
            .filter { !it.isEmpty }
            .filter { frameExpression != null }
            .subscribe({ frame ->
                frameExpression!!.updateYUVData(frame)
                stukiRenderer.queueGlRunnable {
                    // The surface size is reapplied before every frame, so a resize takes
                    // effect on the next frame.
                    stukiRenderer.applyViewSize(viewSize)
                    // Relies on buildFrameExpressions having run; the frameExpression filter
                    // checks only the YUV expression.
                    stukiRenderer.setTrims(listOf(frameGroup!!))
                }
                // One render is requested per decoded frame, after the GL work is queued.
                stukiRenderer.requestRender()
            }, { it.printStackTrace() })
            .let { it.addTo(playerDisposables) }
    }

    open fun showProgress() {
        showProgressSubject.onNext(true)
    }

    open fun hideProgress() {
        showProgressSubject.onNext(false)
    }

    // Turns the normalizer's staged progress into one value from 0 to 1.
    private val loadProgress = LoadingProgressTracker()

    // The EGL context the player was started on; refreshTrim hands changed settings on with it.
    private var eglContext: EGLContext? = null

    private var dismissAction: (() -> Unit)? = null

    // Called with the normalization progress (0 to 1) while a passed item is being prepared
    open fun onLoadProgress(progress: Float) {}

    /**
     * Builds the drawers of the one clip: its decoded frames through the YUV drawer, then the
     * surface output, as the renderer takes them for every frame.
     */
    private fun buildFrameExpressions(trim: DecoderTrim) {
        val info = mediaPlayInfo
        // The decoder factory's drawer is cast to MediaFrameDrawer for the YUV expression.
        val drawer = DrawerFactory.decoderFactory.create(0, trim, trim.source) as MediaFrameDrawer
        val yuvExpression = YuvBaseDrawerExpression(trim, drawer, 0L, info)
        val surfaceTrim = SurfaceTrim.create(info)
        val surfaceRender = DrawerChainStore.surfaceOutputChainFactory.create(0, surfaceTrim, surfaceTrim.source)
        frameExpression = yuvExpression
        // The YUV expression is listed first and the surface output second, matching the order the
        // renderer draws them.
        frameGroup = GroupTrimExpressionDrawer(
            listOf<DrawerTrimExpression>(yuvExpression, BaseDrawerTrimExpression(surfaceTrim, surfaceRender, 1L))
        )
    }

    /**
     * Hands the changed settings (trim, speed, transform) of the clip with this hash to the player
     * and shows its frame again.
     */
    protected fun refreshTrim(hash: Int) {
        // Changes for other clips, or before a clip is loaded, are ignored.
        if (mediaPlayInfo.isEmpty() || mediaPlayInfo.hash != hash) return
        // Before startPlayback has stored a context, the player update is skipped and only the
        // redraw runs.
        eglContext?.let { player.updatePlayInfo(mediaPlayInfo, it) }
        refreshPlayback()
    }

    /**
     * Draws the frame at the play head again, so a changed transform shows while paused; a playing
     * player draws it with its next frame anyway.
     */
    protected fun refreshPlayback() {
        // A playing or uninitialized player is left alone; the next frame or the first prepare
        // will draw anyway.
        if (!isPlaying() && player.isInitialized()) {
            player.showFrame(true)
        }
    }

    /**
     * The action runs once, when this dialog is dismissed.
     */
    protected fun setOnDismissAction(action: () -> Unit) {
        dismissAction = action
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val action = dismissAction
        // Clearing the action before invoking it keeps a second dismiss from running it again.
        dismissAction = null
        action?.invoke()
    }
}
