/*
 * Lets the user key out a colour from a picture-in-picture clip or a sticker, resolving the target
 * trim from a parcelable parameter and writing every change back into that trim through the view
 * model. A picker-behaviour object chosen per target type is handed to the picker layout; a tap
 * there samples a pixel from a captured preview frame and stores it as the key colour. Three
 * circle menus switch one shared slider between intensity and softness. The mutable fields param,
 * mode, captureBitmap, autoApplyDefaults and originalData are shared by all these paths. When the
 * view goes away, a submit keeps the edit and advances the editor stack, while any other exit
 * restores the snapshot taken on entry.
 */
package com.quavetia.stuckyi.presentation.editor.chromakey

import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.ChromakeyUtils
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.common.view.CircleMenuLayout
import com.quavetia.stuckyi.common.view.TextBubbleSeekBar
import com.quavetia.stuckyi.common.view.TitleBar
import com.quavetia.stuckyi.common.view.chromakey.ChromakeyPickerLayout
import com.quavetia.stuckyi.common.view.chromakey.ChromakeyPickerLayout.ChromakeyPickerUiBehavior as ChromakeyPicker
import com.quavetia.stuckyi.common.view.mask.PipMaskInvertView
import com.quavetia.stuckyi.common.view.transform.PipTrimTransform
import com.quavetia.stuckyi.common.view.transform.ViewTransform
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.fendezo.vitacn.R
import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.BaseFragment
import unnamed.DensityUtils
import unnamed.EventTracker
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Screen for editing chroma key settings on one target; it must be built through create so the
 * target parameter is in its arguments.
 */
class ChromakeyFragment : BaseFragment() {

    companion object Factory {

        /**
         * The same key is used for the creation arguments and for the saved instance state, so
         * either source can restore the parameter.
         */
        private const val KEY_PARAM = "param"

        /**
         * Slider maximum in intensity mode; intensity is stored as progress / 100, so a full
         * slider of 200 gives 2.0.
         */
        private const val IntensityMaxValue = 200

        /**
         * Softness scale: the slider tops out at 100 and softness is progress / 100, so it spans
         * 0.0 to 1.0.
         */
        private const val ShadowMaxValue = 100

        /**
         * Applied by the first opaque pick while autoApplyDefaults is set; 0.3 shows as a menu
         * count of 30.
         */
        private const val DefaultIntensity = .3f

        /**
         * Applied with DefaultIntensity on the first opaque pick; 0.1 shows as a softness count of
         * 10.
         */
        private const val DefaultSoftness = .1f

        /**
         * The parameter travels through the arguments bundle and is read back in
         * onActivityCreated.
         */
        fun create(
            param: ChromakeyParam
        ): ChromakeyFragment {
            return ChromakeyFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PARAM, param)
                }
            }
        }
    }

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    /**
     * Chosen per target type in onActivityCreated; used both for live edits in applyChromakey and
     * for the rollback in onDestroyView. Stays null for types with no applier, so those writes are
     * skipped.
     */
    private var applyChange: ((ChromakeyParam, ChromakeyData?) -> Unit)? = null

    /**
     * True when the target starts with no key colour and no effect; the first pick of an opaque
     * pixel then fills in default intensity and softness and clears the flag. Reset sets it again.
     */
    private var autoApplyDefaults = false
    private var param: ChromakeyParam? = null
    /**
     * Set only by the title bar; anything else that destroys the view leaves it false and
     * therefore triggers the rollback.
     */
    private var submitted: Boolean = false
    /**
     * Snapshot of the data before any edit, used as the rollback value; it is null when the target
     * had no data, so a rollback writes null back.
     */
    private var originalData: ChromakeyData? = null
    private var mode: ChromakeyMode = ChromakeyMode.PICKER
    /**
     * Latest preview frame for this target; picker taps are ignored until it arrives.
     */
    private var captureBitmap: Bitmap? = null

    /**
     * Holds every subscription made in onActivityCreated and is disposed in onDestroyView.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chromakey, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Saved state wins over the creation arguments; if neither holds a parameter the Empty
        // case is used.
        param = savedInstanceState?.run {
            getParcelable<ChromakeyParam>(KEY_PARAM)
        } ?: arguments?.run {
            getParcelable<ChromakeyParam>(KEY_PARAM)
        } ?: ChromakeyParam.Empty

        // currentPicker must be assigned here before any getChromakeyData call below, because
        // those calls go through it.
        when (param) {
            is ChromakeyParam.Pip -> {
                currentPicker = pipPickerCallbacks
                applyChange = pipApplier
                // Snapshot is taken before the blank-data case installs a new object, so a target
                // that had no data rolls back to null.
                originalData = currentPicker.getChromakeyData()?.copy()
                if (currentPicker.getChromakeyData() == null) {
                    // Gives the trim a fresh data object so the picker has something to write
                    // into.
                    param?.let(pipTrimResolver)?.source?.mediaPlayInfo?.chromakeyData = ChromakeyData()
                    autoApplyDefaults = true
                } else {
                    // Existing data that carries neither a key colour nor an effect is treated
                    // like missing data for defaults.
                    autoApplyDefaults = ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()
                            && ChromakeyUtils.hasEffect(currentPicker.getChromakeyData()).not()
                }
            }
            is ChromakeyParam.Sticker -> {
                currentPicker = decorationPickerCallbacks
                applyChange = decorationApplier
                originalData = currentPicker.getChromakeyData()?.copy()
                if (currentPicker.getChromakeyData() == null) {
                    param?.let(decorationTrimResolver)?.source?.chromakeyData = ChromakeyData()
                    autoApplyDefaults = true
                } else {
                    autoApplyDefaults = ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()
                            && ChromakeyUtils.hasEffect(currentPicker.getChromakeyData()).not()
                }
                // Only the sticker path clears the slider state here.
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).clearState()
            }
            is ChromakeyParam.Track -> {

            }
            else -> {
                // Unknown types keep the default PiP picker and a null applier, so edits reach no
                // trim.
                Log.e("ChromakeyFragment", "no such type")
            }
        }

        // Seeds the menu counts from stored values, e.g. intensity 0.45 gives 45; setSelectedState
        // gets true when there is no key colour, the same flag setMode uses.
        currentPicker.getChromakeyData()?.also { data ->

            requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                setCount((data.intensity * 100).toInt())
                setSelectedState(ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not())
            }

            requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                setCount((data.softness * ShadowMaxValue).toInt())
                setSelectedState(ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not())
            }
        }

        // Applies the initial mode, PICKER unless the field was changed earlier.
        setMode(mode)

        (requireView().findViewById<PipMaskInvertView>(ViewIds.resetLayout).apply {
            setupResetButton()
            if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()
                && ChromakeyUtils.hasEffect(currentPicker.getChromakeyData()).not()) {
                dimControls()
            } else {
                enableControls()
            }
        }).clicks()
            .filter {
                // Taps are ignored while the button reports it cannot be clicked; the throttle
                // below drops repeats within 100 ms.
                requireView().findViewById<PipMaskInvertView>(ViewIds.resetLayout).clickAvailable
            }
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                resetChromakey()
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }

        // Back: only the first tap is taken; submitted stays false so onDestroyView restores the
        // original data.
        requireView().findViewById<TitleBar>(ViewIds.title_bar).navigateClick
            .firstElement()
            .subscribe({
                submitted = false
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }
        // Submit: marks the edit as kept before popping, which onDestroyView reads to choose
        // between commit and rollback.
        requireView().findViewById<TitleBar>(ViewIds.title_bar).submitClick
            .firstElement()
            .subscribe({
                submitted = true
                fragmentManager?.popBackStack()
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }
        requireView().findViewById<TitleBar>(ViewIds.title_bar).setTitleText(
            getString(R.string.chromakey_picker_desc)
        )
        // A tap on the picker menu while already in picker mode is filtered out.
        requireView().findViewById<CircleMenuLayout>(ViewIds.pickerMenu).click
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter {
                mode != ChromakeyMode.PICKER
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setMode(ChromakeyMode.PICKER)
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }
        requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).click
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter {
                mode != ChromakeyMode.INTENSITY
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Intensity needs a key colour; without one the user gets a hint toast and the
                // mode does not change.
                if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()) {
                    showPickerToast()
                    return@subscribe
                }
                setMode(ChromakeyMode.INTENSITY)
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }
        requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).click
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter {
                mode != ChromakeyMode.SHADOW
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Same guard as intensity: softness cannot be edited before a colour is picked.
                if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()) {
                    showPickerToast()
                    return@subscribe
                }
                setMode(ChromakeyMode.SHADOW)
            }, {
                it.printStackTrace()
            }).also { it.addTo(disposables) }
        requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).run {
            setOnSeekBarChangeListener(object : TextBubbleSeekBar.ProgressListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Slider changes only matter in the two value modes and only once a key colour
                    // exists.
                    if (mode == ChromakeyMode.PICKER) {
                        return
                    }
                    if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()) {
                        return
                    }
                    val data = currentPicker.getChromakeyData() ?: return
                    when (mode) {
                        ChromakeyMode.INTENSITY -> {
                            requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).setCount(progress)
                            // Progress maps straight to intensity, e.g. 60 gives 0.6 and the
                            // maximum 200 gives 2.0.
                            data.intensity = progress.toFloat() / 100f
                            applyChromakey(data)
                        }
                        ChromakeyMode.SHADOW -> {
                            requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).setCount(progress)
                            // Progress 25 gives softness 0.25.
                            data.softness = progress.toFloat() / ShadowMaxValue.toFloat()
                            applyChromakey(data)
                        }
                        else -> Unit
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Touching the slider before a colour is picked only shows the hint.
                    if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()) {
                        showPickerToast()
                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // On release without a key colour the slider snaps back to 0; the value never
                    // reached the data because onProgressChanged returned early.
                    if (ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()) {
                        requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider)?.setProgress(0)
                    }
                }
            })
        }

        // Sizes the picker layout to the player bounds plus the left and top offsets on both
        // sides, e.g. left 20 and width 300 give 340.
        mediaViewModel.playerHost?.bounds?.let { bounds ->
            requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).apply {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.width = bounds.left * 2 + bounds.width()
                    it.height = bounds.top * 2 + bounds.height()
                }
            }
        }

        // Must follow the type switch so the layout gets the behaviour for this target.
        requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).setup(currentPicker)

        mediaViewModel.playerHost?.provider?.apply {
            getHolderSubject()
                .filter {
                    // Only captures tagged with this fragment's parameter are kept, so frames for
                    // other targets are ignored.
                    it.param != null && it.param == param
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Subscribing before setParam and the refresh below lets the capture produced
                    // by that refresh reach this field.
                    captureBitmap = it.bitmap
                }, {
                    it.printStackTrace()
                }).also { it.addTo(disposables) }
            // The capture is taken on the next draw of the preview.
            param?.let { setParam(it) }
            // Triggers a preview redraw.
            mediaViewModel.requestRefresh.onNext(Unit)
        }
    }

    /**
     * Disposes subscriptions first, then either commits the edit or restores the snapshot.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.dispose()
        if (submitted) {
            // Only PiP and sticker targets have a follow-up stack label; other types fall back to
            // clearing the edit state.
            val nextLabel = when (param) {
                is ChromakeyParam.Pip -> {
                    EditorLabel.PipLabel.ChromakeyPickerPipLabel
                }
                is ChromakeyParam.Sticker -> {
                    EditorLabel.StickerLabel.ChromakeyPickerLabel
                }
                else -> {
                    null
                }
            }
            when {
                nextLabel != null -> {
                    mediaViewModel.onStackChanged(nextLabel)
                }
                else -> {
                    mediaViewModel.clearEditState(false)
                }
            }
            // On commit the buffered analytics events are sent; on rollback they are cleared
            // instead.
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
        } else {
            // Rollback writes originalData back through the same applier, then calls
            // applyTimeRange without autoplay.
            param?.let { param ->
                applyChange?.invoke(
                    param,
                    originalData
                )
                mediaViewModel.applyTimeRange(
                    -1,
                    1L,
                    autoPlay = false
                )
            }
            mediaViewModel.clearEditState(false)
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
        }
        // Drops the snapshot so a later view cannot reuse it.
        originalData = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key read first in onActivityCreated.
        outState.putParcelable(KEY_PARAM, param)
    }

    /**
     * Resets the data in place and re-arms autoApplyDefaults so the next pick restores default
     * values. Menus go to zero, the slider is zeroed only in the two modes where it is visible,
     * the picker redraws, and the change is applied before returning to picker mode and logging
     * the reset.
     */
    private fun resetChromakey() {
        val data = currentPicker.getChromakeyData()
        data?.reset()
        autoApplyDefaults = true
        requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
            setCount(0)
            setSelectedState(true)
        }
        requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
            setCount(0)
            setSelectedState(true)
        }
        when (mode) {
            ChromakeyMode.INTENSITY -> {
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).setProgress(0)
            }
            ChromakeyMode.SHADOW -> {
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).setProgress(0)
            }
            else -> Unit
        }
        requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).postRefresh()
        applyChromakey(currentPicker.getChromakeyData())
        setMode(ChromakeyMode.PICKER)
        sendSelectEvent(currentPicker.getChromakeyData())
    }

    /**
     * Shared write path: stores the data through the applier, redraws the preview, updates the
     * reset button and logs; nothing happens without a parameter.
     */
    private fun applyChromakey(data: ChromakeyData?) {
        val currentParam = param ?: return
        applyChange?.also {
            it.invoke(currentParam, data)
        }
        // Re-seeks to the current frame so the preview shows the new key at the same position.
        mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
        // The reset button is active whenever there is a key colour or an effect to clear.
        if (ChromakeyUtils.hasEffect(data) || ChromakeyUtils.hasColorKey(data)) {
            requireView().findViewById<PipMaskInvertView>(ViewIds.resetLayout).enableControls()
        } else {
            requireView().findViewById<PipMaskInvertView>(ViewIds.resetLayout).dimControls()
        }
        sendChromakeyEvent(data)
    }

    /**
     * Looks the trim up by id and casts it; a wrong parameter type, a missing trim or a trim of
     * another kind all give null.
     */
    private val pipTrimResolver: (ChromakeyParam) -> PipTrim? = { param ->
        when (param) {
            is ChromakeyParam.Pip -> mediaViewModel.findTrimById(param.trimId) as? PipTrim
            else -> null
        }
    }
    /**
     * Same lookup as for PiP but for sticker trims.
     */
    private val decorationTrimResolver: (ChromakeyParam) -> DecorationTrim? = { param ->
        when (param) {
            is ChromakeyParam.Sticker -> mediaViewModel.findTrimById(param.trimId) as? DecorationTrim
            else -> null
        }
    }
    /**
     * Resolves a track target by its media hash.
     */
    private val trackResolver: (ChromakeyParam) -> MediaPlayInfo? = { param ->
        when (param) {
            is ChromakeyParam.Track -> mediaViewModel.findMediaPlayInfo(param.mediaHash)
            else -> null
        }
    }
    /**
     * Assigns the data, possibly null, to the PiP trim's media info and pushes the trim back to
     * the view model; a missing trim is a no-op.
     */
    private val pipApplier: (ChromakeyParam, ChromakeyData?) -> Unit = { param, data ->
        when (param) {
            is ChromakeyParam.Pip -> {
                // search the trims of every layer for the PiP trim with this id
                mediaViewModel.getTrims()
                    .filterIsInstance<PipTrim>()
                    .firstOrNull { it.id == param.trimId }
                    ?.let {
                        it.source?.mediaPlayInfo?.chromakeyData = data
                        mediaViewModel.updateTrim(it)
                    }
            }
            else -> Unit
        }
    }
    /**
     * Sticker counterpart: the data lives directly on the trim source.
     */
    private val decorationApplier: (ChromakeyParam, ChromakeyData?) -> Unit = { param, data ->
        when (param) {
            is ChromakeyParam.Sticker -> {
                // search the trims of every layer for the sticker trim with this id
                mediaViewModel.getTrims()
                    .filterIsInstance<DecorationTrim>()
                    .firstOrNull { it.id == param.trimId }
                    ?.let {
                        it.source?.chromakeyData = data
                        mediaViewModel.updateTrim(it)
                    }
            }
            else -> Unit
        }
    }
    /**
     * Track counterpart: writes onto the media info found by hash and pushes it back.
     */
    private val trackApplier: (ChromakeyParam, ChromakeyData?) -> Unit = { param, data ->
        when (param) {
            is ChromakeyParam.Track -> mediaViewModel.findMediaPlayInfo(param.mediaHash)?.let {
                it.chromakeyData = data
                mediaViewModel.updateMediaPlayInfo(it)
            }
            else -> Unit
        }
    }

    /**
     * Picker behaviour for PiP clips: the data sits on the clip's media info and colour samples
     * respect the clip's crop.
     */
    private val pipPickerCallbacks: ChromakeyPicker = object : ChromakeyPicker {
        private val pipTrimTransform: PipTrimTransform = PipTrimTransform()
        // Reused on every pick to hold the cropped region of the captured frame.
        private val pipBounds: Rect = Rect()

        override fun getChromakeyData(): ChromakeyData? {
            return param
                ?.let(pipTrimResolver)
                ?.source
                ?.mediaPlayInfo
                ?.chromakeyData
        }

        // Builds the PiP matrix for the current bounds size and turns it into a view position; a
        // missing trim or bounds yields ZERO.
        override fun getTransform(): ViewTransform.ViewPosition {
            val trim = param?.let(pipTrimResolver) ?: return ViewTransform.ViewPosition.ZERO
            val boundsRect = getBounds() ?: return ViewTransform.ViewPosition.ZERO
            val frameSize = boundsRect.let {
                SizeCompat(it.width(), it.height())
            }
            val matrix = pipTrimTransform.computePipMatrix(
                data = trim,
                surfaceSize = frameSize,
                useBaseScale = false
            )
            // The displayed rotation is the sum of the base and PiP user rotations.
            val rotation = trim.source.transform.userRotationF + trim.source.pipTransform.userRotationF
            return pipTrimTransform.calculatePosition(
                rotation,
                RectF(0f, 0f, boundsRect.width().toFloat(), boundsRect.height().toFloat()),
                matrix
            )
        }

        override fun getBounds(): Rect? {
            return mediaViewModel.pipRect
        }

        // Turns the picker's normalized position into a pixel of the captured frame inside the
        // crop. Example: frame width 1000, crop left 0.1 and right 0.2 give bounds 100 to 800;
        // translateX 0 gives 100 + 700 × 0.5 = 450.
        override fun setChromakeyData(data: ChromakeyData?) {
            data ?: return
            val frame = captureBitmap ?: return
            val crop = param
                ?.let(pipTrimResolver)
                ?.source
                ?.pipTransform
                ?.cropNormalizedRectF

            // Without a crop the whole frame is sampled; crop right and bottom are insets from the
            // far edges.
            if (crop == null) {
                pipBounds.set(0, 0, frame.width, frame.height)
            } else {
                pipBounds.set(
                    (frame.width * crop.left).toInt(),
                    (frame.height * crop.top).toInt(),
                    frame.width - (frame.width * crop.right).toInt(),
                    frame.height - (frame.height * crop.bottom).toInt()
                )
            }

            // translateX runs from -1 to 1; the clamp keeps translateX 1 from indexing one past
            // the last column.
            val pixelX = (pipBounds.left + (pipBounds.width() * ((data.translateX + 1) / 2f)).toInt())
                .coerceAtMost(frame.width - 1)
            val pixelY = (pipBounds.top + (pipBounds.height() * ((data.translateY + 1) / 2f)).toInt())
                .coerceAtMost(frame.height - 1)
            val sampledColor = frame.getPixel(pixelX, pixelY)

            // A fully transparent sample sets a transparent key colour instead of keying.
            if (Color.alpha(sampledColor) > 0) {
                data.color = sampledColor
                // First real pick on a blank target fills in defaults and updates both menus to
                // match.
                if (autoApplyDefaults) {
                    autoApplyDefaults = false
                    data.intensity = DefaultIntensity
                    data.softness = DefaultSoftness
                    requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                        setCount((data.intensity * 100).toInt())
                        setSelectedState(false)
                    }
                    requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                        setCount((data.softness * ShadowMaxValue).toInt())
                        setSelectedState(false)
                    }
                }
            } else {
                data.color = Color.TRANSPARENT
            }

            // Redraws the picker before applying so the marker and preview stay in step.
            requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout)
                .postRefresh()
            applyChromakey(data)
        }
    }

    /**
     * Picker behaviour for stickers: the data sits on the trim source and the whole captured frame
     * is sampled.
     */
    private val decorationPickerCallbacks: ChromakeyPicker = object : ChromakeyPicker {
        override fun getChromakeyData(): ChromakeyData? {
            return param
                ?.let(decorationTrimResolver)
                ?.source
                ?.chromakeyData
        }

        // Places the picker over the sticker: translation is the centre offset from 0.5 times the
        // bounds, e.g. width 1000 and centre 0.75 give 250. Scale is object size minus padding on
        // both sides times the absolute scale over bounds, e.g. (600 − 100) × 1.5 / 1000 = 0.75.
        override fun getTransform(): ViewTransform.ViewPosition {
            val trim = param?.let(decorationTrimResolver) ?: return ViewTransform.ViewPosition.ZERO
            // Without a background sticker item there is no padding to subtract, so ZERO is
            // returned.
            val backgroundItem = (trim.source.decorationItem as? DecorationImageItem)
                ?.stickerItems
                ?.find { it.isBackgroundItem() } ?: return ViewTransform.ViewPosition.ZERO
            val boundsRect = getBounds() ?: return ViewTransform.ViewPosition.ZERO
            val displayObject: GLDisplayObject = trim.source.displayObject
            return ViewTransform.ViewPosition(
                width = boundsRect.width(),
                height = boundsRect.height(),
                translateX = boundsRect.width() * ((displayObject.normalizedCenterX) - .5f),
                translateY = boundsRect.height() * ((displayObject.normalizedCenterY) - .5f),
                scaleX = (((displayObject.objectWidth - backgroundItem.decorationHelper.containerPadding * 2) * (Math.signum(displayObject.scaleX) * displayObject.scaleX) / boundsRect.width())),
                scaleY = (((displayObject.objectHeight - backgroundItem.decorationHelper.containerPadding * 2) * (Math.signum(displayObject.scaleY) * displayObject.scaleY) / boundsRect.height())),
                rotation = displayObject.rotation
            )
        }

        override fun getBounds(): Rect? {
            return mediaViewModel.pipRect
        }

        // Samples the full frame: translateX -1 maps to column 0 and 1 maps to width, clamped to
        // width − 1.
        override fun setChromakeyData(data: ChromakeyData?) {
            data ?: return
            val frame = captureBitmap ?: return
            // map the normalized picker position (-1..1) onto the captured frame
            val sampledColor = frame.getPixel(
                ((frame.width) * ((data.translateX + 1) / 2f)).toInt().coerceAtMost(frame.width - 1),
                (frame.height * ((data.translateY + 1) / 2f)).toInt().coerceAtMost(frame.height - 1)
            )

            // Same transparent-sample rule and default handling as the PiP picker.
            if (Color.alpha(sampledColor) > 0) {
                data.color = sampledColor
                if (autoApplyDefaults) {
                    autoApplyDefaults = false
                    data.intensity = DefaultIntensity
                    data.softness = DefaultSoftness
                    requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                        setCount((data.intensity * 100).toInt())
                        setSelectedState(false)
                    }
                    requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                        setCount((data.softness * ShadowMaxValue).toInt())
                        setSelectedState(false)
                    }
                }
            } else {
                data.color = Color.TRANSPARENT
            }

            requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout)
                .postRefresh()
            applyChromakey(data)
        }
    }

    /**
     * Must stay below the picker objects because property initializers run in declaration order;
     * it is replaced per target type in onActivityCreated.
     */
    private var currentPicker: ChromakeyPicker = pipPickerCallbacks

    /**
     * Logs the target's reset action; skipped without a parameter or data.
     */
    private fun sendSelectEvent(data: ChromakeyData?) {
        val event = param ?: return
        data ?: return

        when {
            event is ChromakeyParam.Pip -> {
                analyticsExecutor.logEvent(
                    eventType = event.resetAction
                )
            }
            event is ChromakeyParam.Sticker -> {
                analyticsExecutor.logEvent(
                    eventType = event.resetAction
                )
            }
            else -> Unit
        }
    }

    /**
     * Logs one event per applied change: disabled data clears the buffered events, otherwise the
     * apply action is logged with the trim id as count and a text summary of the values.
     */
    private fun sendChromakeyEvent(data: ChromakeyData?) {
        param ?: return
        data ?: return

        when {
            ChromakeyUtils.isChromakeyDisabled(data) -> analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            else -> {
                val event = param ?: return
                val (eventName, count) = when {
                    event is ChromakeyParam.Pip -> {
                        event.applyAction to event.trimId
                    }
                    event is ChromakeyParam.Sticker -> {
                        event.applyAction to event.trimId
                    }
                    else -> return
                }
                // The mask drops alpha and the format pads to six hex digits, e.g. 0xFF00FF00 with
                // intensity 0.3 and softness 0.1 gives color(#00FF00),intensity(30),softness(10).
                val colorValue = ("#%06X".format(0xFFFFFF and data.color))
                val intensityValue = (data.intensity * 100).toInt()
                val shadowValue = (data.softness * ShadowMaxValue).toInt()
                val extra = "color($colorValue),intensity($intensityValue),softness($shadowValue)"
                analyticsExecutor.logEvent(
                    eventType = eventName,
                    param = AnalyticsParam(
                        count = count,
                        custom = extra
                    )
                )
            }
        }
    }

    /**
     * Hint shown when a value control is used before a colour is picked; placed at the top,
     * centred, with 50 dp offsets.
     */
    private fun showPickerToast() {
        val content = getString(R.string.chromakey_picker_toast_desc)
        val requestWidth = DensityUtils.dpToPxInt(50f)
        val requestHeight = DensityUtils.dpToPxInt(50f)
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                desc = content,
                type = ToastDisplay.DisplayType.TOP,
                background = Color.parseColor("#222222"),
                x = requestWidth,
                y = requestHeight,
                alignCenter = true
            )
        )
    }

    /**
     * Stores the mode, then gives the active menu resetState and the other two menus the no-key
     * flag, and shows either the picker layout or the slider.
     */
    private fun setMode(newMode: ChromakeyMode) {
        mode = newMode
        val isPickerEnabled = ChromakeyUtils.hasColorKey(currentPicker.getChromakeyData()).not()
        when (mode) {
            ChromakeyMode.PICKER -> {
                requireView().findViewById<CircleMenuLayout>(ViewIds.pickerMenu).apply {
                    resetState()
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).apply {
                    setInvisible()
                }
                requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).apply {
                    show()
                }
            }
            ChromakeyMode.INTENSITY -> {
                requireView().findViewById<CircleMenuLayout>(ViewIds.pickerMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                    resetState()
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                // The slider shows the stored intensity on the 0 to 200 scale, e.g. 0.3 gives 30;
                // no data gives 0.
                val currentValue: Int = currentPicker.getChromakeyData()?.run {
                    (intensity * 100).toInt()
                } ?: 0
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).apply {
                    setMax(IntensityMaxValue)
                    setProgress(currentValue)
                    show()
                }
                requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).apply {
                    setInvisible()
                }
            }
            ChromakeyMode.SHADOW -> {
                requireView().findViewById<CircleMenuLayout>(ViewIds.pickerMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.intensityMenu).apply {
                    setSelectedState(isPickerEnabled)
                }
                requireView().findViewById<CircleMenuLayout>(ViewIds.softnessMenu).apply {
                    resetState()
                }
                // Softness 0.1 becomes progress 10 of 100; no data gives 0.
                val currentValue: Int = currentPicker.getChromakeyData()?.run {
                    (softness * ShadowMaxValue).toInt()
                } ?: 0
                requireView().findViewById<TextBubbleSeekBar>(ViewIds.slider).apply {
                    setMax(ShadowMaxValue)
                    setProgress(currentValue)
                    show()
                }
                requireView().findViewById<ChromakeyPickerLayout>(ViewIds.pickerLayout).apply {
                    setInvisible()
                }
            }
        }
    }
}
