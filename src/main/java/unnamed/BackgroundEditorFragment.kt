/*
 * Runs the canvas background submenu of the editor: it opens child fragments for blur, color and
 * image backgrounds, and lets the user scale, pan and rotate the current clip by gestures on a
 * ZoomPanLayout. Clip hashes arrive on mediaViewModel.currentMediaPlayInfoChanged, from playhead
 * moves and navigator selection, and applyMediaInfoUpdate loads the chosen clip's transform into
 * the zoom layout and sets currentMediaInfo and currentTrim. A gesture runs onGestureStart, which
 * attaches zoomPanListener, then onTransform and onRotate, which write snapped values into the
 * clip's transform and its decoder trim, then onGestureEnd, which commits the transform and
 * detaches the listener. Guide text from all gesture callbacks goes through guideLineTextSubject
 * and is throttled onto the main thread. The depth of the child back stack decides whether the
 * navigator is hidden, whether playing is locked and how the menu is laid out.
 */
package unnamed

import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.BackgroundType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.ConfirmDialog
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerFragment
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.navigator.EditMediaNavigatorBridge
import com.quavetia.stuckyi.data.local.model.ColorPickerType
import com.quavetia.stuckyi.engine.ZoomPanLayout
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.isMuteEnabled
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.setUserRotation
import com.quavetia.stuckyi.presentation.viewmodel.applyVolumeToAll
import com.quavetia.stuckyi.presentation.viewmodel.onBackgroundApplied
import com.quavetia.stuckyi.presentation.viewmodel.seekToClip
import com.quavetia.stuckyi.presentation.viewmodel.selectClip
import com.quavetia.stuckyi.presentation.viewmodel.updatePlayState
import com.quavetia.stuckyi.presentation.viewmodel.updateTransform
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.StackChangeBus
import com.fendezo.vitacn.R
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.ranges.coerceIn
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor

class BackgroundEditorFragment : SubMenuFragment<FragmentSubmenuBackgroundBinding>() {

    private val menuType = EditorMenuType.CANVAS_BACKGROUND

    override val editorMenuType: EditorMenuType get() = menuType

    /**
     * Computed once when the fragment instance is built and returned as itemSpacing; 54 dp becomes
     * a pixel count here.
     */
    private val toolbarHeight: Int = DisplayUtil.dipToPx(54f).toInt()

    override val itemSpacing: Int get() {
        return toolbarHeight
    }

    private var currentOffset: Int = 0

    override val itemPadding: Int get() {
        return currentOffset
    }

    /**
     * When true, onTransform passes the pan offsets through unsnapped. It is reset to false at
     * each gesture start and set to true when a clip is loaded, when the gesture begins on a clip
     * other than the selected one, or when the gesture's scale moves away from currentScale.
     */
    private var scaleChanged = false

    /**
     * Both view models are lateinit, so injection must finish before onViewCreated and
     * bindViewModels read them, or the first access throws.
     */
    @Inject
    lateinit var editorBackgroundViewModel: BackgroundViewModel
    @Inject
    lateinit var colorPickerViewModel: ColorPickerViewModel

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): FragmentSubmenuBackgroundBinding {
        return FragmentSubmenuBackgroundBinding.inflate(inflater, parent, false)
    }

    override fun createCommonBinding(root: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(root)
    }

    /**
     * Registers onBackStackChanged for the child back stack, routes taps on the apply-all view
     * into applyAllClick, and subscribes the guide text stream that the gesture listeners feed.
     */
    override fun onRestoreState(bundle: Bundle?) {
        childFragmentManager.addOnBackStackChangedListener(this::onBackStackChanged)
        requireBinding.apply {
            applyAllView.setSelectListener(
                textViewAlpha = 0.8f,
                selectListener = {
                    editorBackgroundViewModel.applyAllClick.onNext(Unit)
                }
            )
        }

        // Drops a pair equal in both text and hide flag to the previous one, then throttleLatest
        // keeps at most one value per 20 ms window, the latest one, so rapid gesture callbacks
        // update the guide at a bounded rate.
        val e1 = guideLineTextSubject.distinctUntilChanged { a, b ->
            a.first == b.first && a.second == b.second
        }
            .throttleLatest(20L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { (text, hide) ->
                    if (binding?.editGuideLayout == null) return@subscribe
                    // A hide request fades the guide out but leaves it VISIBLE instead of GONE,
                    // which is why the show branch must restore alpha to 1 rather than only
                    // calling show.
                    if (hide) {
                        // The fade subscription joins disposables, so clearing them cancels a fade
                        // still in flight.
                        val disposable = requireBinding.editGuideLayout
                            .fadeOut(resetAlpha = false, toVisibility = View.VISIBLE)
                            .subscribe()
                        disposable.addTo(disposables)
                    } else {
                        binding?.editGuideLayout?.apply {
                            // The text change is posted to the view's message queue and so lands
                            // after the current pass, while show and the alpha reset take effect
                            // at once.
                            findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text).post {
                                findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text).text = text
                                findViewById<TextView>(com.quavetia.stuckyi.R.id.edit_guide_text).requestLayout()
                            }
                            show()
                            // Restores full opacity, since the hide branch asks fadeOut not to
                            // reset alpha.
                            alpha = 1f
                        }
                    }
                },
                {}
            )
        e1.addTo(disposables)
    }

    /**
     * The clip being edited. Gesture callbacks read and mutate its transform in place and return
     * early while it is null, which holds until the first applyMediaInfoUpdate or setCurrentInfo.
     */
    private var currentMediaInfo: MediaPlayInfo? = null
    /**
     * Decoder trim looked up for currentMediaInfo in setCurrentInfo; onTransform copies the clip's
     * transform into its source so both stay equal.
     */
    private var currentTrim: DecoderTrim? = null
    /**
     * Built by createMagnets in onViewCreated; while null the snap functions return null and the
     * raw pan offset is kept.
     */
    private var horizontalSnap: MagneticAligner? = null
    private var verticalSnap: MagneticAligner? = null
    private var rotationSnap: MagneticAligner? = null
    /**
     * Normalized pan offsets computed in onTransform: offsetX is negated, offsetY is not, before
     * both are scaled into the clip's translate values.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Scale of the clip when it was loaded or when the gesture started; onTransform compares the
     * live scale with it to decide whether snapping is turned off.
     */
    private var currentScale = 1f
    /**
     * Holds the last value passed to onRotate, so each call applies only the change since the
     * previous one. onGestureEnd resets it to 0, so the next gesture's first delta starts from
     * zero.
     */
    private var lastScale = 0f
    /**
     * Seeded with the clip's rotation at gesture start and then grows by every rotation delta.
     * Together with baseRotation this makes snapRotation's delta equal to the start rotation plus
     * the gesture's turn.
     */
    private var rotationOffset = 0f
    private var baseRotation = 0f
    private val guideLineTextSubject: PublishSubject<Pair<String, Boolean>> = PublishSubject.create()
    /**
     * Emptied by clearViewCache, which onDestroyView calls after the superclass teardown.
     */
    val viewc = mutableMapOf<Int, View>()
    override fun clearViewCache() {
        viewc.clear()
    }

    /**
     * True while the apply-all tooltip has not yet been shown; the first time it is shown the flag
     * flips, so it appears once per fragment instance.
     */
    private var applyAllToolTipShown: Boolean = true
    /**
     * Handed to the tooltip as both its click and dismiss callback. onDestroyView nulls it, so a
     * tooltip built after that carries no callback.
     */
    private var applyAllAction: (() -> Unit)? = {
        mediaViewModel.stopBridge()
    }

    /**
     * Hides the navigator once the child back stack holds at most one entry. It is added in
     * onViewCreated and removed in onDestroyView.
     */
    private val hideNavigatorListener = FragmentManager.OnBackStackChangedListener {
        if (childFragmentManager.backStackEntryCount <= 1) {
            navigator?.hide()
        }
    }

    /**
     * Drops the tooltip callback and the navigator listener before the superclass teardown; the
     * view cache is cleared only after it.
     */
    override fun onDestroyView() {
        applyAllAction = null
        childFragmentManager.removeOnBackStackChangedListener(hideNavigatorListener)
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Drop imported background images whose files no longer exist
        val cleanupDisposable = editorBackgroundViewModel.getLocalBackgrounds().take(1L)
            .subscribe {
                // take(1) limits the scan to the first list emitted; each entry whose file is
                // absent is deleted by id.
                it.forEach { background ->
                    if (!File(background.filePath).exists()) {
                        editorBackgroundViewModel.deleteBackgroundById(background.id)
                    }
                }
            }
        cleanupDisposable.addTo(disposables)

        (requireBinding.zoomPanLayout.layoutParams as ConstraintLayout.LayoutParams).also { lp ->
            lp.width = mediaViewModel.originalSize.width
            // The zoom layout takes the project's original pixel size. Its bottom margin reserves
            // the control area, whose height depends on whether the timeline is expanded.
            lp.height = mediaViewModel.originalSize.height
            val height = if (mediaViewModel.isTimelineExpanded()) {
                resources.getDimension(R.dimen.control_area_height_expand)
            } else {
                resources.getDimension(R.dimen.control_area_height_collapse)
            }
            lp.bottomMargin = height.toInt()
        }.apply {
            // Assigning the params back is what makes the new size and margin take effect.
            requireBinding.zoomPanLayout.layoutParams = this
        }
        // Content size equal to the original size makes the zoom layout's scaled and base
        // dimensions, read in onTransform, share units with the project.
        requireBinding.zoomPanLayout.setContentSize(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
        requireBinding.zoomPanLayout.setGestureListener(zoomListener, null)

        // The hit guide view draws the center lines that snapHorizontal and snapVertical toggle.
        requireBinding.hitGuideView.show()

        // The filter drops emissions while no play info is current, and the map then reads
        // currentPlayInfo again rather than using the emitted hash, so the non-null assertion
        // holds on the main thread where both run.
        val mediaDisposable = mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .filter { mediaViewModel.currentPlayInfo != null }
            .share()
            .map {
                mediaViewModel.currentPlayInfo!!
            }
            .doOnNext {
                // Reloads only when the hash changes, so repeated emissions for the same clip do
                // not reset the zoom layout during editing.
                if (currentMediaInfo?.hash != it.hash) {
                    applyMediaInfoUpdate(it)
                }
            }
            .subscribe(
                {},
                { it.printStackTrace() }
            )
        mediaDisposable.addTo(disposables)

        // Magnets use the original size, the same units the zoom layout's content size was given
        // above.
        createMagnets(
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
        )

        childFragmentManager.addOnBackStackChangedListener(hideNavigatorListener)
    }

    /**
     * The snap threshold is 2% of each dimension clamped to 10..30, e.g. width 1080 gives 21.6,
     * 3840 gives 30, 400 gives 10. Each axis snaps to its center, its start at 0 and its end at
     * the full length.
     */
    private fun createMagnets(videoWidth: Int, videoHeight: Int) {
        val horizontalThreshold = (videoWidth * 0.02f).coerceIn(10f, 30f)
        horizontalSnap = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER, (videoWidth / 2).toFloat(), horizontalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START, 0f, horizontalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END, videoWidth.toFloat(), horizontalThreshold),
        )

        val verticalThreshold = (videoHeight * 0.02f).coerceIn(10f, 30f)
        verticalSnap = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER, (videoHeight / 2).toFloat(), verticalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START, 0f, verticalThreshold),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END, videoHeight.toFloat(), verticalThreshold),
        )

        // A single VARIANT target with range 4: snapRotation's queries decide what counts as a
        // hit, namely being near a multiple of 90.
        rotationSnap = MagneticAligner(
            MagneticAligner.MagneticConfig(
                MagneticAligner.HitDirection.VARIANT, 0f, 4f,
                MagneticAligner.MagneticDirection.NONE, MagneticAligner.MagneticMode.NORMAL, true
            )
        )
    }

    /**
     * Locks playback when the player is ready, then opens the child fragment for the chosen
     * background kind in frameLayout and logs it. All three share the tag
     * "EditorBackgroundFragment", which is the tag onBackPressed delegates to; other items only
     * get the lock and transition change.
     */
    override fun onItemSelected(item: EditorMenuItem) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        when (item) {
            is EditorMenuItem.BlurButton -> {
                addChildFragment(
                    containerViewId = R.id.frameLayout,
                    tag = "EditorBackgroundFragment"
                ) {
                    PhotoBackgroundFragment.newInstance(BackgroundType.BLUR.value)
                }
                analyticsExecutor.logEvent(EventTracker.EventType.BG_1_DEPTH_BLUR)
            }
            is EditorMenuItem.ColorButton -> {
                addChildFragment(
                    containerViewId = R.id.frameLayout,
                    tag = "EditorBackgroundFragment"
                ) {
                    PhotoBackgroundFragment.newInstance(BackgroundType.COLOR.value)
                }
                analyticsExecutor.logEvent(EventTracker.EventType.BG_1_DEPTH_COLOR)
            }
            is EditorMenuItem.ImageButton2 -> {
                addChildFragment(
                    containerViewId = R.id.frameLayout,
                    tag = "EditorBackgroundFragment"
                ) {
                    EditorBackgroundFragment.newInstance()
                }
                analyticsExecutor.logEvent(EventTracker.EventType.BG_1_DEPTH_IMAGE)
            }
            else -> {}
        }
        // Turns off CHANGING animations on the container, so layout changes caused by the child
        // fragment are not animated.
        requireBinding.container.layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
    }

    /**
     * The delta is the rotation away from current. Its query targets the nearest multiple of 90
     * and hits when the distance to it lies in the aligner's range; a zero delta counts as a hit
     * on itself. Example: start 30, gesture turn 58 gives delta 88, 2 from 90, so with range 4 it
     * hits and the snap position is returned; a turn of 55 gives 85, 5 away, so it misses and null
     * comes back.
     */
    fun snapRotation(current: Float, next: Float): Float? {
        val delta = next - current
        val result = rotationSnap?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.VARIANT,
                position = delta,
                targetPosition = {
                    if (delta == 0f) delta else Math.round(delta / 90f) * 90f
                },
                // Hit when the distance to the nearest multiple of 90 degrees is inside the range
                contains = { value, hitRange, _ ->
                    if (value == 0f) true else hitRange.contains(value - Math.round(value / 90f) * 90f)
                }
            )
        )
        return result?.let { it.snapPosition }
    }

    /**
     * Shows a pending load error for the last trim once, then clears it so a rebind does not show
     * it again. After that it wires the playhead, selection, stack, import, refresh, color picker
     * and bottom sheet streams, all into disposables except the import LiveData.
     */
    override fun bindViewModels() {
        if (editorBackgroundViewModel.hasLoadError(mediaViewModel.lastTrimId)) {
            //show errorDialog
            showLoadError()
            editorBackgroundViewModel.clearLoadError(mediaViewModel.lastTrimId)
        }

        // The playhead passed into another clip (seek or play): that clip is told as the current one.
        val playheadDisposable = mediaViewModel.transitionFlow
            .map { mediaViewModel.mediaRepository.findMediaPlayInfoAtTime(it.timeline)?.hash ?: EditorViewModel2.NO_SELECTION }
            .distinctUntilChanged()
            .filter { it != EditorViewModel2.NO_SELECTION }
            .subscribe({ mediaViewModel.currentMediaPlayInfoChanged.onNext(it) }, { it.printStackTrace() })
        // The playhead stream above maps each transition time to the clip under it, emits only
        // when that clip changes, and skips times that fall in no clip.
        playheadDisposable.addTo(disposables)

        // Runs only while a clip is selected (strategyIndex not null); marks the hash in the
        // navigator and enables blur only for clips whose video resolution is not blank.
        val selectDisposable = mediaViewModel.currentMediaPlayInfoChanged.filter { mediaViewModel.strategyIndex != null }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { newHash ->
                (navigator as EditMediaNavigatorBridge).setSelectedHash(newHash)
                // When no play info matches the hash, the blur button keeps its previous state.
                mediaViewModel.findMediaPlayInfo(newHash)?.apply {
                    if (videoResolution.isBlank) {
                        submenuViewModel.disable(EditorMenuItem.BlurButton())
                    } else {
                        submenuViewModel.enable(EditorMenuItem.BlurButton())
                    }
                }
            }.subscribe(
                { },
                { it.printStackTrace() }
            )
        selectDisposable.addTo(disposables)

        // Only ADD_REPLACE events matter: if the replaced items include the clip being edited, it
        // is reloaded so the zoom layout shows its new transform. Nothing happens while no clip is
        // loaded.
        val stackDisposable = mediaViewModel.stack.mediaChanged
            .filter { mediaViewModel.strategyIndex != null }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { event ->
                    val change = currentMediaInfo ?: return@subscribe
                    when (event.first) {
                        StackChangeBus.ChangeType.ADD_REPLACE -> {
                            event.second.firstOrNull { it.hash == change.hash }?.also { item ->
                                applyMediaInfoUpdate(item)
                            }
                        }
                        else -> {}
                    }
                },
                { it.printStackTrace() }
            )
        stackDisposable.addTo(disposables)

        // Observed with the fragment itself as lifecycle owner; each import request opens the
        // image picker, which ignores a second request while one is open.
        editorBackgroundViewModel.importRequest.observe(this) {
            showImagePicker()
        }

        // A background being applied hides the navigator and lets the media view model react
        // through onBackgroundApplied.
        val applyDisposable = editorBackgroundViewModel.refreshRequestsStream.subscribe(
            {
                navigator?.hide()
                mediaViewModel.onBackgroundApplied()
            },
            { it.printStackTrace() }
        )
        applyDisposable.addTo(disposables)

        // Only background color picker requests pass; the second value is the color the picker
        // starts with.
        val colorDisposable = colorPickerViewModel.showColorPickerEvent.filter {
            it.first == ColorPickerType.BACKGROUND
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                showColorPicker(it.second)
            },
            { it.printStackTrace() }
        )
        colorDisposable.addTo(disposables)

        // Shows or removes the apply-all view with the bottom sheet. The tooltip is offered the
        // first time the sheet shows while the editor is ready, and is posted so the anchor is
        // laid out before its window position is read.
        val applyAllDisposable = editorBackgroundViewModel.bottomSheetVisible.observeOn(AndroidSchedulers.mainThread())
            .subscribe { show ->
                if (show) {
                    requireBinding.applyAllView.show()
                    if (applyAllToolTipShown && mediaViewModel.isEditorReady()) {
                        applyAllToolTipShown = false
                        binding?.applyAllView?.post {
                            showApplyAllTooltip()
                        }
                    }
                } else {
                    requireBinding.applyAllView.setGone()
                }
            }
        applyAllDisposable.addTo(disposables)
    }

    /**
     * With no child fragments it restores this menu on the navigator and redraws the timeline.
     * Exactly one entry unlocks playing; e.g. closing the color picker takes the count from 2 to 1
     * and undoes its lock. With more entries only the collapsed menu layout is re-applied.
     */
    private fun onBackStackChanged() {
        if (childFragmentManager.backStackEntryCount == 0) {
            (navigator as? EditMediaNavigatorBridge)?.also {
                it.setMenuType(editorMenuType)
                // postInvalidate only schedules a redraw, so the timeline repaints on its next
                // frame.
                requireCommonBinding.timelineView.postInvalidate()
            }
            if (mediaViewModel.isTimelineExpanded().not()) {
                // The flag written here asked for the menu's animation (applyMenuType always installs
                // it), not a scroll to the end: the play head stays on the clip the menu edits.
                applyMenuType(scrollToEnd = false, menuType = editorMenuType)
            }
        } else if (childFragmentManager.backStackEntryCount <= 1) {
            mediaViewModel.lockPlaying.onNext(false)
        } else {
            if (mediaViewModel.isTimelineExpanded().not()) {
                applyMenuType(scrollToEnd = false, menuType = editorMenuType)
            }
        }
    }

    /**
     * The navigator is copied to a local for smart casting, and all wiring happens only for an
     * EditMediaNavigatorBridge. It collapses when the timeline is not expanded, marks the selected
     * clip, seeks to it without touching the timestamp, then installs the listeners and moves the
     * playhead.
     */
    override fun onNavigatorReady() {
        val navigator = navigator
        if (navigator == null) return
        if (navigator is EditMediaNavigatorBridge) {
            if (mediaViewModel.isTimelineExpanded().not()) {
                navigator.setCollapsed(true)
            }

            navigator.setSelectedHash(
                mediaViewModel.strategyIndex,
            )

            mediaViewModel.strategyIndex?.also { position ->
                mediaViewModel.seekToClip(position, updateTimestamp = false)
            }

            navigator.bindPlayer(frameThumbnailProvider)

            // Seeks are dropped once the binding is gone, so nothing reaches a released view.
            navigator.setOnSeekListener { position, fromUser ->
                if (hasBinding()) {
                    mediaViewModel.seekPlayback(position, fromUser)
                    requireCommonBinding.currentTimeStampView.setCurrentTime(position)
                }
            }

            // A null hash only clears the selection; otherwise the player seeks to the clip and
            // the navigator animates using the data the seek returns.
            navigator.setOnSelectListener { hash ->
                mediaViewModel.setSelectedInfo(hash)
                if (hash == null) return@setOnSelectListener
                val animationData = mediaViewModel.seekToClip(hash, updateTimestamp = false)
                navigator.createAnimator(animationData)
            }

            navigator.setOnTimeChangeListener { time ->
                mediaViewModel.positionEvents.onNext(time)
            }

            navigator.setOnClipClickListener { hash, time ->
                mediaViewModel.selectClip(hash, time)
            }

            navigator.setTapCallback {

            }

            navigator.setOnVolumeApplyListener {
                // The flag passed is true only while no child fragment is open.
                mediaViewModel.applyVolumeToAll(childFragmentManager.backStackEntryCount == 0)
            }

            // The phase is re-sent only while mute is enabled.
            navigator.setOnPhaseUpdateListener {
                if (mediaViewModel.isMuteEnabled()) {
                    mediaViewModel.setPhase(
                        mediaViewModel.projectPhase,
                        mediaViewModel.editorMenuType
                    )
                }
            }

            // Starts the playhead at the last transition time, or at 0 when none has been emitted.
            navigator.onPlayheadMove(mediaViewModel.transitionFlow.getValue()?.timeline ?: 0L)

            val title = requireCommonBinding.currentTimeStampView
            if (title != null) {
                val currentTime = mediaViewModel.transitionFlow.getValue()
                title.setCurrentTime(currentTime?.timeline ?: 0L)
            }

            navigator.setOnPlayStateListener { play, fromUser ->
                mediaViewModel.updatePlayState(play, fromUser)
            }
        }
    }

    /**
     * Gesture lifecycle on the zoom layout: start seeds state and attaches zoomPanListener, rotate
     * applies rotation deltas, end commits the transform and detaches.
     */
    private val zoomListener = object : ZoomPanLayout.OnGestureListener {
        // Commits the edited clip: logs the scale and transform events, saves the transform with
        // notification, refreshes the trim and selection, and records an undo label only when no
        // child fragment is open.
        override fun onGestureEnd() {
            currentMediaInfo?.also { info ->
                analyticsExecutor.logEvent(
                    EventTracker.EventType.SCALE_APPLY,
                    AnalyticsParam(mediaPlayInfo = info, itemId = EditorMenuType.CANVAS_SCALE.id)
                )
                analyticsExecutor.logEvent(
                    EventTracker.EventType.TRANSFORM,
                    AnalyticsParam(mediaPlayInfo = info)
                )

                mediaViewModel.updateTransform(info, notify = true)
                setCurrentInfo(info)
                mediaViewModel.setSelectedInfo(info.hash)

                if (childFragmentManager.backStackEntryCount == 0) {
                    mediaViewModel.onStackChanged(EditorLabel.BackgroundLabel.TransformBackgroundLabel)
                }
            }

            // Guide lines are hidden and zoomPanListener removed, so transform callbacks stop
            // reaching onTransform until the next gesture start.
            binding?.apply {
                hitGuideView.setHorizontalVisible(false)
                hitGuideView.setVerticalVisible(false)
                zoomPanLayout.removeTransformListener(zoomPanListener)
            }

            // The zero resets rotation deltas for the next gesture, and the empty pair with true
            // fades the guide out.
            lastScale = 0f
            guideLineTextSubject.onNext("" to true)
        }

        // Both rotation fields start from the clip's rotation, which the rotate lambda relies on.
        // If the selected hash differs from the loaded clip, the current play info is loaded
        // instead and snapping is turned off for this gesture.
        override fun onGestureStart() {

            rotationOffset = currentMediaInfo?.transform?.userRotationF ?: 0f

            baseRotation = currentMediaInfo?.transform?.userRotationF ?: 0f

            if (mediaViewModel.isPlayerReady()) {
                mediaViewModel.setPlaybackLocked()
            }

            scaleChanged = false

            if (mediaViewModel.strategyIndex != currentMediaInfo?.hash) {
                setCurrentInfo(mediaViewModel.currentPlayInfo)
                scaleChanged = true
            }

            // Recorded after any clip switch, so onTransform compares against the scale of the
            // clip actually being edited.
            currentScale = currentMediaInfo?.transform?.scale ?: 1f

            requireBinding.zoomPanLayout.addTransformListener(zoomPanListener)
        }

        override fun onRotate(value: Float) {

            // A repeated value gives no delta and is skipped.
            if (value == lastScale) return

            currentMediaInfo?.also { playInfo ->
                mediaViewModel.stopTimelinePreview()

                // Adds the change since the last call, e.g. values 10 then 25 add 10 then 15. The
                // lambda returns the start rotation plus the turn, snapped to a multiple of 90
                // when snapRotation hits.
                mediaViewModel.setUserRotation(
                    newValue = {
                        rotationOffset += value - lastScale
                        val rotation = baseRotation + rotationOffset
                        snapRotation(baseRotation, rotation) ?: (rotation - baseRotation)
                    },
                    info = playInfo
                )

                // The transform is saved without notify here; onGestureEnd saves again with
                // notify.
                mediaViewModel.updateTransform(playInfo)

                mediaViewModel.refreshPreview()

                lastScale = value

                // Percent and degrees are truncated, e.g. scale 1.237 shows 123 and rotation 44.9
                // shows 44.
                val scale = (playInfo.transform.scale * 100).toInt()
                val rotation = playInfo.transform.userRotationF.toInt()

                guideLineTextSubject.onNext(
                    Pair(
                        "${StuckyiApplication.getApplication().getString(R.string.scale_btn)} ($scale%), ${StuckyiApplication.getApplication().getString(R.string.rotate_btn)} ($rotation\u00ba)",
                        false
                    )
                )
            }
        }
    }

    private val zoomPanListener = object : ZoomPanLayout.OnTransformListener {
        // Shows the clip's stored scale and rotation, which onTransform writes during the same
        // gesture.
        override fun onScale(value: Float) {
            if (binding?.editGuideLayout == null) return
            val playInfo = currentMediaInfo ?: return
            val rotation = playInfo.transform.userRotationF.toInt()
            val scale = (playInfo.transform.scale * 100).toInt()
            val rotationDesc = "${StuckyiApplication.getApplication().getString(R.string.scale_btn)} ($scale%), ${StuckyiApplication.getApplication().getString(R.string.rotate_btn)} ($rotation\u00ba)"
            guideLineTextSubject.onNext(Pair(rotationDesc, false))
        }

        // The translate values are normalized, so ×100 truncated gives the shown pair, e.g. 0.125
        // shows 12.
        override fun onTranslate(x: Int, y: Int) {
            if (binding?.editGuideLayout == null) return
            val playInfo = currentMediaInfo ?: return
            val translateX = playInfo.transform.translateX
            val translateY = playInfo.transform.translateY
            val viewTranslateX = (translateX * 100).toInt()
            val viewTranslateY = (translateY * 100).toInt()
            val desc = "${StuckyiApplication.getApplication().getString(R.string.edit_guide_position_desc)} (${viewTranslateX}, ${viewTranslateY})"
            guideLineTextSubject.onNext(Pair(desc, false))
        }

        // Events for another clip's hash are ignored; the hash is the rendering hash
        // applyMediaInfoUpdate gave the zoom layout. The pan is snapped unless scaling, converted
        // to a normalized offset from center, scaled by aspect ratio and scale, and copied to the
        // trim.
        override fun onTransform(scale: Float, rotation: Float, x: Int, y: Int, hash: Int) {
            val playInfo = currentMediaInfo ?: return

            if (hash != playInfo.hash) return

            mediaViewModel.stopTimelinePreview()

            val ratio =
                mediaViewModel.originalSize.width.toFloat() / mediaViewModel.originalSize.height

            val baseWidth = requireBinding.zoomPanLayout.baseWidth
            val baseHeight = requireBinding.zoomPanLayout.baseHeight
            val scaledHeight = requireBinding.zoomPanLayout.scaledHeight
            val scaledWidth = requireBinding.zoomPanLayout.scaledWidth

            // Background size fitted into the base view size
            val backgroundSize =
                scaleToFit(baseWidth, baseHeight, playInfo.videoResolution.outResolution)

            // Once the scale differs during a gesture, snapping stays off until the next gesture
            // start resets the flag.
            if (currentScale != scale) {
                scaleChanged = true
            }

            // A null snap keeps the raw pan offset.
            val dx = when {
                scaleChanged -> x
                else -> snapHorizontal(x, scaledWidth, baseWidth, backgroundSize.width) ?: x
            }

            val dy = when {
                scaleChanged -> y
                else -> snapVertical(y, scaledHeight, baseHeight, backgroundSize.height) ?: y
            }

            // convert point of (Zoom) to point of (size/2)
            val a = dx * 2f
            // Pan offset equal to half the extra scaled size marks the centered state: with base
            // 1000 and scaled 1500, dx 250 gives realX 0, while dx 100 gives realX -300 and
            // offsetX 0.2.
            val realX = a - (scaledWidth - baseWidth)

            val b = dy * 2f
            val c = scaledHeight - baseHeight
            val realY = b - c

            offsetX = -realX / scaledWidth
            offsetY = realY / scaledHeight

            playInfo.transform.viewTranslateX = dx
            playInfo.transform.viewTranslateY = dy

            // Example at ratio 1920/1080 ≈ 1.778 and scale 1.5: offsetX 0.2 becomes translateX ≈
            // 0.533, and offsetY -1/3 becomes translateY -0.5, since only X takes the ratio.
            playInfo.transform.translateX =
                offsetX * ratio * scale
            playInfo.transform.translateY =
                offsetY * 1f * scale

            if (playInfo.transform.scale != scale) playInfo.transform.scale = scale

            // The trim's source gets the same scale and translations, so decoding uses what the
            // preview shows.
            currentTrim?.source?.also { trim ->
                trim.transform.scale = scale
                trim.transform.viewTranslateX = playInfo.transform.viewTranslateX
                trim.transform.viewTranslateY = playInfo.transform.viewTranslateY
                trim.transform.translateX = playInfo.transform.translateX
                trim.transform.translateY = playInfo.transform.translateY
            }

            // Re-emits the current result to make its subscribers refresh; nothing is sent when no
            // result exists yet.
            mediaViewModel.resultFlow.getValue()?.also {
                mediaViewModel.resultFlow.onNext(it)
            }
        }
    }

    /**
     * Scales by the longer side of the background: a portrait background fits the height, anything
     * else the width. Example: base 1000x600 with a 1080x1920 background gives factor 600/1920 =
     * 0.3125 and 337x600.
     */
    private fun scaleToFit(videoWidth: Int, videoHeight: Int, backgroundSize: SizeCompat): SizeCompat {
        val scale = if (backgroundSize.height > backgroundSize.width) {
            val s = videoHeight / backgroundSize.height.toFloat()
            s
        } else {
            val s = videoWidth / backgroundSize.width.toFloat()
            s
        }
        return SizeCompat(
            (backgroundSize.width * scale).toInt(),
            (backgroundSize.height * scale).toInt()
        )
    }

    /**
     * Works in scaled layout units: the background width grows by the zoom ratio, and its center,
     * left and right edges follow from pan x. Each query's targetPosition inverts that formula
     * back into a pan offset, e.g. scaledWidth 1500 and x 250 give centerX 500, and target 500
     * maps back to x 250. The divisions by 2 are integer divisions.
     */
    private fun snapHorizontal(
        x: Int,
        scaledWidth: Int,
        baseWidth: Int,
        scaledBackgroundWidth: Int
    ): Int? {
        val scaleRatio = scaledWidth / baseWidth.toFloat()
        val scaledBgWidth = (scaledBackgroundWidth * scaleRatio).toInt()

        val centerX = -x + scaledWidth / 2
        val leftX = centerX - scaledBgWidth / 2
        val rightX = centerX + scaledBgWidth / 2

        val snap = horizontalSnap?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = centerX.toFloat(),
                targetPosition = { value -> (value - scaledWidth / 2) * -1 }
            ),
            MagneticAligner.HitQuery(
                MagneticAligner.HitDirection.START,
                position = leftX.toFloat(),
                targetPosition = { value -> (value - scaledWidth / 2 + scaledBgWidth / 2) * -1 }
            ),
            MagneticAligner.HitQuery(
                MagneticAligner.HitDirection.END,
                position = rightX.toFloat(),
                targetPosition = { value -> (value - scaledWidth / 2 - scaledBgWidth / 2) * -1 }
            )
        )

        // The horizontal guide line shows only for a center hit, not for edge snaps.
        requireBinding.hitGuideView.setHorizontalVisible(snap?.direction == MagneticAligner.HitDirection.CENTER)

        // Null when no target is hit or the aligner is not built yet.
        return snap?.snapPosition?.toInt()
    }

    /**
     * Same scheme as snapHorizontal on the vertical axis: top and bottom edges map to START and
     * END, and only a center hit shows the vertical guide line.
     */
    private fun snapVertical(
        y: Int,
        scaledHeight: Int,
        baseHeight: Int,
        scaledBackgroundHeight: Int
    ): Int? {
        val scaleRatio = scaledHeight / baseHeight.toFloat()
        val scaledBgHeight = (scaledBackgroundHeight * scaleRatio).toInt()

        val centerY = -y + scaledHeight / 2
        val topY = centerY - scaledBgHeight / 2
        val bottomY = centerY + scaledBgHeight / 2

        val snap = verticalSnap?.hitTest(
            MagneticAligner.HitQuery(
                direction = MagneticAligner.HitDirection.CENTER,
                position = centerY.toFloat(),
                targetPosition = { value -> (value - scaledHeight / 2) * -1 }
            ),
            MagneticAligner.HitQuery(
                MagneticAligner.HitDirection.START,
                position = topY.toFloat(),
                targetPosition = { value -> (value - scaledHeight / 2 + scaledBgHeight / 2) * -1 }
            ),
            MagneticAligner.HitQuery(
                MagneticAligner.HitDirection.END,
                position = bottomY.toFloat(),
                targetPosition = { value -> (value - scaledHeight / 2 - scaledBgHeight / 2) * -1 }
            )
        )

        requireBinding.hitGuideView.setVerticalVisible(snap?.direction == MagneticAligner.HitDirection.CENTER)

        return snap?.snapPosition?.toInt()
    }

    /**
     * Computes the clip's view offsets from original and preview size, then pushes them with the
     * scale into the zoom layout under the clip's hash. The upper scale bound is raised to the
     * current scale if needed, so a clip scaled to 4 with a maximum of 3 stays in range. Snapping
     * is turned off and guide lines hidden until the next gesture.
     */
    private fun applyMediaInfoUpdate(info: MediaPlayInfo) {

        info.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize)

        currentScale = info.transform.scale

        scaleChanged = true

        setCurrentInfo(info)

        requireBinding.zoomPanLayout.setTransform(
            info.transform.viewTranslateX,
            info.transform.viewTranslateY,
            info.transform.scale,
            renderingHash = info.hash
        )
        val maxScale = max(
            info.getMaxScale(mediaViewModel.originalSize), info.transform.scale
        )
        requireBinding.zoomPanLayout.setScaleRange(
            info.minScale,
            maxScale
        )

        requireBinding.hitGuideView.setHorizontalVisible(false)
        requireBinding.hitGuideView.setVerticalVisible(false)
    }

    /**
     * The trim is cleared first, so a null info leaves both fields null and no older trim
     * survives.
     */
    private fun setCurrentInfo(info: MediaPlayInfo?) {
        currentTrim = null
        info?.also {
            currentTrim = mediaViewModel.findDecoderTrimFor(it)
        }
        currentMediaInfo = info
    }

    /**
     * The tag check stops a second picker from opening. Playing is locked before the picker is
     * pushed onto the child back stack, and onBackStackChanged unlocks it when the stack drops
     * back to one entry.
     */
    private fun showColorPicker(backgroundColor: Int) {
        if (childFragmentManager.findFragmentByTag("ColorPickerFragment") != null) return
        mediaViewModel.lockPlaying.onNext(true)
        val fragment = ColorPickerFragment.newInstance(ColorPickerType.BACKGROUND, backgroundColor)
        childFragmentManager.beginTransaction().run {
            add(R.id.match_fragment_area, fragment, "ColorPickerFragment")
            addToBackStack("ColorPickerFragment")
            commit()
        }
    }

    /**
     * Same guard and lock as the color picker; the four animations cover enter, exit, pop-enter
     * and pop-exit with a 200 slide from and to the bottom.
     */
    private fun showImagePicker() {
        if (childFragmentManager.findFragmentByTag("PickBgImageFragment") != null) return
        mediaViewModel.lockPlaying.onNext(true)
        val fragment = PickMediaFragment.newInstance(MediaLoaderMode.MediaBackground)
        childFragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200, R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            add(R.id.match_fragment_area, fragment, "PickBgImageFragment")
            addToBackStack("PickBgImageFragment")
            commit()
        }
    }

    /**
     * Pops a child fragment first; only when the child stack had nothing to pop is this submenu
     * popped from its parent manager.
     */
    override fun popSubMenu() {
        if (!childFragmentManager.popBackStackImmediate()) {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Priority order: an open image picker is popped, an open background child decides the result
     * itself, and otherwise both the child stack and this submenu are popped. The branches handled
     * here return false.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.findFragmentByTag("PickBgImageFragment") != null) {
            childFragmentManager.popBackStack()
            return false
        }
        if (childFragmentManager.findFragmentByTag("EditorBackgroundFragment") != null) {
            return (childFragmentManager.findFragmentByTag("EditorBackgroundFragment") as BackPressHandler).onBackPressed()
        }

        childFragmentManager.popBackStack()
        fragmentManager?.popBackStack()
        return false
    }

    /**
     * One-button error dialog; it is kept in dialog so the shared field refers to it.
     */
    private fun showLoadError() {
        val builder = ConfirmDialog.Builder(requireActivity(), getString(R.string.resource_loading_error_popup_first_desc))
        builder.setConfirmButton(getString(R.string.ok_btn), builder.defaultCancelColor) {
        }
        dialog = ConfirmDialog(builder)
        dialog!!.show()
    }

    /**
     * The tooltip sits just above the apply-all view, raised 3 dp from its window position at a
     * fixed 12 dp from the left. It lasts 1500 ms and runs applyAllAction on click and on dismiss.
     */
    private fun showApplyAllTooltip() {
        val anchor = binding?.applyAllView ?: return
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        location[1] -= displayHelper.dpToPx(3f)
        val message = getString(R.string.apply_to_all_tooltip_desc)
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = message,
                x = displayHelper.dpToPx(12f),
                y = location[1],
                displayMills = 1500L,
                bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                arrowPadding = displayHelper.dpToPx(15f),
                onClickListener = applyAllAction,
                onDismiss = applyAllAction,
                clearOnTouchOutside = true,
                isFadeOut = false
            )
        )
    }

    fun release() {}
}
