/*
 * An abstract base fragment for the clip-editing menus. It turns submenu taps into edit calls on
 * mediaViewModel, such as split, cut, freeze, copy, delete, replace and segmentation, and opens a
 * child tool fragment under a fixed tag for each menu type. It also wires the timeline navigator's
 * callbacks for trimming, seeking, selection and focus state to the view model and
 * timelineController. On the preview it drives a zoom/pan layer and an outline overlay, so a clip
 * can be moved, scaled and rotated with magnetic snapping. Each transform step is written into the
 * shared currentMediaInfo and currentDecoderTrim, and the change is committed when the gesture
 * ends. Every layout step reads commonMediaBinding, which onCreateView sets and onDestroyView
 * clears, and every subscription goes into disposables.
 */
package unnamed

import androidx.viewbinding.ViewBinding
import io.reactivex.BackpressureStrategy
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setInvisible
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.animation.Animator
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.MediaCodec
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.kuru.utils.StringUtils
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.codec.common.VideoFileChecker
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.OutlineVisibility
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.NavigatorState
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigatorDrawer
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.editor.motion.TrackMotionMenuFragment
import com.quavetia.stuckyi.presentation.editor.segmentation.SegmentationDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDialog
import com.quavetia.stuckyi.presentation.loader.VideoLoaderDisplay
import com.quavetia.stuckyi.presentation.editor.DisplayAttacher
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.releaseTransform
import com.quavetia.stuckyi.presentation.viewmodel.getPipTrim
import com.quavetia.stuckyi.presentation.viewmodel.pipTrims
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.runOnMain
import com.quavetia.stuckyi.presentation.viewmodel.maxSeekTimeUs
import com.quavetia.stuckyi.presentation.viewmodel.onSeekFinished
import com.quavetia.stuckyi.presentation.viewmodel.findTrackIndex
import com.quavetia.stuckyi.presentation.viewmodel.currentPipPlayInfo
import com.quavetia.stuckyi.presentation.viewmodel.updateTransform
import com.quavetia.stuckyi.presentation.viewmodel.updateRotation
import com.quavetia.stuckyi.presentation.viewmodel.removeMedia
import com.quavetia.stuckyi.presentation.viewmodel.seekToMedia
import com.quavetia.stuckyi.presentation.viewmodel.setReverse
import com.quavetia.stuckyi.presentation.viewmodel.currentMediaIdRef
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.copyMedia
import com.quavetia.stuckyi.presentation.viewmodel.splitMedia
import com.quavetia.stuckyi.presentation.viewmodel.freezeFrame
import javax.inject.Inject
import com.quavetia.stuckyi.stack.StackChangeBus
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Generic over the concrete view binding, and expects the binding's root to hold the views bound
 * as CommonMediaBinding. The navigator, mediaViewModel, commonBinding and disposables it uses come
 * from SubMenuFragment.
 */
abstract class MediaSubMenuFragment<T : ViewBinding> : SubMenuFragment<T>() {
    companion object {
        val TAG = "MediaSubMenuFragment"
        /**
         * Margins are converted from dp to pixels once, when the class loads. MARGIN_DEFAULT and
         * MARGIN_EXPANDED are both 12 dp, so compact mode and item spacing share one value.
         */
        private val MARGIN_LARGE = DisplayUtil.dipToPx(20.0f).toInt()
        private val MARGIN_SMALL = DisplayUtil.dipToPx(10.0f).toInt()
        private val MARGIN_DEFAULT = DisplayUtil.dipToPx(12.0f).toInt()
        private val MARGIN_EXPANDED = DisplayUtil.dipToPx(12.0f).toInt()
    }

    /**
     * Creates the video loader dialog in childFragmentManager. It is shown in replace mode from
     * the replace buttons and dismissed when onMediaReplaced or showVideoReplaceDialog emits.
     */
    @Inject
    lateinit var videoReplaceDialogFragmentController: LazyFragmentProvider<VideoLoaderDialog>

    /**
     * Builds the segmentation dialog that showSegmentation opens for both sticker-import buttons.
     */
    @Inject
    lateinit var mediaCutoffDialogFragmentController: LazyFragmentProvider<SegmentationDialog>

    /**
     * Handed to the navigator as its media source in onNavigatorReady.
     */
    @Inject
    lateinit var audioSamplingProvider: WaveformCache

    /**
     * Passed to the navigator through setInternalFileProvider in onNavigatorReady.
     */
    @Inject
    lateinit var internalFileProvider: FileCachePaths

    /**
     * Its listener is set to trackMotionListener in onRestoreState and cleared in onDestroyView.
     * Its currentTrim decides timeline editability while a track motion menu is on top.
     */
    @Inject
    lateinit var trackMotionViewModel: MotionViewModel

    /**
     * Menu type last chosen from the submenu; null means defaultTrimType is used wherever a type
     * is needed, for example in the Focused state and on back-stack changes.
     */
    protected var selectedMenuType: EditorMenuType? = null
    /**
     * When true, onTransform skips horizontal and vertical snapping. Only onGestureStart resets it
     * to false, so once it is set by a scale change, a different selected clip or
     * applyMediaTransform, it holds until the next gesture.
     */
    private var skipMagnetic = false
    /**
     * Clip currently driven by zoom/pan gestures. setCurrentMedia always assigns it together with
     * currentDecoderTrim, so the two refer to the same clip.
     */
    private var currentMediaInfo: MediaPlayInfo? = null
    private var currentDecoderTrim: DecoderTrim? = null
    /**
     * All three aligners stay null until initMagnetic runs from initLayout; until then
     * alignHorizontal, alignVertical and alignRotation return null and no snapping happens.
     */
    private var horizontalMagnetic: MagneticAligner? = null
    private var verticalMagnetic: MagneticAligner? = null
    private var rotationMagnetic: MagneticAligner? = null
    /**
     * Translation normalized by the scaled view size in the last onTransform, before aspect ratio
     * and scale are applied.
     */
    private var translateXMapped = 0f
    private var translateYMapped = 0f
    /**
     * Last angle applied by onRotate. A repeated equal angle is ignored, and gesture end resets it
     * to 0.
     */
    private var rotationValue = 0f
    /**
     * Both hold the clip's userRotationF as captured at gesture start. userRotationValue is the
     * base the gesture angle is added to, and startRotationValue is the origin rotation snapping
     * measures from.
     */
    private var userRotationValue = 0f
    private var startRotationValue = 0f
    /**
     * Bound in onCreateView and set back to null in onDestroyView; the private setter keeps
     * subclasses from replacing it.
     */
    protected var commonMediaBinding: CommonMediaBinding? = null
        private set
    /**
     * Set through setBackPressSuppressed; while true, onNavigatorReady does not seek to the
     * selected clip.
     */
    private var isBackPressSuppressed = false
    /**
     * Holds at most one pending segmentation-result subscription. showSegmentation disposes the
     * previous one before subscribing again, and onDestroyView disposes the last.
     */
    private var cutoffSubscription: Disposable? = null

    /**
     * Child fragment tags that keep the selected submenu active when on top of the back stack;
     * filled by registerSubMenuTags and read in onBackStackChanged.
     */
    private val subMenuTagList: MutableList<String> = ArrayList()
    /** The timeline's playhead, current and focused clip as this menu follows them. */
    protected val timelineController = MediaTimelineController({ navigator }, { submenuViewModel }, { mediaViewModel.findTrackIndex(it) })
    /**
     * Spacing between submenu items, in pixels.
     */
    override val itemSpacing: Int = MARGIN_DEFAULT
    /**
     * MEDIA_TRIM here; every defaultTrimType == MEDIA_TRIM check below reads this value.
     */
    override val editorMenuType: EditorMenuType = EditorMenuType.MEDIA_TRIM
    /**
     * Read through this getter every time, so a subclass that overrides editorMenuType changes
     * every trim-mode check in this class.
     */
    protected val defaultTrimType: EditorMenuType
        get() = editorMenuType
    /**
     * Clip scale captured when a gesture starts or a transform is applied; onTransform compares
     * the incoming scale against it to detect a pinch.
     */
    private var currentScale = 1.0f
    /**
     * Starts at false and is pushed by setChildFragmentVisible. Being a BehaviorSubject, a late
     * subscriber in onNavigatorReady still gets the latest value.
     */
    private val _isVisibleChildFragment: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Reacts to the track motion view model: menu switches, reset and close are mirrored onto the
     * navigator.
     */
    private val trackMotionListener = object : MotionViewModel.Listener {
        // With an expanded timeline the navigator itself switches layers; with a collapsed one
        // updateSubMenu redraws the menu under it.
        override fun onMenuTypeChanged(fromTrackMotion: Boolean, editorMenuType: EditorMenuType) {
            selectedMenuType = editorMenuType
            if (mediaViewModel.isTimelineExpanded()) {
                (navigator as? VideoTrimNavigator)?.switchMenu(editorMenuType)
            } else {
                updateSubMenu(fromTrackMotion, editorMenuType)
            }
        }

        // Redraws the bridge's menu content and drops the trim navigator back to no menu; nothing
        // happens when the navigator isn't a bridge.
        override fun onReset() {
            val bridge = navigator as? MediaLayerNavigatorBridge
            if (bridge != null) {
                bridge.refreshMenuContent()
                (bridge as? VideoTrimNavigator)?.switchMenu(EditorMenuType.NONE)
            }
        }

        // Clears the timeline selection and resets the navigator menu to NONE.
        override fun onClose() {
            (navigator as? MediaLayerNavigatorBridge)?.clearSelection()
            (navigator as? VideoTrimNavigator)?.switchMenu(EditorMenuType.NONE)
        }
    }

    /**
     * Bridges the outline overlay (crop and transform handles) to the view model. Edits land on
     * the MediaPlayInfo it passes in, and only notifyItemChanged commits them.
     */
    private val outlineAdapter = object : MediaOutlineLayout.EditAdapter {
        // Called when an outline edit finishes. It logs CROP or TRANSFORM, commits the transform,
        // rebinds the current media, refreshes that clip, maybe records an undo step, and fades
        // the guide popup out.
        override fun notifyItemChanged(trim: MediaPlayInfo, isCrop: Boolean) {
            if (isCrop) {
                analyticsExecutor.logEvent(EventTracker.EventType.CROP, AnalyticsParam(mediaPlayInfo = trim))
            } else {
                analyticsExecutor.logEvent(EventTracker.EventType.TRANSFORM, AnalyticsParam(mediaPlayInfo = trim))
            }
            mediaViewModel.updateTransform(trim, true)
            setCurrentMedia(trim)
            mediaViewModel.refreshMedia(trim.hash)
            // visibility is null when no child fragment is current or its tag has no registry
            // entry; in that case, as with VISIBLE, a TransformButtonLabel stack step is recorded.
            val visibility = currentChildFragmentName?.let { FragmentUiRegistry.fragmentUiSettings[it] }?.outlineVisibility()
            if (visibility == null || visibility == OutlineVisibility.VISIBLE) {
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.TransformButtonLabel)
            }
            val popUpLayout = commonMediaBinding!!.editGuidePopUpLayout
            popUpLayout.fadeOut().subscribe().addTo(disposables)
        }

        // The overlay asks for the active menu so it can decide which handles to offer.
        override fun getCurrentMenu(): EditorMenuType = mediaViewModel.editorMenuType

        // An outline edit step changed the clip: the frame under the playhead is drawn again.
        override fun invalidateEditor() = mediaViewModel.seekTo(mediaViewModel.frameCounter.get())

        // Publishes the id of the current clip when an outline transform begins.
        fun onTransformStart() {
            mediaViewModel.transformStartSubject().onNext(mediaViewModel.currentMediaIdRef().get())
        }

        override fun getCurrentItem(): MediaPlayInfo? = mediaViewModel.currentPlayInfo

        // Fills the guide popup with live values while the handles move. Normalized values are
        // multiplied by 100 and truncated toward zero.
        override fun onItemEdited(menu: MediaOutlineLayout.EditAction, trim: MediaPlayInfo) {
            when (menu) {
                MediaOutlineLayout.EditAction.TRANSFORM -> {
                    // Example: translateX 0.253 and translateY -0.1 give "(25, -10)".
                    val translateX = trim.transform.translateX
                    val percent = 100f
                    val translateY = (trim.transform.translateY * percent).toInt()
                    commonMediaBinding!!.editGuidePopUpLayout
                        .findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text).text =
                        StuckyiApplication.getContext().getString(R.string.edit_guide_position_desc) + " (" +
                            (translateX * percent).toInt() + ", " + translateY + ")"
                }
                MediaOutlineLayout.EditAction.ROTATEANDSCALE -> {
                    // Example: scale 1.5 and userRotationF 45.7 give "(150%), (45º)"; toInt drops
                    // the fraction.
                    val scale = (trim.transform.scale * 100).toInt()
                    val rotation = trim.transform.userRotationF.toInt()
                    val view = commonMediaBinding!!.editGuidePopUpLayout
                        .findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text)
                    view.text = StuckyiApplication.getContext().getString(R.string.scale_btn) + " (" + scale + "%), " +
                        StuckyiApplication.getContext().getString(R.string.rotate_btn) + " (" + rotation + "\u00ba)"
                }
                MediaOutlineLayout.EditAction.CROP -> {
                    // Crop rect values are printed left, right, top, bottom after the same ×100
                    // truncation, so a left of 0.1 prints as 10.
                    val left = trim.transform.cropNormalizedRectF.left
                    val percent = 100f
                    val right = (trim.transform.cropNormalizedRectF.right * percent).toInt()
                    val top = (trim.transform.cropNormalizedRectF.top * percent).toInt()
                    val bottom = (trim.transform.cropNormalizedRectF.bottom * percent).toInt()
                    commonMediaBinding!!.editGuidePopUpLayout
                        .findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text).text =
                        StuckyiApplication.getContext().getString(R.string.edit_guide_crop_desc) + " (" +
                            (left * percent).toInt() + ", " + right + ", " + top + ", " + bottom + ")"
                }
                else -> Unit
            }
            // The popup is shown at full opacity on every edit step; notifyItemChanged fades it
            // out once the edit is committed.
            val popUpLayout = commonMediaBinding!!.editGuidePopUpLayout
            popUpLayout.show()
            commonMediaBinding!!.editGuidePopUpLayout.alpha = 1.0f
            // Mirrors the edited transform fields onto the decoder trim's source so the decoder
            // renders the same placement. Fields not listed here keep their old values.
            val decoderTrim = currentDecoderTrim
            if (decoderTrim != null) {
                val source = decoderTrim.source
                source.transform.scale = trim.transform.scale
                source.transform.viewTranslateX = trim.transform.viewTranslateX
                source.transform.viewTranslateY = trim.transform.viewTranslateY
                source.transform.translateX = trim.transform.translateX
                source.transform.translateY = trim.transform.translateY
                source.transform.userRotationF = trim.transform.userRotationF
                source.transform.cropNormalizedRectF = trim.transform.cropNormalizedRectF
            }
        }

        // Looks a clip up by hash so the overlay can resolve its focus id.
        override fun getItemAt(hash: Int): MediaPlayInfo? = mediaViewModel.findMediaPlayInfo(hash)
    }

    // Copy of the decoder trim of the media with the given hash, taken before an edit
    private val decoderTrimProvider: (Int) -> DecoderTrim? = { hash ->
        val info = mediaViewModel.findMediaPlayInfo(hash)
        var trim: DecoderTrim? = null
        if (info != null) {
            // Null when the hash has no play info or that info has no decoder trim.
            val found = mediaViewModel.findDecoderTrim(info)
            if (found != null) {
                trim = found.copy()
            }
        }
        trim
    }

    /**
     * Added at gesture start and removed at gesture end, so it only runs during a zoom/pan
     * gesture.
     */
    private val zoomPanTransformListener = object : ZoomPanLayout.OnTransformListener {
        // Converts view-pixel translation and scale into the clip's normalized transform. On the
        // way it may snap the position to the surface center or edges.
        override fun onTransform(scale: Float, rotation: Float, translateX: Int, translateY: Int, mediaHash: Int) {
            var viewTranslateX = translateX
            var viewTranslateY = translateY
            val current = currentMediaInfo
            // Events for any clip other than currentMediaInfo are ignored.
            if (!(current != null && mediaHash == current.hash)) {
                return
            }
            val binding = commonMediaBinding
            if (binding != null) {
                val info = currentMediaInfo
                if (info != null) {
                    // Surface aspect ratio; a 1080×1920 surface gives 0.5625, applied to X only
                    // further down.
                    val ratio = mediaViewModel.getSurfaceSize().width.toFloat() / mediaViewModel.getSurfaceSize().height
                    val baseWidth = binding.zoomPanLayout.baseWidth
                    val baseHeight = binding.zoomPanLayout.baseHeight
                    val scaledHeight = binding.zoomPanLayout.scaledHeight
                    val scaledWidth = binding.zoomPanLayout.scaledWidth
                    // Output resolution fitted into the unscaled zoom layer, used as the clip's
                    // footprint for edge snapping.
                    val outSize = resizeToView(baseWidth, baseHeight, info.videoResolution.outResolution)
                    // A scale that differs from the gesture-start scale means a pinch, which turns
                    // snapping off for the rest of the gesture.
                    if (currentScale != scale) {
                        skipMagnetic = true
                    }
                    if (!skipMagnetic) {
                        // Snapping replaces the raw translation only when the aligner reports a
                        // hit; otherwise the finger position stands.
                        val aligned = alignHorizontal(viewTranslateX, scaledWidth, baseWidth, outSize.width)
                        if (aligned != null) {
                            viewTranslateX = aligned
                        }
                    }
                    if (!skipMagnetic) {
                        val aligned = alignVertical(viewTranslateY, scaledHeight, baseHeight, outSize.height)
                        if (aligned != null) {
                            viewTranslateY = aligned
                        }
                    }
                    // Example with scaledWidth 1200 and baseWidth 1000: viewTranslateX 100 gives
                    // -(200 − 200)/1200 = 0 (centered), and viewTranslateX 0 gives 0.1667. Y uses
                    // the same formula without the sign flip: viewTranslateY 100, scaledHeight
                    // 2400 and baseHeight 2000 give -0.0833.
                    val normalizedY = viewTranslateY * 2.0f - (scaledHeight - baseHeight)
                    translateXMapped = -(viewTranslateX * 2.0f - (scaledWidth - baseWidth)) / scaledWidth
                    translateYMapped = normalizedY / scaledHeight
                    info.transform.viewTranslateX = viewTranslateX
                    info.transform.viewTranslateY = viewTranslateY
                    // Continuing the example at ratio 0.5625 and scale 1.2, translateX becomes
                    // 0.1667 × 0.5625 × 1.2 ≈ 0.1125. translateY is scaled only, with no aspect
                    // factor.
                    info.transform.translateX = translateXMapped * ratio * scale
                    info.transform.translateY = translateYMapped * 1.0f * scale
                    if (info.transform.scale != scale) {
                        info.transform.scale = scale
                    }
                    // Keeps the decoder trim's source in step with the play info on every gesture
                    // frame, not only at gesture end.
                    val decoderTrim = currentDecoderTrim
                    if (decoderTrim != null) {
                        val source = decoderTrim.source
                        source.transform.scale = scale
                        source.transform.viewTranslateX = info.transform.viewTranslateX
                        source.transform.viewTranslateY = info.transform.viewTranslateY
                        source.transform.translateX = info.transform.translateX
                        source.transform.translateY = info.transform.translateY
                    }
                    // Moves outline focus to the decoder trim's anchor key, or to null when there
                    // is no decoder trim.
                    binding.outlineLayout.selectFocus(currentDecoderTrim?.anchor?.mediaKey)
                    // Re-emits the current surface size so its subscribers redraw with the new
                    // transform; nothing is emitted while the subject has no value.
                    val pair = mediaViewModel.surfaceSize.getValue()
                    if (pair != null) {
                        mediaViewModel.surfaceSize.onNext(pair)
                    }
                }
            }
        }

        // Scale and translation arrive together through onTransform, so these two callbacks do
        // nothing.
        override fun onScale(value: Float) {}

        override fun onTranslate(x: Int, y: Int) {}
    }

    /**
     * Brackets each zoom/pan/rotate gesture: start captures the base state and attaches the
     * transform listener, and end commits the result and detaches it.
     */
    private val zoomPanGestureListener = object : ZoomPanLayout.OnGestureListener {
        // Commits the gesture: logs SCALE_APPLY and TRANSFORM, stores the transform, rebinds and
        // refreshes the clip. The hit guides are hidden and the listener removed even when no clip
        // was current.
        override fun onGestureEnd() {
            val binding = commonMediaBinding
            if (binding != null) {
                val info = currentMediaInfo
                if (info != null) {
                    val menuId = EditorMenuType.CANVAS_SCALE.id
                    analyticsExecutor.logEvent(
                        EventTracker.EventType.SCALE_APPLY,
                        AnalyticsParam(mediaPlayInfo = info, menuId = menuId)
                    )
                    analyticsExecutor.logEvent(EventTracker.EventType.TRANSFORM, AnalyticsParam(mediaPlayInfo = info))
                    mediaViewModel.updateTransform(info, true)
                    setCurrentMedia(info)
                    mediaViewModel.refreshMedia(info.hash)
                    // An undo step is recorded only with an empty child back stack; with a child
                    // tool open, the gesture adds no TransformButtonLabel step here.
                    if (childFragmentManager.backStackEntryCount == 0) {
                        mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.TransformButtonLabel)
                    }
                }
                binding.hitGuideView.setHorizontalVisible(false)
                binding.hitGuideView.setVerticalVisible(false)
                binding.zoomPanLayout.removeTransformListener(zoomPanTransformListener)
                // Reset so the first onRotate of the next gesture is compared against 0.
                rotationValue = 0.0f
            }
        }

        // Captures the rotation base and scale, locks playback if it is running, and attaches the
        // transform listener.
        override fun onGestureStart() {
            userRotationValue = currentMediaInfo?.transform?.userRotationF ?: 0.0f
            startRotationValue = currentMediaInfo?.transform?.userRotationF ?: 0.0f
            val binding = commonMediaBinding
            if (binding != null) {
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
                skipMagnetic = false
                // When the view model's selection differs from the cached clip, the selection is
                // adopted and snapping is disabled for this gesture.
                if (mediaViewModel.getSelectedHash() != currentMediaInfo?.hash) {
                    setCurrentMedia(mediaViewModel.currentPlayInfo)
                    skipMagnetic = true
                }
                currentScale = currentMediaInfo?.transform?.scale ?: 1.0f
                binding.zoomPanLayout.addTransformListener(zoomPanTransformListener)
            }
        }

        // angle is measured from the gesture's start. Example: a start rotation of 30 and an angle
        // of 5 target 35, or the aligner's snapped value when it reports a hit near the start.
        override fun onRotate(angle: Float) {
            // Equal consecutive angles are dropped, avoiding a redundant preview refresh.
            if (angle == rotationValue) {
                return
            }
            val info = currentMediaInfo
            if (info != null) {
                mediaViewModel.updateRotation({ transform: VideoTransform ->
                    val target = userRotationValue + angle
                    transform.userRotationF = alignRotation(startRotationValue, target) ?: target
                }, info)
                // Rotation is applied and previewed live on each change; the updateTransform call
                // with true runs only at gesture end.
                mediaViewModel.updateTransform(info)
                mediaViewModel.refreshPreview()
                rotationValue = angle
            }
        }
    }

    private val isVisibleChildFragment: Observable<Boolean>
        get() = _isVisibleChildFragment

    /**
     * Compact mode uses the 12 dp margin, otherwise 20 dp.
     */
    override val itemPadding: Int
        get() = if (isCompactMode()) MARGIN_EXPANDED else MARGIN_LARGE

    /**
     * Central dispatcher for submenu taps. Playback is locked first, then each item kind maps to
     * an analytics event plus an edit call, a child menu or a dialog.
     */
    open fun handleSubmenuClick(subMenuItem: EditorMenuItem) {
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        // Plain menu buttons log an event for their menu type, with no event for unlisted types,
        // then open the matching child menu.
        if (subMenuItem is EditorMenuItem.EditorMenuButton) {
            when (subMenuItem.menuType) {
                EditorMenuType.TRACK_MOTION -> analyticsExecutor.logEvent(EventTracker.EventType.TRACK_MOTION)
                EditorMenuType.MEDIA_SPEED -> analyticsExecutor.logEvent(EventTracker.EventType.SPEED_EDIT)
                EditorMenuType.CANVAS_ROTATE -> analyticsExecutor.logEvent(EventTracker.EventType.ROTATE_EDIT)
                EditorMenuType.CANVAS_SCALE -> analyticsExecutor.logEvent(EventTracker.EventType.SCALE_EDIT)
                EditorMenuType.CANVAS_BACKGROUND -> analyticsExecutor.logEvent(EventTracker.EventType.BG_EDIT)
                EditorMenuType.MEDIA_AUDIO_AMPLIFICATION -> analyticsExecutor.logEvent(EventTracker.EventType.VOLUME_EDIT)
                EditorMenuType.MEDIA_MASK -> analyticsExecutor.logEvent(EventTracker.EventType.MASK)
                EditorMenuType.FILTER -> analyticsExecutor.logEvent(EventTracker.EventType.FILTER)
                else -> Unit
            }
            selectedMenuType = subMenuItem.menuType
            switchMenu(subMenuItem.menuType)
        } else if (subMenuItem is EditorMenuItem.ReversePlayButton) {
            // Requires a selected clip, since getSelectedHash() is unwrapped with !!.
            reversePlay { mediaViewModel.findMediaPlayInfo(mediaViewModel.getSelectedHash()!!) }
        } else if (subMenuItem is EditorMenuItem.FreezeButton) {
            analyticsExecutor.logEvent(EventTracker.EventType.FREEZE)
            mediaViewModel.setLoading(true)
            mediaViewModel.freezeFrame(mediaViewModel.currentMediaIdRef().get()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { list: List<MediaPlayInfo> ->
                    mediaViewModel.refreshPreview()
                    focusMedia(list[0].hash, true)
                    mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.FreezeButtonLabel)
                    mediaViewModel.setSelectedInfo(list[0].hash)
                    mediaViewModel.saveProjectTrimAsync()
                    timelineController.setMediaCount(mediaViewModel.mediaRepository.getMediaPlayInfoCount())
                    mediaViewModel.setLoading(false)
                },
                { error: Throwable ->
                    error.printStackTrace()
                    mediaViewModel.setLoading(false)
                }
            ).addTo(disposables)
        } else if (subMenuItem is EditorMenuItem.SplitButton) {
            // Splits at the playhead with the media as play target. The navigator focus callback
            // runs inside splitMedia, and on success the first clip of the triple becomes the
            // selection.
            mediaViewModel.setPlayTarget(MediaTarget.MEDIA)
            var splitTarget: Any? = null
            val disposable = mediaViewModel.splitMedia(
                timelineController.playheadTimeUs(),
                { hash: Int -> (navigator as? MediaLayerNavigatorBridge)?.focusMedia(hash, true) },
                { result: Any? -> splitTarget = result }
            ).doOnSuccess { triple ->
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.SplitButtonLabel)
                mediaViewModel.setSelectedInfo(triple.first.hash)
                mediaViewModel.saveProjectTrimAsync()
            }.doOnSuccess {
                timelineController.setMediaCount(mediaViewModel.mediaRepository.getMediaPlayInfoCount())
            }.doOnSuccess {
                analyticsExecutor.logEvent(EventTracker.EventType.SPLIT)
            }.subscribe()
            disposable.addTo(disposables)
        } else if (subMenuItem is EditorMenuItem.CutFromNowButton || subMenuItem is EditorMenuItem.CutUntilNowButton) {
            // A dimmed cut (the play head too near the clip's edge, see MenuViewModel.updateSplitMenu/updateSpeedMenu) does nothing.
            if (!subMenuItem.isEnabled) return
            cutAtPlayhead(subMenuItem)
        } else if (subMenuItem is EditorMenuItem.DeleteButton) {
            // Removes the selected clip, then repositions the playhead: past the end it moves back
            // to the new end, otherwise it stays near the removed clip's start.
            val deleteMediaInfoMaybe = mediaViewModel.removeMedia(mediaViewModel.getSelectedHash(), notify = true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { info: MediaPlayInfo ->
                    val position = mediaViewModel.transitionFlow.getValue()
                    if (position != null) {
                        // Example: a worldEndTime of 20000 puts the seek at 20000 − 33333, which
                        // is negative and clamps to 0.
                        if (position.timeline >= position.worldEndTime) {
                            var time = position.worldEndTime - 33333L
                            if (time < 0L) {
                                time = 0L
                            }
                            mediaViewModel.seekTo(time)
                            focusMediaByTimeline(time)
                            navigator?.createAnimator(time)?.start()
                        } else {
                            // With the playhead still inside the project, the seek goes to the
                            // removed clip's offset and focus goes to the clip found at the old
                            // playhead time, if any.
                            val next = mediaViewModel.mediaRepository.findMediaPlayInfoAtTime(position.timeline, SearchType.SECONDARY)
                            if (next != null) {
                                mediaViewModel.seekTo(info.offsetTimeUs)
                                navigator?.createAnimator(info.offsetTimeUs)?.start()
                                (navigator as? MediaLayerNavigatorBridge)?.focusMedia(next.hash, true)
                            }
                        }
                    }
                    analyticsExecutor.logEvent(EventTracker.EventType.DELETE)
                }
                .doOnSuccess {
                    timelineController.setMediaCount(mediaViewModel.mediaRepository.getMediaPlayInfoCount())
                }
            // zip waits for both the removal result and the next deleted-trim emission, one of
            // each, before recording the undo step and saving. If removeMedia completes empty, no
            // step is recorded.
            val deletedTrimFlowable = mediaViewModel.deletedTrimSubject().toFlowable(BackpressureStrategy.LATEST)
            val disposable = Flowables.zip(deleteMediaInfoMaybe.toFlowable().take(1L), deletedTrimFlowable.take(1L))
                .doOnNext { (deleted, trims) ->
                    mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.RemoveButtonLabel)
                    mediaViewModel.saveProjectTrimAsync()
                }
                .subscribe()
            disposable.addTo(disposables)
        } else if (subMenuItem is EditorMenuItem.CopyButton) {
            // Copy selects pair.first, while the seek and navigator focus go to pair.second.
            val disposable = mediaViewModel.copyMedia(mediaViewModel.getSelectedHash()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { pair ->
                    mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.CopyButtonLabel)
                    mediaViewModel.saveProjectTrimAsync()
                    mediaViewModel.setSelectedInfo(pair.first.hash)
                }
                .doOnSuccess { pair ->
                    val (original, copied) = pair
                    mediaViewModel.seekToMedia(copied.hash)
                    analyticsExecutor.logEvent(EventTracker.EventType.COPY)
                    if (navigator is MediaLayerNavigatorBridge) {
                        (navigator as MediaLayerNavigatorBridge).focusMedia(copied.hash, true)
                    }
                }
                .doOnSuccess {
                    timelineController.setMediaCount(mediaViewModel.mediaRepository.getMediaPlayInfoCount())
                }
                .subscribe()
            disposable.addTo(disposables)
        } else if (subMenuItem is EditorMenuItem.VoiceChangerMenuButton) {
            selectedMenuType = subMenuItem.menuType
            switchMenu(subMenuItem.menuType)
        } else if (subMenuItem is EditorMenuItem.ReplaceButton || subMenuItem is EditorMenuItem.ReplaceTabButton) {
            videoReplaceDialogFragmentController.create(childFragmentManager).show(DisplayAttacher(VideoLoaderDisplay(show = true, timeline = mediaViewModel.frameCounter.get(), isReplaceMode = true)))
            val info = mediaViewModel.currentPlayInfo
            if (info != null) {
                if (info.videoResolution.isBlank) {
                    analyticsExecutor.logEvent(EventTracker.EventType.BLANK_REPLACE)
                } else {
                    analyticsExecutor.logEvent(EventTracker.EventType.REPLACE)
                }
            }
        } else if (subMenuItem is EditorMenuItem.AdjustMenuButton) {
            // Besides opening the adjust menu, it hides the edit guideline overlay.
            analyticsExecutor.logEvent(EventTracker.EventType.ADJUST_EDIT)
            selectedMenuType = subMenuItem.menuType
            switchMenu(subMenuItem.menuType)
            commonMediaBinding?.editGuidelineLayout?.setInvisible()
        } else if (subMenuItem is EditorMenuItem.StickerImportButton) {
            // A disabled sticker import shows its label as a toast and does nothing else; the same
            // rule holds for the alt and mode buttons below.
            if (!subMenuItem.isEnabled) {
                mediaViewModel.showToast(subMenuItem.label.orEmpty())
                return
            }
            // withoutImage false segments the current main clip; the alt button segments the
            // current pip clip.
            showSegmentation(withoutImage = false)
        } else if (subMenuItem is EditorMenuItem.StickerImportAltButton) {
            if (!subMenuItem.isEnabled) {
                mediaViewModel.showToast(subMenuItem.label.orEmpty())
                return
            }
            showSegmentation(withoutImage = true)
        } else if (subMenuItem is EditorMenuItem.EditorMenuModeButton) {
            if (!subMenuItem.isEnabled) {
                mediaViewModel.showToast(subMenuItem.label.orEmpty())
                return
            }
            selectedMenuType = subMenuItem.menuType
            switchMenu(subMenuItem.menuType)
            commonMediaBinding?.editGuidelineLayout?.setInvisible()
        }
    }

    /**
     * Runs only for navigators that are a MediaLayerNavigatorBridge, and also requires them to be
     * a VideoTrimNavigator because of the unchecked casts. It wires every timeline callback to the
     * view model.
     */
    override fun onNavigatorReady() {
        val nav = navigator
        if (nav != null && nav is MediaLayerNavigatorBridge) {
            val focusObservable = (nav as VideoTrimNavigator).getFocusObservable().distinctUntilChanged()
            val visibleObservable = isVisibleChildFragment.distinctUntilChanged()
            // The zoom layer is visible only while the navigator is focused and no child fragment
            // is visible. Nothing changes until both streams have emitted.
            Observables.combineLatest(focusObservable, visibleObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair: Pair<Boolean, Boolean> ->
                    val (isFocus, isVisibleChild) = pair
                    val binding = commonMediaBinding
                    if (binding != null) {
                        binding.zoomPanLayout.visibility =
                            if (isFocus && !isVisibleChild) View.VISIBLE else View.GONE
                    }
                }, Throwable::printStackTrace)
                .addTo(disposables)

            (nav as VideoTrimNavigator).setMediaSource(audioSamplingProvider)
            nav.setInternalFileProvider(internalFileProvider)
            // Trim-handle drags arrive here. A left-edge drag on a clip with a left transition
            // plays the timeline, any other drag plays the media, and the cut result's time is
            // animated to before seeking.
            nav.setOnTrimSeekListener { hash: Int, time: Long, isLeft: Boolean ->
                val hasTransition = hasTransition(hash, isLeft)
                val target = if (isLeft && hasTransition) MediaTarget.TIMELINE else MediaTarget.MEDIA
                mediaViewModel.setPlayTarget(target)
                val decoderTrim = decoderTrimProvider(hash)
                val result = mediaViewModel.cutMedia(hash, time, isLeft)
                if (result != null) {
                    val (info, cutTime, trimInfo) = result
                    if (target == MediaTarget.TIMELINE) {
                        focusMediaByTimeline(cutTime)
                    }
                    val animator = nav.createAnimator(cutTime)
                    animator?.addListener(object : Animator.AnimatorListener {
                        // The seek waits for the navigator's scroll animation to end, so the
                        // preview and timestamp match the final playhead.
                        override fun onAnimationEnd(animation: Animator) {
                            mediaViewModel.seekTo(cutTime)
                            mediaViewModel.onSeekFinished(cutTime)
                            if (isLayoutReady()) {
                                commonBinding.currentTimeStampView.setCurrentTime(cutTime)
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    mediaViewModel.saveProjectTrimAsync()
                    // A cut landing within 1 of the start or 2 of the project end makes all pip
                    // and audio trims match their anchors' durations. Example: with
                    // projectDurationUs 10000000, any cutTime from 9999998 qualifies.
                    if (cutTime <= 1L || cutTime >= mediaViewModel.projectDurationUs - 2L) {
                        for (trim in mediaViewModel.pipTrims) {
                            trim.source.matchDuration(trim.anchor.duration)
                        }
                        for (trim in mediaViewModel.audioTrims) {
                            trim.source.matchDuration(trim.anchor.duration)
                        }
                        (nav as MediaLayerNavigatorBridge).refreshMenuContent()
                    }
                }
                // The TrimToastLabel step is recorded even when cutMedia returns null.
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.TrimToastLabel)
            }
            nav.setOnSelectionChanged { hash: Int? ->
                onMediaSelected(hash)
                if (hash != null) {
                    // Selecting a clip also hands its play info to timelineController; deselection
                    // (null) leaves the controller's focus as it was.
                    timelineController.setFocusMedia(mediaViewModel.findMediaPlayInfo(hash))
                }
            }
            // User or programmatic scrubbing: the timeline becomes the play target, the clip under
            // the time is selected, and the navigator focuses it only in trim mode.
            nav.setOnSeek { time: Long, fromUser: Boolean ->
                mediaViewModel.setPlayTarget(MediaTarget.TIMELINE)
                focusMediaByTimeline(time, defaultTrimType == EditorMenuType.MEDIA_TRIM)
                mediaViewModel.seekTo(time, fromUser)
                if (isLayoutReady()) {
                    commonBinding.currentTimeStampView.setCurrentTime(time)
                }
            }
            nav.setOnMediaSeek { hash: Int, time: Long ->
                mediaViewModel.setPlayTarget(MediaTarget.MEDIA)
                mediaViewModel.seekToMedia(hash, time)
            }
            // The overlays follow navigator focus. In the Focused state the outline is enabled
            // only for menu types that show it; any other state hides the outline and every guide.
            nav.setOnStateChanged { state: NavigatorState ->
                if (state is NavigatorState.Focused) {
                    val menuType = selectedMenuType ?: defaultTrimType
                    if (!isOutlineVisible(menuType)) {
                        commonMediaBinding?.outlineLayout?.setTouchEnabled(false)
                        commonMediaBinding?.outlineLayout?.setInvisible()
                        commonMediaBinding?.editGuideView?.setInvisible()
                        commonMediaBinding?.editGuidelineLayout?.setInvisible()
                    } else {
                        commonMediaBinding?.outlineLayout?.setTouchEnabled(true)
                        commonMediaBinding?.outlineLayout?.show()
                        var showGuideline = true
                        // Any error from isNotRecordMode leaves the guideline shown.
                        try {
                            showGuideline = isNotRecordMode()
                        } catch (ignored: Throwable) {
                        }
                        if (showGuideline) {
                            commonMediaBinding?.editGuidelineLayout?.show()
                        } else {
                            commonMediaBinding?.editGuidelineLayout?.setGone()
                        }
                        // The grid view and the animated scale guide both follow the
                        // "clickedExpandTimelineToast" preference, which defaults to true and is
                        // toggled by tapping the guideline.
                        if (stuckyiPreference.getBoolean("clickedExpandTimelineToast", true)) {
                            commonMediaBinding?.editGuideView?.show()
                        } else {
                            commonMediaBinding?.editGuideView?.setInvisible()
                        }
                        if (stuckyiPreference.getBoolean("clickedExpandTimelineToast", true)) {
                            showScaleGuide()
                        } else {
                            hideScaleGuide()
                        }
                    }
                } else {
                    commonMediaBinding?.outlineLayout?.setTouchEnabled(false)
                    commonMediaBinding?.outlineLayout?.setInvisible()
                    commonMediaBinding?.editGuideView?.setInvisible()
                    commonMediaBinding?.editGuidelineLayout?.setInvisible()
                }
            }
            nav.setOnEmptyClickListener { refreshTimelineEditable() }
            nav.setOnPlayRangeChanged {
                // Any range other than the empty one becomes the playback bounds, from first to
                // last.
                if (mediaViewModel.playRange.value != LongRange.EMPTY) {
                    mediaViewModel.setPlaybackRange(mediaViewModel.playRange.value!!.first, mediaViewModel.playRange.value!!.last)
                }
            }
            (nav as VideoTrimNavigator).setOnSeekFrameTouchListener { isDragging: Boolean, isLeft: Boolean? ->
                mediaViewModel.setTrimDragging(isDragging, isLeft)
            }
            // Trim mode only: handle times stream into positionEvents, and the selected clip is
            // focused at once.
            if (defaultTrimType == EditorMenuType.MEDIA_TRIM) {
                nav.setOnTrimTimeChange { _: Int, time: Long -> mediaViewModel.positionEvents.onNext(time) }
                nav.focusMedia(mediaViewModel.getSelectedHash(), true)
                // The clip menu opens with the list and buttons of the selected clip's kind.
                timelineController.setFocusMedia(mediaViewModel.currentPlayInfo)
            }
            // Jumps to the selected clip when the navigator is ready, unless a subclass has
            // suppressed it through setBackPressSuppressed.
            if (mediaViewModel.getSelectedHash() != null && !isBackPressSuppressed) {
                mediaViewModel.seekToMedia(mediaViewModel.getSelectedHash()!!, false)
            }
        }
    }

    /**
     * Registers the listeners this class depends on, restores a track motion or voice changer menu
     * when one is the current child, and builds the layout.
     */
    override fun onRestoreState(bundle: Bundle?) {
        trackMotionViewModel.listener = trackMotionListener
        childFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
        mediaViewModel.requestRefresh.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { (navigator as? MediaLayerNavigatorBridge)?.refreshMenuContent() }
            .subscribe()
            .addTo(disposables)
        // Runs at most once, on the first clip list emitted while TrackMotionMenuFragment or
        // VoiceChangerFragment is the current child in trim mode, and reselects that menu.
        mediaViewModel.mediaInfoListState
            .filter { defaultTrimType == EditorMenuType.MEDIA_TRIM && currentChildFragmentName != null }
            .filter { currentChildFragmentName == "TrackMotionMenuFragment" || currentChildFragmentName == "VoiceChangerFragment" }
            .observeOn(AndroidSchedulers.mainThread())
            .take(1L)
            .doOnNext {
                if (currentChildFragmentName == "TrackMotionMenuFragment") {
                    selectedMenuType = EditorMenuType.TRACK_MOTION
                    switchMenu(EditorMenuType.TRACK_MOTION)
                } else if (currentChildFragmentName == "VoiceChangerFragment") {
                    selectedMenuType = EditorMenuType.VOICE_CHANGE
                    switchMenu(EditorMenuType.VOICE_CHANGE)
                }
            }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)

        // These locals live in the subscription's lambda and remember which scale guide was
        // visible before the background dialog opened. When both were visible, only
        // clEditScaleGuide is restored on close, because of the else-if.
        var prevClEditScaleGuideVisible = false
        var prevClEditTrimScaleGuideVisible = false
        mediaViewModel.showBackgroundDialog().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isShow: Boolean ->
                if (isShow) {
                    prevClEditScaleGuideVisible = commonMediaBinding?.clEditScaleGuide?.visibility == View.VISIBLE
                    prevClEditTrimScaleGuideVisible =
                        commonMediaBinding?.clEditTrimScaleGuide?.visibility == View.VISIBLE
                    commonMediaBinding?.clEditScaleGuide?.setInvisible()
                    commonMediaBinding?.clEditTrimScaleGuide?.setInvisible()
                } else if (prevClEditScaleGuideVisible) {
                    commonMediaBinding?.clEditScaleGuide?.show()
                    prevClEditScaleGuideVisible = false
                } else if (prevClEditTrimScaleGuideVisible) {
                    commonMediaBinding?.clEditTrimScaleGuide?.show()
                    prevClEditTrimScaleGuideVisible = false
                }
            }, { it.printStackTrace() })
            .addTo(disposables)
        // Also rerun each time initMediaCompleted emits, in bindViewModels.
        initLayout()
    }

    /**
     * Connects view-model streams to timelineController, selection, replace handling and reverse
     * play. All handlers run on the main thread.
     */
    override fun bindViewModels() {
        mediaViewModel.transitionFlow.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { position ->
                val info = mediaViewModel.currentPlayInfo
                val controller = timelineController
                controller.updatePosition(position, info)
                timelineController.updateTransition(position, info)
                timelineController.updateHandles(position, info)
                timelineController.updateMarkers(position, info)
                val trackController = timelineController
                // trackCount() is passed as the track argument, or 0 when it is null.
                val trackIndex = trackController.trackCount()
                trackController.updateTrackInfo(info, trackIndex ?: 0)
            }
            .filter {
                // Since && binds before ||, this passes when the timeline is the play target and
                // playing, or when any seek is in progress.
                mediaViewModel.playTarget == MediaTarget.TIMELINE && mediaViewModel.isPlaying() ||
                    mediaViewModel.isSeeking()
            }
            .doOnNext { position ->
                mediaViewModel.setUserSeeking(false)
                focusMediaByTimeline(position.timeline, defaultTrimType == EditorMenuType.MEDIA_TRIM)
            }
            .subscribe()
            .addTo(disposables)
        mediaViewModel.currentMediaPlayInfoChanged.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { timelineController.setMediaCount(mediaViewModel.mediaRepository.getMediaPlayInfoCount()) }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
        // An empty clip list clears timelineController's focus; non-empty lists are ignored here.
        mediaViewModel.mediaInfoListState.observeOn(AndroidSchedulers.mainThread())
            .doOnNext { list ->
                if (list.isEmpty()) {
                    timelineController.setFocusMedia(null)
                }
            }
            .subscribe()
            .addTo(disposables)
        // After undo or redo, the clip under the current playhead (or time 0 when there is no
        // position) is selected and focused again.
        mediaViewModel.mediaUndoRedo().observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                val position = mediaViewModel.transitionFlow.getValue()
                focusMediaByTimeline(position?.timeline ?: 0L)
            }
            .subscribe()
            .addTo(disposables)
        mediaViewModel.currentMediaPlayInfoChanged.observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                timelineController.setFocusMedia(mediaViewModel.currentPlayInfo)
                commonMediaBinding?.outlineLayout?.selectFocus(mediaViewModel.currentPlayInfo?.hash)
            }
            .subscribe()
            .addTo(disposables)
        // Once playback starts while a single clip is the play target, the target moves back to
        // the whole timeline.
        mediaViewModel.playState.observeOn(AndroidSchedulers.mainThread())
            .filter { isPlaying: Boolean -> mediaViewModel.playTarget == MediaTarget.MEDIA && isPlaying }
            .subscribe({ mediaViewModel.setPlayTarget(MediaTarget.TIMELINE) }, { it.printStackTrace() })
            .addTo(disposables)
        // A finished replace focuses the new clip, records ReplaceButtonLabel, saves, and closes
        // the loader dialog.
        mediaViewModel.onMediaReplaced().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info: MediaPlayInfo ->
                (navigator as? MediaLayerNavigatorBridge)?.focusMedia(info.hash, true)
                mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.ReplaceButtonLabel)
                mediaViewModel.saveProjectTrimAsync()
                videoReplaceDialogFragmentController.create(childFragmentManager).dismiss()
            }, { it.printStackTrace() })
            .addTo(disposables)
        bindReverse()
        mediaViewModel.initMediaCompleted().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ initLayout() }, Throwable::printStackTrace)
            .addTo(disposables)
        // Each non-hidden emission locks playback if it is running and dismisses the replace
        // dialog.
        val replaceDialogObservable = mediaViewModel.showVideoReplaceDialog().filter { !it.isHidden() }.observeOn(AndroidSchedulers.mainThread())
        replaceDialogObservable.subscribeBy(
            onError = { it.printStackTrace() },
            onNext = {
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
                videoReplaceDialogFragmentController.create(childFragmentManager).dismiss()
            }
        ).addTo(disposables)
    }

    @Inject
    open fun registerSubMenuTags() {
        subMenuTagList.add("MediaSpeedFragment")
        subMenuTagList.add("MediaAudioAmplificationFragment")
        subMenuTagList.add("CanvasRotateFragment")
        subMenuTagList.add("EditorScaleFragment")
        subMenuTagList.add("TrackMotionFragment")
        subMenuTagList.add("TrackMotionMenuFragment")
        subMenuTagList.add("CustomFilterFragment")
        subMenuTagList.add(MediaMaskFragment.TAG)
        subMenuTagList.add("BackgroundSubMenuFragment")
        subMenuTagList.add("VoiceChangerFragment")
        subMenuTagList.add("EditorFilterFragment")
        val bottom = if (isCompactMode()) MARGIN_EXPANDED else MARGIN_LARGE
        val side = MARGIN_DEFAULT
        // Arguments are the bottom margin, 10 dp, and the 12 dp side margin.
        setItemDecorations(bottom, MARGIN_SMALL, side)
    }

    /**
     * The first child found, in this fixed order, handles back by itself. Without any of them,
     * both the child and parent back stacks are popped and false is returned.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.findFragmentByTag("MediaAudioAmplificationFragment") != null) {
            return (childFragmentManager.findFragmentByTag("MediaAudioAmplificationFragment") as BackPressHandler)
                .onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("MediaSpeedFragment") != null) {
            return (childFragmentManager.findFragmentByTag("MediaSpeedFragment") as BackPressHandler).onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("CanvasRotateFragment") != null) {
            return (childFragmentManager.findFragmentByTag("CanvasRotateFragment") as BackPressHandler).onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("EditorScaleFragment") != null) {
            return (childFragmentManager.findFragmentByTag("EditorScaleFragment") as BackPressHandler).onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("TrackMotionMenuFragment") != null) {
            return (childFragmentManager.findFragmentByTag("TrackMotionMenuFragment") as BackPressHandler)
                .onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("TrackMotionMenuFragment_PIP") != null) {
            return (childFragmentManager.findFragmentByTag("TrackMotionMenuFragment_PIP") as BackPressHandler)
                .onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("BackgroundSubMenuFragment") != null) {
            return (childFragmentManager.findFragmentByTag("BackgroundSubMenuFragment") as BackPressHandler)
                .onBackPressed()
        }
        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentByTag(MediaMaskFragment.TAG) != null) {
            return (childFragmentManager.findFragmentByTag(MediaMaskFragment.TAG) as BackPressHandler).onBackPressed()
        }
        if (childFragmentManager.findFragmentByTag("EditorFilterFragment") != null) {
            return (childFragmentManager.findFragmentByTag("EditorFilterFragment") as BackPressHandler).onBackPressed()
        }
        childFragmentManager.popBackStack()
        this.fragmentManager?.popBackStack()
        return false
    }

    /**
     * Rebuilds menu state whenever the child back stack changes. It scans from the top entry down,
     * counting resumed, unhidden fragments, and topTag becomes the topmost of them. Example: a
     * stack of [A hidden, B resumed] gives topTag B and a count of 1.
     */
    protected fun onBackStackChanged() {
        val entryCount = childFragmentManager.backStackEntryCount
        var topTag: String? = null
        var visibleCount = 0
        for (i in entryCount - 1 downTo 0) {
            val entry = childFragmentManager.getBackStackEntryAt(i)
            val fragment = childFragmentManager.findFragmentByTag(entry.name)
            if (fragment != null && fragment.isResumed && !fragment.isHidden) {
                if (topTag == null) {
                    topTag = entry.name
                }
                visibleCount++
            }
        }
        // With nothing visible, the navigator falls back to the default menu; the cast here
        // assumes a VideoTrimNavigator.
        if (visibleCount == 0 || entryCount == 0) {
            (navigator as VideoTrimNavigator).switchMenu(defaultTrimType)
            commonBinding.timelineView.postInvalidate()
        }
        if (visibleCount > 0) {
            // A known submenu on top keeps the selected menu, falling back to defaultTrimType; any
            // other top fragment clears selectedMenuType.
            if (subMenuTagList.any { it == topTag }) {
                if (!mediaViewModel.isTimelineExpanded()) {
                    val isTrackMotion = topTag == "TrackMotionMenuFragment"
                    updateSubMenu(isTrackMotion, selectedMenuType ?: defaultTrimType)
                } else {
                    (navigator as? VideoTrimNavigator)?.switchMenu(selectedMenuType ?: defaultTrimType)
                }
            } else {
                selectedMenuType = null
            }
            setChildFragmentVisible(true)
        } else {
            // Leaving the filter menu reselects the clip under the playhead before the selection
            // is cleared.
            if (navigator is MediaLayerNavigatorBridge && selectedMenuType == EditorMenuType.FILTER) {
                val position = mediaViewModel.transitionFlow.getValue()
                focusMediaByTimeline(position?.timeline ?: 0L, defaultTrimType == EditorMenuType.MEDIA_TRIM)
            }
            selectedMenuType = null
            if (!mediaViewModel.isTimelineExpanded()) {
                updateSubMenu(defaultTrimType == EditorMenuType.MEDIA_TRIM, defaultTrimType)
            } else {
                (navigator as? VideoTrimNavigator)?.switchMenu(defaultTrimType)
            }
            // Outline focus returns to the selected clip, and in trim mode the outline is shown
            // again.
            commonMediaBinding?.outlineLayout?.selectFocus(mediaViewModel.getSelectedHash())
            if (defaultTrimType == EditorMenuType.MEDIA_TRIM) {
                commonMediaBinding?.outlineLayout?.show()
            }
            setChildFragmentVisible(false)
        }
    }

    /**
     * Makes the timeline editable or not from the current child: the track motion tags ask
     * trackMotionViewModel.currentTrim, other tags the UI registry. With no child or no entry, it
     * stays editable.
     */
    protected open fun refreshTimelineEditable() {
        val tag = currentChildFragmentName
        val state = if (tag != null) {
            when (tag) {
                "TrackMotionMenuFragment", "TrackMotionMenuFragment_PIP" -> trackMotionViewModel.currentTrim
                else -> FragmentUiRegistry.fragmentUiSettings[tag]
            }
        } else {
            null
        }
        currentChildFragmentName?.let { FragmentUiRegistry.fragmentUiSettings[it] }
        mediaViewModel.setTimelineEditable(state?.isTimelineEditable() ?: true)
    }

    /**
     * A second back-stack listener: when the child stack empties, the playhead is clamped and, in
     * trim mode, the clip there is selected.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        childFragmentManager.addOnBackStackChangedListener {
            if (childFragmentManager.backStackEntryCount == 0) {
                // Example: a playhead of 12000000 with maxSeekTimeUs 10000000 is set to 10000000.
                val clampedTime = timelineController.playheadTimeUs().coerceAtMost(mediaViewModel.maxSeekTimeUs())
                (navigator as? TimelineNavigatorBridge)?.setPlayhead(clampedTime)
                if (defaultTrimType == EditorMenuType.MEDIA_TRIM) {
                    focusMediaByTimeline(clampedTime)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Binds the shared media views onto the root produced by the superclass binding.
        commonMediaBinding = CommonMediaBinding.bind(requireBinding.root)
        return view
    }

    /**
     * Detaches the track motion listener, releases the transform, and resets the play target to
     * the timeline. The selection is cleared when fewer than 2 clips remain.
     */
    override fun onDestroyView() {
        trackMotionViewModel.listener = null
        mediaViewModel.releaseTransform(true)
        mediaViewModel.setPlayTarget(MediaTarget.TIMELINE)
        if (mediaViewModel.mediaRepository.getMediaPlayInfoCount() < 2) {
            mediaViewModel.setSelectedInfo(null)
        }
        super.onDestroyView()
        // Nulled after super.onDestroyView, so every later callback that reads it sees null.
        commonMediaBinding = null
        cutoffSubscription?.dispose()
    }

    /**
     * Snaps a rotation gesture from its start angle. It returns null when there is no hit or
     * initMagnetic has not run, and otherwise the aligner's snap position, mapped back as from +
     * snapped.
     */
    fun alignRotation(from: Float, to: Float): Float? {
        val delta = to - from
        val aligned = rotationMagnetic?.hitTest(
            MagneticAligner.HitQuery(
                MagneticAligner.HitDirection.VARIANT,
                delta,
                { snapped: Float -> from + snapped },
            )
        )
        return aligned?.snapPosition
    }

    /**
     * Shows the menu of this type under the timeline while it is collapsed: the timeline draws
     * that menu's layer, scrolled to its end when the change comes from track motion.
     */
    protected fun updateSubMenu(fromTrackMotion: Boolean, menuType: EditorMenuType) {
        applyMenuType(fromTrackMotion, menuType)
    }

    /**
     * Scrolls the timeline to the focused clip when the navigator is a bridge.
     */
    protected fun scrollToFocusedMedia() {
        (navigator as? MediaLayerNavigatorBridge)?.scrollToFocused()
    }

    protected fun setBackPressSuppressed(suppress: Boolean) {
        isBackPressSuppressed = suppress
    }

    /**
     * A tapped clip with a transition on the side nearer the playhead plays on the timeline target
     * and keeps the selection; otherwise the media becomes the target and the clip is selected.
     */
    protected open fun onMediaSelected(hash: Int?) {
        val hasTransition = hasTransition(hash)
        if (hasTransition) {
            mediaViewModel.setPlayTarget(MediaTarget.TIMELINE)
        } else {
            mediaViewModel.setPlayTarget(MediaTarget.MEDIA)
            mediaViewModel.setSelectedInfo(hash)
        }
        if (hash != null) {
            // seekToMedia returns the time it seeked to, which drives the timeline focus and the
            // navigator's scroll animation.
            val time = mediaViewModel.seekToMedia(hash, false)
            if (hasTransition) {
                focusMediaByTimeline(time)
            }
            navigator?.createAnimator(time)?.start()
        }
        // Outside trim mode, selecting a clip clears timelineController's focus.
        if (defaultTrimType != EditorMenuType.MEDIA_TRIM && hash != null) {
            timelineController.clearFocus()
        }
    }

    /**
     * The drawer navigator's selectItem takes no focus flag, so focus is used only by the bridge.
     */
    protected fun focusMedia(hash: Int, focus: Boolean) {
        if (navigator == null) {
            return
        }
        val nav = navigator
        if (nav is MediaLayerNavigatorBridge) {
            nav.focusMedia(hash, focus)
        } else if (nav is TimelineNavigatorDrawer) {
            nav.selectItem(hash)
        }
    }

    /**
     * Moves the navigator to the menu's layer, hides the outline for menu types that don't use it,
     * and adds the child fragment for the type. The tags match those searched in onBackPressed and
     * subMenuTagList.
     */
    fun switchMenu(editorMenuType: EditorMenuType) {
        val bridge = navigator as? MediaLayerNavigatorBridge
        if (bridge != null) {
            (bridge as? VideoTrimNavigator)?.switchMenu(editorMenuType)
            commonBinding.timelineView.postInvalidate()
        }
        if (!isOutlineVisible(editorMenuType)) {
            commonMediaBinding?.outlineLayout?.setInvisible()
        }
        when (editorMenuType) {
            EditorMenuType.TRACK_MOTION ->
                addChildFragment(R.id.mediaSubFrameLayout, "TrackMotionMenuFragment") { TrackMotionMenuFragment() }
            EditorMenuType.MEDIA_SPEED ->
                addChildFragment(R.id.mediaSubFrameLayout, "MediaSpeedFragment") { MediaSpeedFragment() }
            EditorMenuType.CANVAS_ROTATE ->
                addChildFragment(R.id.mediaSubFrameLayout, "CanvasRotateFragment") { RotateFragment() }
            EditorMenuType.CANVAS_SCALE ->
                addChildFragment(R.id.mediaSubFrameLayout, "EditorScaleFragment") { MediaOutlineFragment() }
            EditorMenuType.CANVAS_BACKGROUND ->
                addChildFragment(R.id.mediaSubFrameLayout, "BackgroundSubMenuFragment") { BackgroundEditorFragment() }
            EditorMenuType.MEDIA_AUDIO_AMPLIFICATION ->
                addChildFragment(R.id.mediaSubFrameLayout, "MediaAudioAmplificationFragment") {
                    AudioAmplificationFragment()
                }
            EditorMenuType.MEDIA_MASK ->
                addChildFragment(R.id.mediaSubFrameLayout, MediaMaskFragment.TAG) { MediaMaskFragment() }
            EditorMenuType.FILTER ->
                addChildFragment(R.id.mediaSubFrameLayout, "EditorFilterFragment") {
                    // The filter fragment is created at the current timeline position, or 0 when
                    // none has been emitted.
                    val position = mediaViewModel.transitionFlow.getValue()
                    FilterEditorFragment.newInstance(position?.timeline ?: 0L, isFromTrimMenu = true)
                }
            // The trim menu's child is added under this class's own TAG.
            EditorMenuType.MEDIA_TRIM ->
                addChildFragment(R.id.mediaSubFrameLayout, TAG) { MediaTrimFragmentSupplier() }
            EditorMenuType.CUSTOM_FILTER ->
                addChildFragment(R.id.mediaSubFrameLayout, "CustomFilterFragment") { FilterEditFragment() }
            EditorMenuType.VOICE_CHANGE -> {
                analyticsExecutor.logEvent(EventTracker.EventType.VOICE_CHANGE)
                addChildFragment(R.id.mediaSubFrameLayout, "VoiceChangerFragment") { MediaFragmentSupplier() }
            }
            else -> Unit
        }
    }

    /**
     * Selects the clip at time even with no navigator; only the navigator focus step is skipped
     * then. A time with no clip changes nothing.
     */
    protected fun focusMediaByTimeline(time: Long, focus: Boolean = true) {
        val info = mediaViewModel.mediaRepository.findMediaPlayInfoAtTime(time, SearchType.SECONDARY)
        if (info != null) {
            mediaViewModel.setSelectedInfo(info.hash)
            if (navigator == null) {
                return
            }
            val nav = navigator
            if (nav is MediaLayerNavigatorBridge) {
                nav.focusMedia(info.hash, focus)
            } else if (nav is TimelineNavigatorDrawer) {
                nav.selectItem(info.hash)
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    open fun startAutoSave() {}

    /**
     * Sizes the zoom layer to the surface above the control area and attaches the gesture
     * listener. It then re-applies the transform whenever a different clip becomes current.
     */
    private fun initZoomPanLayout() {
        val binding = commonMediaBinding
        if (binding != null) {
            val params = binding.zoomPanLayout.layoutParams as ConstraintLayout.LayoutParams
            params.width = mediaViewModel.getSurfaceSize().width
            params.height = mediaViewModel.getSurfaceSize().height
            params.bottomMargin = (if (mediaViewModel.isTimelineExpanded()) {
                resources.getDimension(R.dimen.control_area_height_expand)
            } else {
                resources.getDimension(R.dimen.control_area_height_collapse)
            }).toInt()
            binding.zoomPanLayout.layoutParams = params
            binding.zoomPanLayout.setContentSize(mediaViewModel.getSurfaceSize().width, mediaViewModel.getSurfaceSize().height)
            binding.zoomPanLayout.setGestureListener(zoomPanGestureListener, null)
            val hitGuideView = binding.hitGuideView
            hitGuideView.show()
            mediaViewModel.currentMediaPlayInfoChanged.observeOn(AndroidSchedulers.mainThread())
                .filter { mediaViewModel.currentPlayInfo != null }
                .share()
                .map { mediaViewModel.currentPlayInfo!! }
                .doOnNext { info: MediaPlayInfo ->
                    val current = currentMediaInfo
                    // The same hash means the gesture state is already on this clip, so its live
                    // transform is not overwritten.
                    if (current != null && current.hash == info.hash) {
                        return@doOnNext
                    }
                    applyMediaTransform(info)
                }
                .subscribe({}, { it.printStackTrace() })
                .addTo(disposables)
        }
    }

    // Whether the media has a transition on the chosen side; without a side the one nearer the playhead is used
    private fun hasTransition(hash: Int?, isLeft: Boolean? = null): Boolean {
        if (hash == null) {
            return false
        }
        val info = mediaViewModel.findMediaPlayInfo(hash) ?: return false
        val left = if (isLeft == null) {
            val current = mediaViewModel.frameCounter.get()
            // Example: a frame counter of 5000000, visibleOffsetTime 4000000 and
            // visibleWorldEndTimeUs 9000000 give distances 1000000 and 4000000, so the left side
            // is checked.
            Math.abs(current - info.visibleOffsetTime) < Math.abs(current - info.visibleWorldEndTimeUs)
        } else {
            isLeft
        }
        // A side counts as having a transition only when its half duration is above zero.
        when (left) {
            true -> if (info.halfLeftTransitionDuration <= 0L) return false
            false -> if (info.halfRightTransitionDuration <= 0L) return false
        }
        return true
    }

    /**
     * Hides the scale guide for good: once it has been visible and is dismissed, the preference is
     * set false and showScaleGuide won't show it again.
     */
    private fun hideScaleGuide() {
        if (commonMediaBinding?.clEditScaleGuide?.visibility == View.VISIBLE &&
            stuckyiPreference.getBoolean("mediaScaleGuide", true)
        ) {
            commonMediaBinding?.clEditScaleGuide?.setGone()
            val imageView = commonMediaBinding?.ivEditScaleGuide
            if (imageView != null) {
                (imageView.background as? AnimationDrawable)?.stop()
                imageView.background = null
            }
            stuckyiPreference.putBoolean("mediaScaleGuide", false)
        }
    }

    /**
     * Sizes the guide overlays to the surface and offsets them by the control area height, which
     * changes with timeline expansion.
     */
    private fun updateGuideLayouts() {
        val binding = commonMediaBinding
        if (binding != null) {
            val params = binding.editGuideView.layoutParams as ConstraintLayout.LayoutParams
            params.width = mediaViewModel.getSurfaceSize().width
            params.height = mediaViewModel.getSurfaceSize().height
            params.bottomMargin = controlAreaHeight()
            binding.editGuideView.layoutParams = params
            val guidelineParams = binding.editGuidelineLayout.layoutParams as ConstraintLayout.LayoutParams
            guidelineParams.bottomMargin = controlAreaHeight()
            binding.editGuidelineLayout.layoutParams = guidelineParams
            val scaleGuideParams = binding.clEditScaleGuide.layoutParams as ConstraintLayout.LayoutParams
            scaleGuideParams.bottomMargin = controlAreaHeight()
            binding.clEditScaleGuide.layoutParams = scaleGuideParams
            val trimScaleGuideParams = binding.clEditTrimScaleGuide.layoutParams as ConstraintLayout.LayoutParams
            trimScaleGuideParams.height = controlAreaHeight()
            binding.clEditTrimScaleGuide.layoutParams = trimScaleGuideParams
            val trimScaleImageParams = binding.ivEditTrimScaleGuide.layoutParams as ConstraintLayout.LayoutParams
            // The trim scale guide image sits 40 dp from the top with an expanded timeline and 77
            // dp with a collapsed one.
            trimScaleImageParams.topMargin = (if (mediaViewModel.isTimelineExpanded()) {
                40.0f.dpToPx(StuckyiApplication.getContext())
            } else {
                77.0f.dpToPx(StuckyiApplication.getContext())
            }).toInt()
            binding.ivEditTrimScaleGuide.layoutParams = trimScaleImageParams
        }
    }

    /**
     * Height of the control area below the preview, from the expanded or collapsed dimension.
     */
    private fun controlAreaHeight(): Int = (if (mediaViewModel.isTimelineExpanded()) {
        resources.getDimension(R.dimen.control_area_height_expand)
    } else {
        resources.getDimension(R.dimen.control_area_height_collapse)
    }).toInt()

    /**
     * Audio menus, track motion and voice change hide the outline; every other type shows it.
     */
    private fun isOutlineVisible(type: EditorMenuType): Boolean {
        if (EditorMenuType.isAudioMenu(type)) {
            return false
        }
        return type != EditorMenuType.TRACK_MOTION && type != EditorMenuType.VOICE_CHANGE
    }

    /**
     * Sets snap targets at the start, center and end of each surface axis, with a threshold of 2%
     * of that axis clamped to 10–30 px. Examples: width 1080 gives 21.6, 400 gives 10 and 2000
     * gives 30. Rotation snaps around 0 with threshold 4.
     */
    private fun initMagnetic(width: Int, height: Int) {
        val widthF = width.toFloat()
        val thresholdX = (widthF * 0.02f).coerceIn(10.0f, 30.0f)
        val center = MagneticAligner.HitDirection.CENTER
        val start = MagneticAligner.HitDirection.START
        val end = MagneticAligner.HitDirection.END
        horizontalMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(center, (width / 2).toFloat(), thresholdX),
            MagneticAligner.MagneticConfig(start, 0.0f, thresholdX),
            MagneticAligner.MagneticConfig(end, widthF, thresholdX)
        )
        val heightF = height.toFloat()
        val thresholdY = (heightF * 0.02f).coerceIn(10.0f, 30.0f)
        verticalMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(center, (height / 2).toFloat(), thresholdY),
            MagneticAligner.MagneticConfig(start, 0.0f, thresholdY),
            MagneticAligner.MagneticConfig(end, heightF, thresholdY)
        )
        rotationMagnetic = MagneticAligner(
            MagneticAligner.MagneticConfig(
                MagneticAligner.HitDirection.VARIANT,
                0.0f,
                4.0f,
                MagneticAligner.MagneticDirection.NONE,
                MagneticAligner.MagneticMode.NORMAL,
                true
            )
        )
    }

    /**
     * The order matters: the magnetic aligners and outline need the surface size, and
     * updateGuideLayouts positions overlays the earlier steps created.
     */
    private fun initLayout() {
        initZoomPanLayout()
        initMagnetic(mediaViewModel.getSurfaceSize().width, mediaViewModel.getSurfaceSize().height)
        initOutlineLayout()
        updateGuideLayouts()
    }

    /**
     * Connects the outline overlay, the guide tap handlers and the surface and stack streams. It
     * does nothing if the outline isn't bound.
     */
    private fun initOutlineLayout() {
        if (commonMediaBinding?.outlineLayout == null) {
            return
        }
        val outline = commonMediaBinding!!.outlineLayout
        outline.adapter = outlineAdapter
        val size = mediaViewModel.getSurfaceSize()
        outline.setSurfaceSize(size.width, size.height)
        // Outside trim mode the outline starts hidden and ignores touches.
        if (defaultTrimType != EditorMenuType.MEDIA_TRIM) {
            commonMediaBinding!!.outlineLayout.setTouchEnabled(false)
            val outlineLayout = commonMediaBinding!!.outlineLayout
            outlineLayout.setInvisible()
        }
        // Tapping the scale guide dismisses it and then shows the trim scale guide animation,
        // unless that one was dismissed before. Returning false lets the touch reach the views
        // below.
        commonMediaBinding!!.clEditScaleGuide.setOnTouchListener { _, _ ->
            hideScaleGuide()
            if (stuckyiPreference.getBoolean("mediaTrimScaleGuide", true)) {
                commonMediaBinding?.ivEditTrimScaleGuide?.apply {
                    post {
                        if (context == null) {
                            return@post
                        }
                        try {
                            setBackgroundResource(R.drawable.scale_animation)
                            (background as AnimationDrawable).start()
                            commonMediaBinding?.clEditTrimScaleGuide?.show()
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                            ErrorLog.logError(e)
                            commonMediaBinding?.clEditTrimScaleGuide?.setGone()
                            stuckyiPreference.putBoolean("mediaTrimScaleGuide", false)
                        }
                    }
                }
            } else {
                commonMediaBinding?.clEditTrimScaleGuide?.setGone()
            }
            false
        }
        // The first tap on a visible trim scale guide stops its animation, frees the drawable and
        // disables it for good.
        commonMediaBinding!!.clEditTrimScaleGuide.setOnTouchListener { _, _ ->
            if (commonMediaBinding?.clEditTrimScaleGuide?.visibility == View.VISIBLE &&
                stuckyiPreference.getBoolean("mediaTrimScaleGuide", true)
            ) {
                commonMediaBinding?.clEditTrimScaleGuide?.setGone()
                val imageView = commonMediaBinding?.ivEditTrimScaleGuide
                if (imageView != null) {
                    (imageView.background as? AnimationDrawable)?.stop()
                    imageView.background = null
                }
                stuckyiPreference.putBoolean("mediaTrimScaleGuide", false)
            }
            false
        }
        // Guideline taps, throttled to one per 100 ms, toggle the grid view and store the choice
        // in "clickedExpandTimelineToast".
        val guidelineLayout = commonMediaBinding!!.editGuidelineLayout
        guidelineLayout.clicks()
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { commonMediaBinding != null }
            .subscribe({
                val editGuideView = commonMediaBinding!!.editGuideView
                if (editGuideView.visibility == View.VISIBLE) {
                    stuckyiPreference.putBoolean("clickedExpandTimelineToast", false)
                    commonMediaBinding!!.editGuideView.setGone()
                    analyticsExecutor.logEvent(EventTracker.EventType.GRIDOFF)
                } else {
                    stuckyiPreference.putBoolean("clickedExpandTimelineToast", true)
                    commonMediaBinding!!.editGuideView.show()
                    analyticsExecutor.logEvent(EventTracker.EventType.GRIDON)
                }
            }, { it.printStackTrace() })
            .addTo(disposables)
        val surfaceState = mediaViewModel.playerHost
        if (surfaceState != null) {
            val surfaceRectChanged = surfaceState.surfaceRectChanged
            if (surfaceRectChanged != null) {
                surfaceRectChanged
                    .filter { commonMediaBinding?.outlineLayout != null }
                    .subscribe({ rect: Rect ->
                        val outlineLayout = commonMediaBinding!!.outlineLayout
                        val params = outlineLayout.layoutParams as ViewGroup.MarginLayoutParams
                        // The outline spans the rect plus equal margins on both sides. Example:
                        // left 40 and width 1000 give a width of 1080, with the drawing surface
                        // kept at 1000.
                        params.width = rect.left * 2 + rect.width()
                        params.height = rect.top * 2 + rect.height()
                        outlineLayout.layoutParams = params
                        outlineLayout.setSurfaceSize(rect.width(), rect.height())
                        commonMediaBinding?.outlineLayout?.selectFocus(mediaViewModel.getSelectedHash())
                    }, Throwable::printStackTrace)
                    .addTo(disposables)
                // After stack changes, the current clip is refocused in trim mode or when the
                // timeline is focused. The outline then re-applies the transform of an added or
                // replaced focused clip, or drops focus if the focused clip was removed.
                mediaViewModel.stack.mediaChanged
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pair ->
                        val (action, list) = pair
                        if (list.isEmpty()) {
                            return@subscribe
                        }
                        if (defaultTrimType == EditorMenuType.MEDIA_TRIM || timelineController.isTimelineFocused()) {
                            val info = mediaViewModel.currentPlayInfo
                            if (info != null) {
                                (navigator as? MediaLayerNavigatorBridge)?.focusMedia(info.hash, true)
                            }
                        }
                        val outlineLayout = commonMediaBinding?.outlineLayout
                        if (outlineLayout != null) {
                            when (action) {
                                StackChangeBus.ChangeType.ADD_REPLACE -> {
                                    val info = list.firstOrNull { it.hash == outlineLayout.currentFocusId }
                                    if (info != null) {
                                        outlineLayout.selectFocus(info.hash)
                                        applyMediaTransform(info)
                                    }
                                }
                                StackChangeBus.ChangeType.REMOVE -> {
                                    if (list.any { it.hash == outlineLayout.currentFocusId }) {
                                        outlineLayout.clearFocus()
                                    }
                                }
                                else -> Unit
                            }
                        }
                    }, Throwable::printStackTrace)
                    .addTo(disposables)
            }
        }
    }

    /**
     * Cuts the current clip at the playhead. The cut time is relative: positive when trimming from
     * the left, negative from the right, adjusted by the half transition on that side.
     */
    private fun cutAtPlayhead(subMenuItem: EditorMenuItem) {
        val info = mediaViewModel.currentPlayInfo ?: return
        val offset = timelineController.playheadTimeUs() - info.offsetTimeUs
        var isLeft = false
        var event = EventTracker.EventType.UNTIL_NOW
        var label: EditorLabel = EditorLabel.ToolButtonLabel.CutUntilNowLabel
        val cutTime: Long
        if (subMenuItem is EditorMenuItem.CutFromNowButton) {
            isLeft = true
            cutTime = offset + info.halfLeftTransitionDuration
            event = EventTracker.EventType.FROM_NOW
            label = EditorLabel.ToolButtonLabel.CutFromNowLabel
        } else if (subMenuItem is EditorMenuItem.CutUntilNowButton) {
            // Example: an offset of 2000000, duration 5000000 and halfRightTransitionDuration
            // 500000 give -2500000.
            cutTime = offset - info.duration + info.halfRightTransitionDuration
        } else {
            cutTime = 0L
        }
        // A zero cut time means nothing to trim, so the method returns before logging any event.
        if (cutTime == 0L) {
            return
        }
        val target = if (hasTransition(info.hash, isLeft) && isLeft) MediaTarget.TIMELINE else MediaTarget.MEDIA
        mediaViewModel.setPlayTarget(target)
        val decoderTrim = decoderTrimProvider(info.hash)
        val result = mediaViewModel.cutMedia(info.hash, cutTime, isLeft)
        if (result != null) {
            val (cutInfo, time, trimInfo) = result
            if (target == MediaTarget.TIMELINE) {
                focusMediaByTimeline(time)
            }
            val nav = navigator
            // The animated seek, the duration matching, the undo step and the save run only with a
            // bridge navigator, while the analytics event is logged whenever a cut was attempted.
            if (nav != null && nav is MediaLayerNavigatorBridge) {
                val animator = nav.createAnimator(time)
                animator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        mediaViewModel.seekTo(time)
                        mediaViewModel.onSeekFinished(time)
                        if (isLayoutReady()) {
                            commonBinding.currentTimeStampView.setCurrentTime(time)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
                if (time <= 1L || time >= mediaViewModel.projectDurationUs - 2L) {
                    for (trim in mediaViewModel.pipTrims) {
                        trim.source.matchDuration(trim.anchor.duration)
                    }
                    for (trim in mediaViewModel.audioTrims) {
                        trim.source.matchDuration(trim.anchor.duration)
                    }
                    nav.refreshMenuContent()
                }
                mediaViewModel.onStackChanged(label)
                mediaViewModel.saveProjectTrimAsync()
            }
        }
        analyticsExecutor.logEvent(event)
    }

    /**
     * Fits the output size into the guide box by its longer side. Example: 1920×1080 into width
     * 1000 gives scale 0.52 and 1000×562, and 1080×1920 into height 1600 gives 900×1600.
     */
    private fun resizeToView(guideWidth: Int, guideHeight: Int, out: SizeCompat): SizeCompat {
        val scale = if (out.height > out.width) {
            guideHeight / out.height.toFloat()
        } else {
            guideWidth / out.width.toFloat()
        }
        val w = out.width * scale
        val h = out.height * scale
        return SizeCompat(w.toInt(), h.toInt())
    }

    /**
     * Tests the clip's center, left edge and right edge on the scaled surface against the snap
     * points. A hit is mapped back to a view translation; the center guide line is shown only for
     * a center hit. Returns null when nothing snaps.
     */
    private fun alignHorizontal(translateX: Int, surfaceWidth: Int, baseWidth: Int, outWidth: Int): Int? {
        val binding = commonMediaBinding ?: return null
        val scaledOutWidth = (outWidth * (surfaceWidth.toFloat() / baseWidth)).toInt()
        // Example: a surface width of 1200 and translateX 0 give centerX 600, the surface center.
        val centerX = -translateX + surfaceWidth / 2
        val startX = centerX - scaledOutWidth / 2
        val endX = scaledOutWidth / 2 + centerX
        val aligned = horizontalMagnetic?.hitTest(
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.CENTER, centerX.toFloat(), { position: Float ->
                surfaceWidth / 2f - position
            }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.START, startX.toFloat(), { position: Float ->
                surfaceWidth / 2f - (position + scaledOutWidth / 2f)
            }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.END, endX.toFloat(), { position: Float ->
                surfaceWidth / 2f - (position - scaledOutWidth / 2f)
            })
        )
        binding.hitGuideView.setHorizontalVisible(aligned != null && aligned.direction == MagneticAligner.HitDirection.CENTER)
        return aligned?.snapPosition?.toInt()
    }

    /**
     * Same as alignHorizontal for the vertical axis, using top and bottom edges and the vertical
     * guide line.
     */
    private fun alignVertical(translateY: Int, surfaceHeight: Int, baseHeight: Int, outHeight: Int): Int? {
        val binding = commonMediaBinding ?: return null
        val scaledOutHeight = (outHeight * (surfaceHeight.toFloat() / baseHeight)).toInt()
        val centerY = -translateY + surfaceHeight / 2
        val startY = centerY - scaledOutHeight / 2
        val endY = scaledOutHeight / 2 + centerY
        val aligned = verticalMagnetic?.hitTest(
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.CENTER, centerY.toFloat(), { position: Float ->
                surfaceHeight / 2f - position
            }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.START, startY.toFloat(), { position: Float ->
                surfaceHeight / 2f - (position + scaledOutHeight / 2f)
            }),
            MagneticAligner.HitQuery(MagneticAligner.HitDirection.END, endY.toFloat(), { position: Float ->
                surfaceHeight / 2f - (position - scaledOutHeight / 2f)
            })
        )
        binding.hitGuideView.setVerticalVisible(aligned != null && aligned.direction == MagneticAligner.HitDirection.CENTER)
        return aligned?.snapPosition?.toInt()
    }

    /**
     * Loads a clip's stored transform into the zoom layer. Snapping is disabled until the next
     * gesture start, and the guide lines are hidden.
     */
    private fun applyMediaTransform(info: MediaPlayInfo) {
        val binding = commonMediaBinding
        if (binding != null) {
            info.calculateViewXY(mediaViewModel.getSurfaceSize(), mediaViewModel.previewSize)
            currentScale = info.transform.scale
            skipMagnetic = true
            setCurrentMedia(info)
            binding.zoomPanLayout.setTransform(
                info.transform.viewTranslateX,
                info.transform.viewTranslateY,
                info.transform.scale,
                info.hash
            )
            // The upper scale bound never drops below the current scale. Example: a max of 3 with
            // a current 4 gives a range up to 4.
            val max = Math.max(info.getMaxScale(mediaViewModel.getSurfaceSize()), info.transform.scale)
            binding.zoomPanLayout.setScaleRange(info.minScale, max)
            binding.hitGuideView.setHorizontalVisible(false)
            binding.hitGuideView.setVerticalVisible(false)
        }
    }

    private fun setChildFragmentVisible(isFragmentVisible: Boolean) {
        _isVisibleChildFragment.onNext(isFragmentVisible)
    }

    private fun setCurrentMedia(info: MediaPlayInfo?) {
        // Cleared first so a null info leaves both fields null.
        currentDecoderTrim = null
        if (info != null) {
            currentDecoderTrim = mediaViewModel.findDecoderTrim(info)
        }
        currentMediaInfo = info
    }

    /**
     * Shows the animated scale guide unless it was dismissed before. The post defers loading until
     * the view is attached, and an out-of-memory failure disables it.
     */
    private fun showScaleGuide() {
        if (stuckyiPreference.getBoolean("mediaScaleGuide", true)) {
            commonMediaBinding?.ivEditScaleGuide?.apply {
                post {
                    if (context == null) {
                        return@post
                    }
                    try {
                        setBackgroundResource(R.drawable.scale_animation)
                        (background as AnimationDrawable).start()
                        commonMediaBinding?.clEditScaleGuide?.show()
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                        ErrorLog.logError(e)
                        commonMediaBinding?.clEditScaleGuide?.setGone()
                        stuckyiPreference.putBoolean("mediaScaleGuide", false)
                    }
                }
            }
        } else {
            commonMediaBinding?.clEditScaleGuide?.setGone()
        }
    }

    /**
     * Opens the segmentation dialog for the pip clip (withoutImage) or the main clip, then takes
     * one result. Success republishes the clip list, selects the pip trim or refreshes the clip,
     * records the matching label, and saves.
     */
    private fun showSegmentation(withoutImage: Boolean) {
        val currentMediaInfo = if (withoutImage) {
            mediaViewModel.currentPipPlayInfo()
        } else {
            mediaViewModel.currentPlayInfo
        }
        if (currentMediaInfo == null) {
            return
        }
        mediaCutoffDialogFragmentController.create(childFragmentManager).show { dialog ->
            dialog.setMedia(currentMediaInfo, withoutImage)
        }
        cutoffSubscription?.dispose()
        cutoffSubscription = mediaViewModel.segmentationResultSubject().take(1L).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success: Boolean ->
                if (success) {
                    mediaViewModel.mediaInfoListState.onNext(mediaViewModel.getMediaPlayInfos())
                    if (withoutImage) {
                        val trim = mediaViewModel.getPipTrim(currentMediaInfo.hash)
                        mediaViewModel.selectTrim(trim!!)
                        mediaViewModel.onStackChanged(EditorLabel.PipLabel.StickerImageImportPipLabel)
                    } else {
                        mediaViewModel.refreshMedia(currentMediaInfo.hash)
                        mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.StickerImportLabel)
                    }
                    mediaViewModel.saveProjectTrimAsync()
                }
            }, Throwable::printStackTrace)
    }

    /**
     * Returns false only while CustomFilterFragment is the top child back-stack entry, and true
     * when the fragment isn't added.
     */
    private fun isNotRecordMode(): Boolean {
        if (!isAdded) {
            return true
        }
        val entryCount = childFragmentManager.backStackEntryCount
        val entry = if (entryCount > 0) childFragmentManager.getBackStackEntryAt(entryCount - 1) else null
        return entry?.name != "CustomFilterFragment"
    }
}
