/*
 * Runs the scale and crop screen for the media item the editor has selected. Changes to the
 * current item arrive from the view model. The fragment keeps its own copy of that item and of its
 * decoder trim, and keeps the scale slider in step. Edits made in the outline layout come back
 * through the adapter. The adapter updates the guide text and copies each transform onto the
 * decoder trim. A slider drag maps progress piecewise to a scale, writes it to both the item and
 * the trim, and commits when the drag ends. The binding must exist before anything is wired:
 * onCreateView inflates it, onActivityCreated subscribes to everything, and onDestroyView disposes
 * the subscriptions and then keeps or discards the pending analytics events.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.ScaleMode
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.transform.MediaOutlineLayout
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ProjectPhase
import com.quavetia.stuckyi.presentation.viewmodel.UndoRedoViewModel
import com.quavetia.stuckyi.presentation.viewmodel.collectMediaInfoHashes
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.presentation.viewmodel.applyFillMode
import com.quavetia.stuckyi.presentation.viewmodel.applyScale
import com.quavetia.stuckyi.presentation.viewmodel.applyScaleMode
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor

/**
 * Also handles back presses by popping itself off the fragment back stack.
 */
class MediaOutlineFragment : DaggerFragment(), BackPressHandler {

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var editorViewModel: UndoRedoViewModel

    /**
     * Becomes true the first time the apply-to-all tooltip is posted, so it is shown at most once
     * per fragment instance. onDestroyView does not reset it.
     */
    private var hasSubscribed = false

    @Inject
    lateinit var codecExecutor: VideoThumbnailCache

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var displayHelper: DimensionConverter

    /**
     * Set to true by the submit button and to false by the navigate button. onDestroyView reads it
     * to choose between committing the edit stack and resetting the editing flags.
     */
    private var isSubmitted = false

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is set, slider
     * progress drives the scale, and programmatic progress updates are skipped.
     */
    private var isSeekBarTracking = false

    /**
     * Recorded whenever a different item becomes current, together with isScaleEdited.
     */
    private var lastScale = 0f

    private var isScaleEdited = false

    private var currentMediaInfo: MediaPlayInfo? = null

    /**
     * The decoder trim that matches currentMediaInfo, or null when none is found. Transform edits
     * and slider scales are mirrored onto its source.
     */
    private var currentTrim: DecoderTrim? = null

    /**
     * Non-null from onCreateView until the end of onDestroyView. Subscriptions are cleared before
     * it is nulled, so their `!!` accesses run only while it exists.
     */
    private var binding: FragmentEditorMenuScaleBinding? = null

    /**
     * Holds every subscription made for the view. onDestroyView clears it rather than disposing
     * it, so the same container can take new subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Not read anywhere here; clearViewCache empties it when the view is destroyed.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * The trim is reset first, so a null info, or a lookup that finds nothing, never leaves the
     * previous item's trim attached to the new one.
     */
    private fun setCurrentMediaInfo(info: MediaPlayInfo?) {
        currentTrim = null
        info?.let { currentTrim = mediaViewModel.findDecoderTrimFor(it) }
        currentMediaInfo = info
    }

    /**
     * Shared by the tooltip's click and dismiss callbacks, so both paths stop the bridge in the
     * same way.
     */
    private val onGuideDismiss: () -> Unit = {
        mediaViewModel.stopBridge()
    }

    /**
     * Bridges the outline layout to the view model. It supplies the current item and menu, looks
     * up items by index, and receives finished and in-progress edits.
     */
    private val outlineListener = object : MediaOutlineLayout.EditAdapter {

        // Called when an edit finishes. It logs a CROP or TRANSFORM event, then makes the edited
        // item current and selected, and releases its media player. It then moves the slider to
        // the new scale, fades out the guide popup and hides both hit-guide lines.
        override fun notifyItemChanged(
            trim: MediaPlayInfo,
            isCrop: Boolean,
        ) {
            if (isCrop) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.CROP,
                    AnalyticsParam(mediaPlayInfo = trim)
                )
            } else {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.TRANSFORM,
                    AnalyticsParam(mediaPlayInfo = trim)
                )
            }

            mediaViewModel.setInfoSelected(trim, true)
            setCurrentMediaInfo(trim)
            mediaViewModel.releaseMediaPlayer(trim.hash)

            updateSeekBarProgress(trim.transform.scale)

            binding!!.editGuidePopUpLayout.fadeOut().subscribe().addTo(disposables)

            binding?.let {
                it.hitGuideView.setHorizontalVisible(false)
                it.hitGuideView.setVerticalVisible(false)
            }
        }

        override fun getCurrentMenu(): EditorMenuType {
            return mediaViewModel.editorMenuType
        }

        // Seeks to the current frame counter, so the preview redraws at the same position with the
        // new transform.
        override fun invalidateEditor() {
            mediaViewModel.seekTo(mediaViewModel.frameCounter.get())
        }

        override fun getCurrentItem(): MediaPlayInfo? {
            return mediaViewModel.currentPlayInfo
        }

        // Called while an edit is in progress. It writes a live readout to the guide popup and
        // mirrors the transform onto currentTrim.
        override fun onItemEdited(
            menu: MediaOutlineLayout.EditAction,
            trim: MediaPlayInfo,
        ) {
            when (menu) {
                MediaOutlineLayout.EditAction.TRANSFORM -> {
                    // Position is shown as translation × 100, truncated: translateX 0.256 and
                    // translateY -0.5 read as "(25, -50)".
                    val x = trim.transform.translateX
                    val y = (trim.transform.translateY * 100).toInt()
                    binding!!.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        StuckyiApplication.getContext().getString(R.string.edit_guide_position_desc) + " (${(x * 100).toInt()}, ${y})"
                }
                MediaOutlineLayout.EditAction.ROTATEANDSCALE -> {
                    // Scale 1.5 shows as 150%. Rotation is truncated to whole degrees, so 45.9
                    // shows as 45º.
                    val scale = (trim.transform.scale * 100).toInt()
                    val rotate = (trim.transform.userRotationF).toInt()
                    binding!!.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        StuckyiApplication.getContext().getString(R.string.scale_btn) +
                            " (${scale}%)" + ", " +
                            StuckyiApplication.getContext().getString(R.string.rotate_btn) +
                            " (${rotate}\u00ba)"
                }
                MediaOutlineLayout.EditAction.CROP -> {
                    // The four crop edges are shown in the order left, right, top, bottom, each as
                    // its normalized value × 100. A crop from 0.1 to 0.9 horizontally reads "(10,
                    // 90, ...)".
                    val left: Float = trim.transform.cropNormalizedRectF.left
                    val right: Int = (trim.transform.cropNormalizedRectF.right * 100).toInt()
                    val top: Int = (trim.transform.cropNormalizedRectF.top * 100).toInt()
                    val bottom: Int = (trim.transform.cropNormalizedRectF.bottom * 100).toInt()
                    binding!!.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        StuckyiApplication.getContext().getString(R.string.edit_guide_crop_desc) +
                            " (${(left * 100).toInt()}, $right, $top, $bottom)"
                }
                else -> { }
            }

            // Alpha is set back to fully opaque explicitly, alongside show(), so the popup is
            // visible again whatever state an earlier fadeOut left it in.
            binding!!.editGuidePopUpLayout.show()
            binding!!.editGuidePopUpLayout.alpha = 1.0f

            // Copies all seven transform fields, including the crop rectangle's reference, onto
            // the trim's source. When no trim was found, nothing is copied.
            currentTrim?.let { decoderTrim ->
                decoderTrim.source.transform.scale = trim.transform.scale
                decoderTrim.source.transform.viewTranslateX = trim.transform.viewTranslateX
                decoderTrim.source.transform.viewTranslateY = trim.transform.viewTranslateY
                decoderTrim.source.transform.translateX = trim.transform.translateX
                decoderTrim.source.transform.translateY = trim.transform.translateY
                decoderTrim.source.transform.userRotationF = trim.transform.userRotationF
                decoderTrim.source.transform.cropNormalizedRectF = trim.transform.cropNormalizedRectF
            }
        }

        override fun getItemAt(index: Int): MediaPlayInfo? {
            return mediaViewModel.findMediaPlayInfo(index)
        }
    }

    /**
     * Builds three aligner configurations: one for the width, one for the height, and one VARIANT
     * configuration with a fixed threshold of 4.
     */
    private fun setupMagneticGuides(videoWidth: Int, videoHeight: Int) {
        // The threshold is 2% of the dimension, clamped to 10..30. A width of 1920 gives 38.4,
        // which is clamped to 30. A width of 720 gives 14.4.
        val widthThreshold = (videoWidth * 0.02f).coerceIn(10f, 30f)
        MagneticAligner(
            configs = arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.CENTER,
                    value = (videoWidth / 2).toFloat(),
                    threshold = widthThreshold,
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.START,
                    value = 0f,
                    threshold = widthThreshold,
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.END,
                    value = videoWidth.toFloat(),
                    threshold = widthThreshold,
                ),
            ),
        )

        val heightThreshold = (videoHeight * 0.02f).coerceIn(10f, 30f)
        MagneticAligner(
            configs = arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.CENTER,
                    value = (videoHeight / 2).toFloat(),
                    threshold = heightThreshold,
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.START,
                    value = 0f,
                    threshold = heightThreshold,
                ),
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.END,
                    value = videoHeight.toFloat(),
                    threshold = heightThreshold,
                ),
            ),
        )

        MagneticAligner(
            configs = arrayOf(
                MagneticAligner.MagneticConfig(
                    direction = MagneticAligner.HitDirection.VARIANT,
                    value = 0f,
                    threshold = 4f,
                    adaptiveDir = MagneticAligner.MagneticDirection.NONE,
                    mode = MagneticAligner.MagneticMode.NORMAL,
                    enabled = true,
                ),
            ),
        )
    }

    /**
     * Connects the outline layout to the adapter and sizes it to the video surface.
     */
    private fun bindOutlineLayout() {
        binding!!.outlineLayout.let { propertyView ->
            propertyView.adapter = outlineListener

            val viewModelSize = mediaViewModel.originalSize
            // Starts from the project's original size. This size stays in effect if there is no
            // player host or no surface-rect stream.
            propertyView.setSurfaceSize(viewModelSize.width, viewModelSize.height)

            mediaViewModel.playerHost?.surfaceRectChanged?.let { surfaceRectChanged ->
                val surfaceDisposable = surfaceRectChanged.filter { size ->
                    binding!!.outlineLayout != null
                }.subscribe(
                    { size ->
                        binding!!.outlineLayout.apply {
                            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                                // The left and top offsets are doubled so the layout has equal
                                // margins on both sides of the surface. A rect with left 40 and
                                // width 1000 gives a layout width of 1080.
                                val horizontalMargin = 2 * (size.left)
                                val verticalMargin = 2 * (size.top)
                                width = horizontalMargin + size.width()
                                height = verticalMargin + size.height()
                            }.also { layoutParams = it }

                            // After resizing, the layout's surface size is set to the rect's own
                            // width and height, not to the padded layout size.
                            this.setSurfaceSize(size.width(), size.height())
                        }
                    },
                    { onError -> onError.printStackTrace() },
                )
                surfaceDisposable.addTo(disposables)
            }
        }
    }

    /**
     * Wires the crop, fit, apply-to-all, submit and navigate controls. Each Rx chain is added to
     * disposables.
     */
    private fun setupClickListeners() {
        // Crop: throttleLatest lets at most one click through per 100 ms and keeps the last click.
        // Each click resets the translation, switches to FIT scale mode and applies the item's
        // crop scale. The chain then selects the item, syncs the slider, logs the event,
        // recomputes the view coordinates and releases the players. If any flatMapMaybe step
        // completes empty, that click stops there.
        val cropDisposable = binding!!.cropButton.clicks()
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null && mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (mediaViewModel.isPlaying()) {
                    // Playback is locked before the transform is changed.
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .doOnNext {
                mediaViewModel.currentPlayInfo?.apply {
                    transform.translateX = 0f
                    transform.translateY = 0f
                }
            }
            .flatMapMaybe { mediaViewModel.applyScaleMode(ScaleMode.FIT, it) }
            .flatMapMaybe {
                // The scale comes from the current item's getCropScale against originalSize, and
                // is applied by the item's hash.
                mediaViewModel.applyScale(getCropScale(mediaViewModel.currentPlayInfo!!), mediaViewModel.currentPlayInfo!!.hash)
            }
            .doOnNext { info -> mediaViewModel.setInfoSelected(info) }
            .doOnNext {
                mediaViewModel.currentPlayInfo?.let { info ->
                    binding!!.scaleSlider.setProgress(scaleToProgress(info.transform.scale, info))
                }
            }
            .flatMap { currentInfo ->
                analyticsExecutor.logEvent(EventTracker.EventType.SCALE_APPLY, AnalyticsParam(mediaPlayInfo = currentInfo, menuId = EditorMenuType.CANVAS_SCALE.id))
                analyticsExecutor.logEvent(EventTracker.EventType.SCALE_FILL)
                // Logging is done inside flatMap, and the chain re-emits the same info unchanged.
                Observable.just(currentInfo)
            }
            .doOnNext { currentMediaInfo?.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { info -> mediaViewModel.releaseMediaPlayer(info.hash) }
            .doOnNext { binding?.outlineLayout?.selectFocus(currentMediaInfo?.hash) }
            .subscribe(
                { },
                { onError -> onError.printStackTrace() },
            )
        cropDisposable.addTo(disposables)

        // Fit: resets the translation and moves the slider to the scale-1.0 position. It then
        // applies PRESERVE_ASPECT_FIT fill, FIT scale mode and a scale of exactly 1.0, each step
        // keyed by the hash returned from the previous step.
        val fitDisposable = binding!!.fitButton.clicks()
            .throttleLatest(100L, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }
            .doOnNext {
                mediaViewModel.currentPlayInfo?.let { info ->
                    info.transform.translateX = 0f
                    info.transform.translateY = 0f

                    // The slider is set before the view model steps run. Scale 1.0 always maps to
                    // progress 33, the boundary between the two slider ranges.
                    binding!!.scaleSlider.setProgress(scaleToProgress(1.0f, info))
                }
            }
            .flatMapMaybe { mediaViewModel.applyFillMode(FillMode.PRESERVE_ASPECT_FIT, it) }
            .flatMapMaybe { info -> mediaViewModel.applyScaleMode(ScaleMode.FIT, info.hash) }
            .flatMapMaybe { info -> mediaViewModel.applyScale(1.0f, info.hash) }
            .doOnNext { mediaViewModel.setInfoSelected(it) }
            .doOnNext {
                currentMediaInfo?.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize)
                analyticsExecutor.logEvent(EventTracker.EventType.SCALE_FIT)
            }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { binding?.outlineLayout?.selectFocus(currentMediaInfo?.hash) }
            .subscribe(
                { },
                { onError -> onError.printStackTrace() },
            )
        fitDisposable.addTo(disposables)

        // Apply-to-all: collects the item hashes for the current item and logs once they arrive.
        // Whether or not there is a current item, it stops the bridge and shows a centered toast
        // for 1.5 s.
        binding!!.allApplyView.setSelectListener(0.8f) {
            mediaViewModel.currentPlayInfo?.let { info ->
                mediaViewModel.collectMediaInfoHashes(info).observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { analyticsExecutor.logEvent(EventTracker.EventType.SCALE_APPLY_ALL, AnalyticsParam(mediaPlayInfo = info, menuId = EditorMenuType.CANVAS_SCALE.id)) }
                    .subscribe()
            }
            mediaViewModel.stopBridge()
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.CENTER,
                    desc = getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500L,
                ),
            )
        }

        // take(1) accepts only the first submit click; later clicks are ignored.
        val submitDisposable = binding!!.titleBar.submitClick.take(1L)
            .subscribe(
                {
                    isSubmitted = true
                    fragmentManager?.popBackStack()
                },
                { onError -> onError.printStackTrace() },
            )
        submitDisposable.addTo(disposables)

        // throttleFirst keeps the first navigate click in each 100 ms window and drops the rest.
        val navigateDisposable = binding!!.titleBar.navigateClick
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    isSubmitted = false
                    fragmentManager?.popBackStack()
                },
                { onError -> onError.printStackTrace() },
            )
        navigateDisposable.addTo(disposables)
    }

    /**
     * Shows the hit-guide view and follows current-item changes.
     */
    private fun observeCurrentMediaInfo() {
        binding!!.hitGuideView.show()
        // Only a change to a different item, judged by its hash, resets the fragment's state.
        // Repeated emissions for the same item do nothing here.
        val infoDisposable = mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .filter { mediaViewModel.currentPlayInfo != null }
            .share()
            .map { mediaViewModel.currentPlayInfo!! }
            .doOnNext { mediaPlayInfo ->
                if (currentMediaInfo?.hash != mediaPlayInfo.hash) {
                    // View coordinates are recomputed against the original and preview sizes
                    // before the item becomes current.
                    mediaPlayInfo.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize)
                    lastScale = mediaPlayInfo.transform.scale
                    isScaleEdited = true
                    setCurrentMediaInfo(mediaPlayInfo)

                    binding!!.apply {
                        hitGuideView.setHorizontalVisible(false)
                        hitGuideView.setVerticalVisible(false)
                    }
                }
            }
            .subscribe(
                { },
                { error -> error.printStackTrace() },
            )
        infoDisposable.addTo(disposables)
    }

    /**
     * Delegates to the item, measuring against the project's original size.
     */
    private fun getCropScale(transform: MediaPlayInfo): Float {
        return transform.getCropScale(mediaViewModel.originalSize)
    }

    /**
     * The slider is split into two parts. Progress 0..33 covers minScale up to 1.0, and 33..100
     * covers 1.0 up to maxScale. With minScale 0.3 and maxScale 3: scale 0.65 gives (0.35 / 0.7) ×
     * 0.333 ≈ 16, and scale 2 gives 0.333 + 0.5 × 0.667 ≈ 66. The result is truncated, not
     * rounded.
     */
    private fun scaleToProgress(scale: Float, info: MediaPlayInfo): Int {
        val maxScale = info.getMaxScale(mediaViewModel.originalSize)
        val minScale = info.minScale

        val progress = if (scale <= 1.0) {
            (scale - minScale) / (1.0f - minScale) * 0.33333334f
        } else {
            val scaleRatio = (scale - 1.0f) / (maxScale - 1.0f)
            0.33333334f + scaleRatio * 0.6666667f
        }

        return (progress * 100).toInt()
    }

    /**
     * Converts an integer progress into a 0..1 fraction: 66 becomes 0.66.
     */
    private fun progressToValue(progress: Int): Float {
        return progress.toFloat() / 100
    }

    /**
     * Does nothing while the user is dragging, so programmatic updates never fight the thumb. The
     * scale comes from currentMediaInfo, and progress is capped at 100.
     */
    fun updateSeekBarProgress(scale: Float) {
        if (isSeekBarTracking) return

        currentMediaInfo?.let { info ->
            val progress = scaleToProgress(info.transform.scale, info)
            val finalProgress = if (progress > 100) 100 else progress
            binding!!.scaleSlider.setProgress(finalProgress)
        }
    }

    /**
     * When isCrop is true, the scale argument is not used. That path recomputes view coordinates,
     * reselects the item, releases its player and reassigns it, which also looks up its trim
     * again. The other path writes the scale to the item and its trim, then re-emits resultFlow's
     * current value, if there is one, so its observers redraw.
     */
    fun applyScale(scale: Float, isCrop: Boolean) {
        if (isCrop) {
            currentMediaInfo?.let { state ->
                state.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize)
                mediaViewModel.setInfoSelected(state, true)
                mediaViewModel.releaseMediaPlayer(state.hash)
                setCurrentMediaInfo(state)
            }
        } else {
            currentMediaInfo?.transform?.scale = scale
            currentTrim?.source?.transform?.scale = scale

            val pair = mediaViewModel.resultFlow.value
            pair?.let { mediaViewModel.resultFlow.onNext(it) }
        }

        // Both paths end by focusing the outline on the current item's hash.
        binding!!.outlineLayout.selectFocus(currentMediaInfo?.hash)
    }

    /**
     * Places a bubble tooltip above the apply-to-all button.
     */
    private fun showApplyToAllTooltip() {
        binding!!.allApplyView.let { btn ->
            val location = IntArray(2)
            btn.getLocationInWindow(location)

            // Takes the button's top in window coordinates and raises it by 3 dp. The x position
            // is fixed at 12 dp rather than taken from the button.
            location[1] = location[1] - displayHelper.dpToPx(3f)

            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    show = true,
                    type = ToastDisplay.DisplayType.BUBBLE,
                    desc = getString(R.string.apply_to_all_tooltip_desc),
                    x = displayHelper.dpToPx(12f),
                    y = location[1],
                    displayMills = 1500L,
                    bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                    arrowPadding = displayHelper.dpToPx(15f),
                    onClickListener = onGuideDismiss,
                    onDismiss = onGuideDismiss,
                    clearOnTouchOutside = true,
                    isFadeOut = false,
                ),
            )
        }
    }

    /**
     * Pops the fragment and returns false. The submit flag is not touched, so onDestroyView
     * follows the non-submitted path unless submit was pressed earlier.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Switches the editor to the canvas-scale menu before any observer is wired. onDestroyView
        // sets the menu back to NONE.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.CANVAS_SCALE)
        observeCurrentMediaInfo()
        setupMagneticGuides(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
        bindOutlineLayout()
        setupClickListeners()

        // On each change with a strategy index, the outline is focused on the emitted value. The
        // tooltip is posted once, as soon as the editor reports ready.
        val selectionDisposable = mediaViewModel.currentMediaPlayInfoChanged
            .filter { mediaViewModel.strategyIndex != null }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { index ->
                binding!!.outlineLayout.selectFocus(index)

                if (!hasSubscribed && mediaViewModel.isEditorReady()) {
                    // post defers the tooltip to a later main-thread pass, so the button's window
                    // position is read after layout.
                    binding!!.allApplyView.post { showApplyToAllTooltip() }
                    hasSubscribed = true
                }
            }
            .subscribe()
        selectionDisposable.addTo(disposables)

        binding!!.scaleSlider.setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean,
            ) {
                // Slider changes are ignored when there is no current item, because both scale
                // ranges need its min and max scale.
                if (mediaViewModel.currentPlayInfo == null) return

                // Only user drags change the scale. Programmatic setProgress calls elsewhere
                // therefore do not feed back into applyScale.
                if (isSeekBarTracking) {
                    val progressValue = progressToValue(progress)
                    // This is the inverse of scaleToProgress. The lower third maps linearly to
                    // minScale..1.0, for example with minScale 0.3 progress 16 gives 0.3 + 0.48 × 0.7 ≈
                    // 0.64. Progress 33 and above maps to 1.0..maxScale.
                    val finalScale =
                        if (progressValue <= 0.33333334f) {
                            // Progress 33 becomes 0.33, which is at or below the boundary. It maps
                            // to minScale + 0.99 × (1 − minScale), just under 1.0.
                            val normalizedScale = progressValue / 0.33333334f
                            val minScale = mediaViewModel.currentPlayInfo!!.minScale
                            minScale + normalizedScale * (1.0f - minScale)
                        } else {
                            // With maxScale 3, progress 66 gives (0.66 − 0.333) / 0.667 ≈ 0.49,
                            // which maps to about 1.98.
                            val scaleRatio = (progressValue - 0.33333334f) / 0.6666667f
                            val maxScale =
                                mediaViewModel.currentPlayInfo!!
                                    .getMaxScale(mediaViewModel.originalSize)
                            1.0f + (maxScale - 1.0f) * scaleRatio
                        }
                    applyScale(finalScale, false)
                }
            }

            // Playback is locked as soon as a drag begins.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeekBarTracking = true

                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
            }

            // Clears the tracking flag and logs SCALE_APPLY for the item at the strategy index. It
            // then calls applyScale in its commit mode; the -1 scale is not used there.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeekBarTracking = false

                if (mediaViewModel.strategyIndex == null) return
                mediaViewModel.findMediaPlayInfo(mediaViewModel.strategyIndex!!)?.let { target ->
                    analyticsExecutor.logEvent(EventTracker.EventType.SCALE_APPLY, AnalyticsParam(mediaPlayInfo = target, menuId = EditorMenuType.CANVAS_SCALE.id))
                }

                applyScale(-1f, true)
            }
        })

        // Label text for the slider. The lower range is computed with a fixed floor of 0.3, and
        // the upper range falls back to a maximum of 3.0 when there is no current item.
        binding!!.scaleSlider.setTextCallback { progress, _ ->
            val progressValue = progressToValue(progress)
            val finalScale =
                if (progressValue <= 0.33333334f) {
                    val normalizedScale = progressValue / 0.33333334f
                    // Progress 16 gives 0.3 + 0.48 × 0.7 ≈ 0.636, shown as 64%.
                    0.3f + normalizedScale * 0.7f
                } else {
                    val scaleRatio = (progressValue - 0.33333334f) / 0.6666667f
                    val maxScale =
                        mediaViewModel.currentPlayInfo?.getMaxScale(mediaViewModel.originalSize) ?: 3.0f
                    1.0f + (maxScale - 1.0f) * scaleRatio
                }
            "${((finalScale + 0.007f) * 100).toInt()}%"
        }

        // Sets the slider from the current item immediately, without waiting for the next change
        // emission.
        mediaViewModel.currentPlayInfo?.let { info ->
            binding!!.scaleSlider.setProgress(scaleToProgress(info.transform.scale, info))
        }

        // On every change, the slider is moved to the item's scale. The fragment's own item and
        // trim are replaced only when the hash differs.
        val progressDisposable = mediaViewModel.currentMediaPlayInfoChanged
            .observeOn(AndroidSchedulers.mainThread())
            .filter { mediaViewModel.currentPlayInfo != null }
            .map { mediaViewModel.currentPlayInfo!! }
            .doOnNext { info ->
                val progress = scaleToProgress(info.transform.scale, info)
                binding!!.scaleSlider.setProgress(progress)
                binding!!.scaleSlider.invalidate()
            }
            .doOnNext { info ->
                if (currentMediaInfo?.hash != info.hash) {
                    setCurrentMediaInfo(info)
                }
            }
            .subscribe(
                { },
                { error -> error.printStackTrace() },
            )
        progressDisposable.addTo(disposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; the fragment manager adds the root itself.
        binding = FragmentEditorMenuScaleBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Subscriptions are cleared first, so no callback runs once the binding is nulled below.
     * Submitting commits the kept analytics events and pushes a transform label onto the edit
     * stack. Leaving any other way discards those events and resets the editing flags.
     */
    override fun onDestroyView() {
        if (mediaViewModel.isPlaying()) {
            mediaViewModel.setPlaybackLocked()
        }
        disposables.clear()
        if (isSubmitted) {
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.TransformButtonLabel)
        } else {
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            mediaViewModel.setEditingFlags(resetToEmpty = true)
        }
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
        super.onDestroyView()
        binding = null
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        /**
         * Returns a new instance with no arguments. Everything it needs is injected or read from
         * the view model.
         */
        fun createFragment(): MediaOutlineFragment {
            return MediaOutlineFragment()
        }
    }
}
