/*
 * Hosts the aspect-ratio editing screen: it lists ratio templates, applies the chosen ratio
 * through the editor view model, and lets the user pinch, pan and rotate the current clip inside a
 * ZoomPanLayout, snapping to center, edge and 90° guides. A gesture starts in zoomCallback, which
 * binds the current MediaPlayInfo and attaches zoomPanListener. That listener turns pixel pan
 * offsets into normalized translations, writes them to the play info and its decoder trim source,
 * then re-emits surfaceSize so the layout and guides are rebuilt. Every subscription goes into one
 * CompositeDisposable that onDestroyView disposes, and the submitted flag decides whether leaving
 * the screen saves or only flags the edit.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.component.EdgeSpacingDecoration
import com.quavetia.stuckyi.common.view.CurrentTimeStampView
import com.quavetia.stuckyi.common.view.MediaControlBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.VisibilityMode
import com.quavetia.stuckyi.common.view.magnetic.HitGuideView
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.navigator.MediaPlayerNavigator
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.common.view.navigator.VideoNavigatorView
import com.quavetia.stuckyi.extension.dpToPxFloat
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.viewmodel.logMenuType
import com.quavetia.stuckyi.presentation.viewmodel.mediaPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.setRatio2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.setUserRotation
import com.quavetia.stuckyi.presentation.viewmodel.applyVolumeToAll
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor

/**
 * Handles back presses by popping the back stack, which leaves submitted false, and then returns
 * false.
 */
class EditorRatioFragment : DaggerFragment(), BackPressHandler {

    companion object {
        val TAG = "EditorRatioFragment"

        fun createInstance(): EditorRatioFragment {
            return EditorRatioFragment()
        }
    }

    /**
     * Shared editor view model; it is the source of every stream this screen observes and the
     * target of every edit it makes.
     */
    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    /**
     * Supplies the ratio list for the adapter and is released in onDestroyView.
     */
    @Inject
    lateinit var editorRatioViewModel: EditorRatioViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Thumbnail source handed to the timeline navigator through bindPlayer.
     */
    @Inject
    lateinit var frameThumbnailProvider: VideoThumbnailCache

    /**
     * Receives scale, ratio, submit and navigate analytics events.
     */
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Set only by onSubmitClicked; onDestroyView reads it to choose between saving the trim and
     * stack change or calling setEditingFlags(apply = true).
     */
    private var submitted = false

    /**
     * Holds every Rx subscription made by this fragment; it is disposed once in onDestroyView.
     */
    private val disposables = CompositeDisposable()

    /**
     * Transform scale captured at gesture start or on a clip change; onTransform treats any
     * zoomScale different from it as a zoom, which turns snapping off.
     */
    private var scale = 1f

    /**
     * While true, onTransform skips the magnetic snap of X and Y. It is reset to false at gesture
     * start and set to true on a zoom, on a clip mismatch at gesture start, or after
     * onMediaPlayInfoChanged.
     */
    private var userMoving = false

    /**
     * Always assigned together with decoderTrim through bindMediaPlayInfo.
     */
    private var mediaPlayInfo: MediaPlayInfo? = null
    private var decoderTrim: DecoderTrim? = null

    /**
     * Uses the same expanded/collapsed dimension choice as the bottom margin in
     * setupZoomPanLayout, so the two must change together.
     */
    private fun updateControlLayoutHeight() {
        val controlLayout = requireView().findViewById<ConstraintLayout>(ViewIds.control_layout)
        val layoutParams = controlLayout.layoutParams as ConstraintLayout.LayoutParams

        val targetDimenRes = if (mediaViewModel.isTimelineExpanded()) {
            R.dimen.control_area_height_expand
        } else {
            R.dimen.control_area_height_collapse
        }

        layoutParams.height = resources.getDimension(targetDimenRes).toInt()
        controlLayout.layoutParams = layoutParams
    }

    /**
     * A null argument clears both decoderTrim and mediaPlayInfo; otherwise the trim is looked up
     * through the view model for that play info.
     */
    private fun bindMediaPlayInfo(r: MediaPlayInfo?) {
        decoderTrim = r?.let(mediaViewModel::findDecoderTrimFor)
        this.mediaPlayInfo = r
    }

    /**
     * Attached only between onGestureStart and onGestureEnd, so transforms arrive only while a
     * gesture is active.
     */
    private val zoomPanListener = object : ZoomPanLayout.OnTransformListener {

        // Converts the layout's pixel pan offset into a translation relative to the scaled size.
        // Example: base width 1000, scaled 2000 (zoom 2), nextX 500 gives delRangeX 1000 and
        // diffRangeX 0, so the content is centered; nextX 0 gives diffRangeX -1000 and
        // normalizedTranslateX 0.5. X is then multiplied by the width/height ratio and the zoom, Y
        // only by the zoom.
        override fun onTransform(zoomScale: Float, extra: Float, inX: Int, inY: Int, hash: Int) {
            val mediaInfo = mediaPlayInfo ?: return
            // Ignores transforms tagged with another clip's hash, such as those left over from a
            // clip switch.
            if (hash != mediaInfo.hash) return
            val info = mediaPlayInfo ?: return
            val ratio =
                mediaViewModel.originalSize.width.toFloat() / mediaViewModel.originalSize.height.toFloat()

            var nextX = inX
            var nextY = inY

            val rawBaseW = requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).baseWidth
            val rawBaseH = requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).baseHeight
            val rawScaledH =
                requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).scaledHeight
            val rawScaledW =
                requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).scaledWidth

            // The output resolution fitted into the base box gives the on-screen content size, so
            // edge snapping uses the content's edges rather than the layout's.
            val pgResolution = info.videoResolution.outResolution

            val contentPgSize = getFittedSize(
                rawBaseW, rawBaseH, pgResolution
            )

            // Any scale change in this gesture counts as the user moving, and snapping stays off
            // for the rest of the gesture.
            if (scale != zoomScale) {
                userMoving = true
            }

            if (!userMoving) {
                snapToCenterX(inX, rawScaledW, rawBaseW, contentPgSize.width)?.let {
                    nextX = it
                }
            }

            if (!userMoving) {
                snapToCenterY(inY, rawScaledH, rawBaseH, contentPgSize.height)?.let {
                    nextY = it
                }
            }

            // Extra pixels the scaled content has beyond the base size; a pan offset of half this
            // value is the centered position.
            val delRangeY = (rawScaledH - rawBaseH).toFloat()
            val delRangeX = (rawScaledW - rawBaseW).toFloat()

            val diffRangeY = 2 * nextY - delRangeY
            val diffRangeX = 2 * nextX - delRangeX

            // Offset normalized by the scaled size
            normalizedTranslateX = (-1f) * diffRangeX / rawScaledW
            normalizedTranslateY = diffRangeY / rawScaledH

            val targetScale = zoomScale

            info.transform.viewTranslateX = nextX
            info.transform.viewTranslateY = nextY

            val r = 1f
            info.transform.translateX = normalizedTranslateX * ratio * targetScale * r

            info.transform.translateY = normalizedTranslateY * r * targetScale

            if (info.transform.scale != targetScale) {
                info.transform.scale = targetScale
            }

            // Keep the trim source transform in sync with the play info
            decoderTrim?.let {
                val source = it.source
                source.transform.scale = targetScale
                source.transform.viewTranslateX = info.transform.viewTranslateX
                source.transform.viewTranslateY = info.transform.viewTranslateY

                source.transform.translateX = info.transform.translateX
                source.transform.translateY = info.transform.translateY
            }

            // Re-emits the current surface size so that onSurfaceSizeChanged rebuilds the layout
            // and guides; when no size has been emitted yet, nothing is pushed.
            val current = mediaViewModel.surfaceSize.getValue() ?: return

            mediaViewModel.surfaceSize.onNext(current)
        }

        override fun onTranslate(panX: Int, panY: Int) {
        }

        override fun onScale(scaleValue: Float) {
        }
    }

    /**
     * userRotation accumulates angle deltas during a rotate gesture, and rotation holds the clip's
     * rotation from gesture start; both are reset in onGestureStart.
     */
    private var userRotation = 0f
    private var rotation = 0f

    /**
     * Last angle seen by onRotate in the current gesture; it is reset to 0 in onGestureEnd so the
     * next gesture's first delta is measured from 0.
     */
    private var lastZoom = 0f

    private val zoomCallback = object : ZoomPanLayout.OnGestureListener {
        // Captures the start rotation and scale, locks playback if the player is ready, and
        // rebinds to currentPlayInfo when strategyIndex differs from the bound hash. That rebind
        // also sets userMoving, so this gesture does not snap.
        override fun onGestureStart() {
            userRotation = mediaPlayInfo?.transform?.userRotationF ?: 0f
            rotation = mediaPlayInfo?.transform?.userRotationF ?: 0f

            val isReady = mediaViewModel.isPlayerReady()
            if (isReady) {
                mediaViewModel.setPlaybackLocked()
            }

            userMoving = false

            if (mediaViewModel.strategyIndex != mediaPlayInfo?.hash) {
                bindMediaPlayInfo(mediaViewModel.currentPlayInfo)
                userMoving = true
            }

            scale = mediaPlayInfo?.transform?.scale ?: 1f

            requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)
                .addTransformListener(zoomPanListener)
        }

        // angle is treated as cumulative within a gesture: the delta applied is angle minus
        // lastZoom, and a repeated value returns early.
        override fun onRotate(angle: Float) {
            if (angle == lastZoom) {
                return
            }

            val info = mediaPlayInfo ?: return

            // The lambda returns the absolute rotation. Example: start rotation 30 and delta 5
            // give userRotation 35 and newUserRotation 65, so computeRotationSnap(30, 65) tests
            // 35. Without a snap it returns 65 - 30 = 35. At 89 the candidate would be 90, used
            // only if the aligner accepts the offset of -1.
            mediaViewModel.setUserRotation({
                userRotation += angle - (lastZoom)

                val newUserRotation = rotation + userRotation

                val rotationDegree = computeRotationSnap(rotation, newUserRotation)
                    ?: (newUserRotation - rotation)

                rotationDegree
            }, info)

            mediaViewModel.setInfoSelected(info)
            mediaViewModel.releasePlayer()

            lastZoom = angle
        }

        // Commits the gesture: logs CANVAS_SCALE, selects the info with the flag set to true,
        // rebinds it, releases its player, hides both guide lines and detaches the transform
        // listener.
        override fun onGestureEnd() {
            mediaPlayInfo?.let {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.SCALE_APPLY,
                    AnalyticsParam(
                        mediaPlayInfo = it,
                        eventKey = EditorMenuType.CANVAS_SCALE.id
                    )
                )

                mediaViewModel.setInfoSelected(it, true)

                bindMediaPlayInfo(it)

                mediaViewModel.releaseMediaPlayer(it.hash)
            }

            requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view).setHorizontalVisible(false)
            requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view).setVerticalVisible(false)

            requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout)
                .removeTransformListener(zoomPanListener)

            lastZoom = 0f
        }
    }

    /**
     * Last normalized offsets computed by onTransform; no other method writes them.
     */
    private var normalizedTranslateX = 0f
    private var normalizedTranslateY = 0f

    /**
     * Scales [size] so that its longer side matches the corresponding base side.
     */
    private fun getFittedSize(baseWidth: Int, baseHeight: Int, size: SizeCompat): SizeCompat {
        val width = size.width
        val height = size.height

        val finalW: Float
        val finalH: Float

        if (size.height > size.width) {
            val scale: Float = baseHeight.toFloat() / height
            finalW = width * scale
            finalH = height * scale
        } else {
            val scale: Float = baseWidth.toFloat() / width
            finalW = width * scale
            finalH = height * scale
        }

        return SizeCompat(finalW.toInt(), finalH.toInt())
    }

    /**
     * The three aligners stay null until setupMagneticGuides runs; until then the snap helpers
     * return null and no snapping happens.
     */
    private var horizontalMagnetic: MagneticAligner? = null

    private var verticalMagnetic: MagneticAligner? = null

    private var rotationMagnetic: MagneticAligner? = null

    // Snaps the content's center, start or end edge to the horizontal guides
    private fun snapToCenterX(
        ex: Int, scaledWidth: Int, baseWidth: Int, imageWidth: Int
    ): Int? {
        val ratio = scaledWidth / baseWidth.toFloat()
        val viewActualWidth = imageWidth * ratio

        val xx = -ex + scaledWidth / 2
        val startX = xx - viewActualWidth.toInt() / 2
        val endX = xx + viewActualWidth.toInt() / 2

        val result = horizontalMagnetic?.hitTest(
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.CENTER,
                    xx.toFloat(),
                    { (-1) * (it - scaledWidth / 2) }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.START,
                    startX.toFloat(),
                    { (-1) * (it - scaledWidth / 2 + viewActualWidth.toInt() / 2) }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.END,
                    endX.toFloat(),
                    { (-1) * (it - scaledWidth / 2 - viewActualWidth.toInt() / 2) }))
        // Only a CENTER hit shows the horizontal guide line; a START or END snap moves the content
        // without showing a line.
        requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view)
            .setHorizontalVisible(result?.direction == MagneticAligner.HitDirection.CENTER)

        return result?.snapPosition?.toInt()
    }

    // Snaps the content's center, start or end edge to the vertical guides
    private fun snapToCenterY(
        ey: Int, scaledHeight: Int, baseHeight: Int, imageHeight: Int
    ): Int? {
        val ratio = scaledHeight / baseHeight.toFloat()

        val viewActualHeight = imageHeight * ratio

        val yy = -ey + scaledHeight / 2
        val startY = yy - viewActualHeight.toInt() / 2
        val endY = yy + viewActualHeight.toInt() / 2

        val result = verticalMagnetic?.hitTest(
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.CENTER,
                    yy.toFloat(),
                    { (-1) * (it - scaledHeight / 2) }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.START,
                    startY.toFloat(),
                    { (-1) * (it - scaledHeight / 2 + viewActualHeight.toInt() / 2) }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.END,
                    endY.toFloat(),
                    { (-1) * (it - scaledHeight / 2 - viewActualHeight.toInt() / 2) }))
        requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view)
            .setVerticalVisible(result?.direction == MagneticAligner.HitDirection.CENTER)

        return result?.snapPosition?.toInt()
    }

    // Snaps the rotation delta to the nearest multiple of 90 degrees when close enough
    fun computeRotationSnap(startValue: Float, value: Float): Float? {
        val finalRotation = value - startValue

        val result = rotationMagnetic?.hitTest(
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.VARIANT,
                finalRotation,
                {
                    if (finalRotation != 0f) {
                        Math.round(finalRotation / 90f) * 90f
                    } else {
                        finalRotation
                    }
                },
                { value, range, _ ->
                    if (value != 0f) {
                        val cutOffValue = value - Math.round(value / 90f) * 90f

                        range.contains(cutOffValue)
                    } else {
                        true
                    }
                }))

        return result?.snapPosition
    }

    /**
     * The threshold is 2% of the canvas side clamped to 10..30: width 1080 gives 21.6, 400 gives
     * 10, 2000 gives 30. Guides sit at 0, half and the full side, and rotation uses a fixed
     * threshold of 4. Each call replaces the previous aligners.
     */
    private fun setupMagneticGuides() {
        val horizontalThreshold =
            (mediaViewModel.originalSize.width * 0.02F).coerceIn(10F, 30F)

        horizontalMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER,
                (mediaViewModel.originalSize.width / 2).toFloat(),
                horizontalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START,
                0F,
                horizontalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END,
                mediaViewModel.originalSize.width.toFloat(),
                horizontalThreshold))

        val verticalThreshold = (mediaViewModel.originalSize.height * 0.02F).coerceIn(10F, 30F)
        verticalMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER,
                (mediaViewModel.originalSize.height / 2).toFloat(),
                verticalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START,
                0F,
                verticalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END,
                mediaViewModel.originalSize.height.toFloat(),
                verticalThreshold)
        )

        rotationMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.VARIANT,
                0f,
                4F,
                MagneticAligner.MagneticDirection.NONE,
                MagneticAligner.MagneticMode.NORMAL,
                true)
        )
    }

    /**
     * Created only once in onActivityCreated, guarded by the null check, so later calls reuse it
     * and its listeners.
     */
    private var navigator: TimelineNavigator? = null
    /**
     * The playhead and current time move only when the position should apply outside ENCODING, or
     * when the navigator reports isForceRedraw as false; with no navigator that second test is
     * false. The end time and the commit of worldEndTime happen on every emission.
     */
    private fun updateTimelineTimes(position: Timeline2) {
        val playTime = position.timeline

        if ((position.shouldApply() && mediaViewModel.projectPhase != ProjectPhase.ENCODING)
            || navigator?.isForceRedraw == false
        ) {
            navigator?.onPlayheadMove(playTime)

            view?.findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView)
                ?.setCurrentTime(playTime)
        }

        navigator?.onPlayheadCommit(position.worldEndTime)

        val endTime = position.worldEndTime

        view?.findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView)?.setEndTime(
            endTime
        )
    }

    /**
     * Sizes the zoom layout to originalSize, sets the control area bottom margin, content size and
     * gesture listener, shows the guide view, and routes non-null current play info changes to
     * onMediaPlayInfoChanged.
     */
    private fun setupZoomPanLayout() {
        requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).layoutParams =
            (requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                width = mediaViewModel.originalSize.width
                height = mediaViewModel.originalSize.height
                bottomMargin = resources.getDimension(
                    if (mediaViewModel.isTimelineExpanded()) {
                        R.dimen.control_area_height_expand
                    } else {
                        R.dimen.control_area_height_collapse
                    }
                ).toInt()
            }

        requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setContentSize(
            mediaViewModel.originalSize.width, mediaViewModel.originalSize.height
        )
        requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setGestureListener(zoomCallback, null)

        requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view).show()

        (mediaViewModel.currentMediaPlayInfoChanged.observeOn(AndroidSchedulers.mainThread()).filter {
                mediaViewModel.currentPlayInfo != null
            }.share().map {
                mediaViewModel.currentPlayInfo!!
            }.doOnNext(::onMediaPlayInfoChanged).subscribe(::onStackDummy, ::logMediaError)).addTo(disposables)
    }

    /**
     * No-op subscriber; the work happens in the preceding doOnNext.
     */
    private fun onPlayheadDummy(list: List<MediaPlayInfo>) {
    }

    private fun onStackDummy(info: MediaPlayInfo) {
    }

    /**
     * Only inflates; all setup that needs requireView() runs in onActivityCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_editor_menu_ratio, container, false)

        return view
    }

    private fun logMediaError(e: Throwable) = e.printStackTrace()

    /**
     * Either flags the edit or saves the trim and pushes a RatioLabel stack change, then seeks
     * back to the last timeline position or 0. Subscriptions are disposed before the phase returns
     * to PLAY, and the snackbar that onActivityCreated disabled is made visible again.
     */
    override fun onDestroyView() {
        if (!submitted) {
            mediaViewModel.setEditingFlags(apply = true)
        } else {
            mediaViewModel.saveProjectTrimAsync()
            mediaViewModel.onStackChanged(EditorLabel.RatioLabel)
        }

        mediaViewModel.seekPlayback(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

        disposables.dispose()

        mediaViewModel.setPhase(ProjectPhase.PLAY)

        editorRatioViewModel.release()

        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }

        mediaViewModel.snackbarEvents.onNext(VisibilityMode.VISIBLE)

        super.onDestroyView()
    }

    /**
     * Does not set submitted, so onDestroyView takes the non-submit branch.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()

        return false
    }

    private var ratioAdapter: TemplateThumbnailAdapter? = null

    /**
     * Shows the navigator again each time the fragment resumes, if it exists.
     */
    override fun onResume() {
        super.onResume()
        navigator?.show()
    }

    /**
     * Setup runs in a set order: control height, snackbar disabled, zoom layout, guides, then
     * phases with RATIO set last. The navigator and stream subscriptions follow, then the ratio
     * list with its initial selection, and finally the click and button pipelines.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        updateControlLayoutHeight()

        mediaViewModel.snackbarEvents.onNext(VisibilityMode.DISABLE)

        setupZoomPanLayout()

        setupMagneticGuides()

        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.CANVAS_SCALE)

        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.RATIO)

        mediaViewModel.logMenuType(EditorMenuType.RATIO)

        requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .updateEnabled(mediaViewModel.frameCounter.get(), mediaViewModel.projectDurationUs)

        if (navigator == null) {
            navigator = TimelineNavigator(
                requireView().findViewById<VideoNavigatorView>(ViewIds.timeline_view),
                EditorMenuType.RATIO,
                MediaPlayerNavigator(mediaViewModel)
            )

            navigator?.bindPlayer(frameThumbnailProvider)
            // Seeks only while the time stamp view can be found, so playhead moves are not applied
            // once the view is gone.
            navigator?.setPlayheadMoveListener { nextTime, fromUser ->
                val stampView =
                    view?.findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView)
                if (stampView != null) {
                    mediaViewModel.seekTo(nextTime, fromUser)

                    stampView.setCurrentTime(nextTime)
                }
            }
            navigator?.setSelectListener { }
            // Committed positions go to positionEvents, which this fragment also observes to
            // update the navigator's interval.
            navigator?.setPlayheadCommitListener { mediaViewModel.positionEvents.onNext(it) }
            navigator?.tapCallback = { }
            navigator?.onPlayheadMove(
                mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L
            )
            view?.findViewById<CurrentTimeStampView>(ViewIds.currentTimeStampView)?.setCurrentTime(
                mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L
            )
            // An audio tap applies volume to all clips with the argument false.
            navigator?.audioTapCallback = {
                mediaViewModel.applyVolumeToAll(false)
            }
            navigator?.setOnSeekFrameTouchListener { isFinished, heading ->
                mediaViewModel.setTrimDragging(isFinished, heading)
            }
        }

        (mediaViewModel.currentMediaPlayInfoChanged.take(1L).observeOn(AndroidSchedulers.mainThread())

                .subscribe(::seekIfOutOfRange, ::ignoreRatioError)).addTo(disposables)

        (mediaViewModel.mediaPlayInfo.observeOn(AndroidSchedulers.mainThread()).doOnNext(::onPlayInfoUpdated)
                .subscribe(::ignoreMediaPlayInfo, ::logCalcError)).addTo(disposables)

        (mediaViewModel.mediaInfoListState.observeOn(AndroidSchedulers.mainThread()).doOnNext(::onNavigatorItemsChanged)
                .subscribe(::onPlayheadDummy, ::logMediaPlayError)).addTo(disposables)

        (mediaViewModel.transitionFlow.observeOn(AndroidSchedulers.mainThread()).doOnNext(::updateTimelineTimes)
                .doOnNext(::updateMediaControlTime).subscribe(::ignoreTimelineTime, ::logTimelineError)).addTo(disposables)

        (mediaViewModel.currentMediaHash.observeOn(AndroidSchedulers.mainThread()).subscribe(::onMediaHashDeleted)).addTo(disposables)

        (mediaViewModel.positionEvents.observeOn(AndroidSchedulers.mainThread())

                .doOnNext(::onIntervalChanged).subscribe(::ignoreInterval, ::logIntervalError)).addTo(disposables)

        (mediaViewModel.surfaceSize.observeOn(AndroidSchedulers.mainThread())

                .subscribe(::onSurfaceSizeChanged, ::logSurfaceError)).addTo(disposables)

        requireView().findViewById<RecyclerView>(ViewIds.ratio_rv).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // Adds 14 dp of edge spacing to the horizontal ratio list.
        requireView().findViewById<RecyclerView>(ViewIds.ratio_rv).addItemDecoration(
            EdgeSpacingDecoration(
                14.dpToPxFloat(requireContext()).toInt(),
                0
            )
        )

        ratioAdapter = TemplateThumbnailAdapter(requestManager)

        ratioAdapter?.setItems(
            editorRatioViewModel.ratios
        )

        requireView().findViewById<RecyclerView>(ViewIds.ratio_rv).adapter = ratioAdapter

        //初期ratio選択
        mediaViewModel.project?.let {
            // Matches the project's configured ratio by exact Double equality and falls back to
            // index 0 when no item matches; when there is no project, no item is preselected here.
            val selectedIndex = editorRatioViewModel.ratios
                .indexOfFirst { item -> item.ratio == it.configuration.ratio }
                .takeIf { index -> index != -1 } ?: 0

            ratioAdapter?.setSelectedPosition(selectedIndex)
            requireView().findViewById<RecyclerView>(ViewIds.ratio_rv).scrollToPosition(selectedIndex)
        }

        (ratioAdapter!!.click.throttleLatest(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .filter(::isValidViewHolder).doOnNext(::scheduleRatioPosition)
                .doOnNext(::onRatioItemClicked).map(::getRatioItem)
                .doOnNext(::onRatioSelected).map(::getRatioValue).doOnNext(::applyRatioValue)
                .flatMapMaybe(::requestRatioChange)
                .subscribe(::ignoreRatioValue, ::logRatioError)).addTo(disposables)

        (requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar)

                .playClick.subscribe(::onPlayClicked, ::logPlayError)).addTo(disposables)

        (requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar).seekClipClick
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(::onSeekClipClicked, ::logSeekError)).addTo(disposables)

        (requireView().findViewById<TitleBar>(ViewIds.title_bar)
                .submitClick.take(1).subscribe(::onSubmitClicked, ::logSubmitError)).addTo(disposables)

        (requireView().findViewById<TitleBar>(ViewIds.title_bar)
                .navigateClick.take(1).subscribe(::onNavigateClicked, ::logNavigateError)).addTo(disposables)

        (mediaViewModel.playState.distinctUntilChanged()

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(::onPlayStateChanged, ::logPlayStateError)).addTo(disposables)
    }

    /**
     * Enables the control bar according to the timeline position and the project duration on each
     * transitionFlow emission.
     */
    private fun updateMediaControlTime(position: Timeline2) {
        requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar)
            .updateEnabled(position.timeline, mediaViewModel.projectDurationUs)
    }

    /**
     * Forwards each play info update from the view model to the navigator.
     */
    private fun onPlayInfoUpdated(info: MediaPlayInfo) {
        navigator?.setMediaInfo(info)
    }

    private fun logTimelineError(e: Throwable) = e.printStackTrace()

    /**
     * No-op terminal subscriber; updateTimelineTimes and updateMediaControlTime do the work in
     * doOnNext.
     */
    private fun ignoreTimelineTime(position: Timeline2) {
    }

    /**
     * Replaces the navigator's clip list with each emitted list.
     */
    private fun onNavigatorItemsChanged(list: List<MediaPlayInfo>) {
        navigator?.setMediaInfoList(list)
    }

    private fun logCalcError(e: Throwable) = e.printStackTrace()

    private fun ignoreMediaPlayInfo(r: MediaPlayInfo) {
    }

    /**
     * Reads originalSize from the view model rather than the emitted size, then rebuilds the zoom
     * layout and all three aligners.
     */
    private fun onSurfaceSizeChanged(size: SizeCompat) {
        setupZoomPanLayout()
        setupMagneticGuides()
    }

    private fun logMediaPlayError(e: Throwable) = e.printStackTrace()

    /**
     * Passes each committed position value to the navigator as its interval.
     */
    private fun onIntervalChanged(intervalUs: Long) {
        navigator?.updateInterval(intervalUs)
    }

    private fun ignoreInterval(l: Long) {
    }

    private fun logIntervalError(e: Throwable) = e.printStackTrace()

    /**
     * Forwards each currentMediaHash emission to navigator.onDeletedMediaPlayInfo.
     */
    private fun onMediaHashDeleted(hash: Int) {
        navigator?.onDeletedMediaPlayInfo(hash)
    }

    private fun logSurfaceError(e: Throwable) = e.printStackTrace()

    /**
     * Runs once, on the first current-info change after setup. It seeks to the emitted value only
     * when the current frame lies outside the current clip, and errors go to ignoreRatioError.
     */
    private fun seekIfOutOfRange(playTime: Int) {
        val mediaPlayInfo = mediaViewModel.currentPlayInfo ?: return

        if (!mediaPlayInfo.containsPlayTime(mediaViewModel.frameCounter.get())) {
            mediaViewModel.seekToMedia(playTime, select = false)
        }
    }

    /**
     * Skips an info whose hash is already bound. Otherwise it computes view offsets, adopts the
     * info's scale, marks userMoving and pushes the transform into the layout. The upper scale
     * bound is max(getMaxScale, current scale), so a scale of 4 against a maximum of 3 allows up
     * to 4.
     */
    private fun onMediaPlayInfoChanged(r: MediaPlayInfo) {
        if (mediaPlayInfo?.hash == r.hash) {
            return
        }

        val originalSize = mediaViewModel.originalSize
        val previewSize = mediaViewModel.previewSize
        r.calculateViewXY(originalSize, previewSize)

        scale = r.transform.scale
        userMoving = true

        bindMediaPlayInfo(r)

        requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setTransform(
            r.transform.viewTranslateX, r.transform.viewTranslateY, r.transform.scale, r.hash
        )

        val targetZoomScale = max(r
            .getMaxScale(mediaViewModel.originalSize), r.transform.scale)

        requireView().findViewById<ZoomPanLayout>(ViewIds.zoomPanLayout).setScaleRange(r.minScale, targetZoomScale)

        requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view).setHorizontalVisible(false)
        requireView().findViewById<HitGuideView>(ViewIds.hit_guide_view).setVerticalVisible(false)
    }

    /**
     * First step of the ratio click pipeline: clicks are throttled to the latest per 100 ms, and
     * holders at RecyclerView.NO_POSITION (-1) are dropped before the position is read.
     */
    private fun isValidViewHolder(holder: RecyclerView.ViewHolder) = holder.adapterPosition != -1

    /**
     * Locks playback before the ratio change, but only when the player is ready.
     */
    private fun onRatioItemClicked(holder: RecyclerView.ViewHolder) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
    }

    private fun getRatioValue(item: RatioItem): Double {
        return item.ratio
    }

    /**
     * Indexes the adapter's items by holder position; this is safe only because isValidViewHolder
     * has already dropped -1.
     */
    private fun getRatioItem(holder: RecyclerView.ViewHolder): RatioItem {
        return ratioAdapter!!.items!![holder.adapterPosition]
    }

    /**
     * Posting defers the highlight change to the view's message queue, after the current click has
     * finished passing through the pipeline.
     */
    private fun scheduleRatioPosition(holder: RecyclerView.ViewHolder) {
        requireView().findViewById<RecyclerView>(ViewIds.ratio_rv).post {
            updateRatioPosition(holder)
        }
    }

    private fun updateRatioPosition(holder: RecyclerView.ViewHolder) {
        ratioAdapter?.setSelectedPosition(holder.adapterPosition)
    }

    /**
     * Logs the chosen ratio's name under the RATIO menu id.
     */
    private fun onRatioSelected(item: RatioItem) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.RATIO,AnalyticsParam(
                ratioName = item.name, eventKey = EditorMenuType.RATIO.id
            )
        )
    }

    /**
     * Pushes the preview ratio before requestRatioChange runs, because doOnNext precedes
     * flatMapMaybe in the pipeline.
     */
    private fun applyRatioValue(ratio: Double) {
        mediaViewModel.previewRatio.onNext(ratio)
    }

    private fun ignoreRatioValue(ratio: Double) {
    }

    private fun logRatioError(e: Throwable) = e.printStackTrace()

    /**
     * Its Maybe result is merged by flatMapMaybe, and the value it emits is ignored.
     */
    private fun requestRatioChange(ratio: Double) = mediaViewModel.setRatio2(ratio)

    private fun ignoreRatioError(e: Throwable) {
    }

    private fun onPlayClicked(unit: Unit) {
        mediaViewModel.togglePlayback()
    }

    private fun logPlayError(e: Throwable) = e.printStackTrace()

    /**
     * Forwards the control bar's clip seek request to the view model.
     */
    private fun onSeekClipClicked(seekClip: MediaControlBar.SeekClip) {
        mediaViewModel.seekToClip(seekClip)
    }

    private fun logSeekError(e: Throwable) = e.printStackTrace()

    /**
     * Sets submitted before popping so onDestroyView saves the edit; take(1) means only the first
     * submit click is handled.
     */
    private fun onSubmitClicked(unit: Unit) {
        submitted = true

        analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)

        fragmentManager?.popBackStack()
    }

    private fun logSubmitError(e: Throwable) = e.printStackTrace()

    /**
     * Leaves submitted false, so onDestroyView only flags the edit, and clears the kept analytics
     * events.
     */
    private fun onNavigateClicked(unit: Unit) {
        fragmentManager?.popBackStack()

        analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
    }

    private fun logNavigateError(e: Throwable) = e.printStackTrace()

    /**
     * Shows the play icon when not playing; distinctUntilChanged upstream skips repeated states.
     */
    private fun onPlayStateChanged(playing: Boolean) {
        requireView().findViewById<MediaControlBar>(ViewIds.media_control_bar).setPlayIcon(!playing)
    }

    private fun logPlayStateError(e: Throwable) = e.printStackTrace()
}
