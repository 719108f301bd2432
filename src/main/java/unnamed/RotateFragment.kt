/*
 * Runs the canvas rotate menu of the editor. Each rotate, flip and reset button feeds a click
 * stream that finds the selected media through strategyIndex, changes its rotation or flip through
 * the view model, selects it, logs an analytics event, releases the players and highlights it in
 * the outline layout. An adapter object passes outline drag, scale and crop edits back to the view
 * model and copies each edited transform onto the cached DecoderTrim of the focused media. Every
 * subscription goes into one CompositeDisposable, which is cleared in onDestroyView; there the
 * submitted flag decides between saving the project and clearing playback.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.DecoderTrim
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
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
import com.quavetia.stuckyi.presentation.viewmodel.setUserRotation
import com.quavetia.stuckyi.presentation.viewmodel.applyFlipTransform
import com.quavetia.stuckyi.presentation.viewmodel.isEditorReady
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.presentation.viewmodel.stopBridge
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.ranges.coerceIn
import com.quavetia.stuckyi.presentation.viewmodel.findDecoderTrimFor

/**
 * Built through newInstance and closed through either the title bar buttons or back press. All
 * three exits pop the back stack, and onDestroyView then does the commit or discard work.
 */
class RotateFragment : DaggerFragment(), BackPressHandler {

    /**
     * Pops the fragment manager's back stack and always returns false. It does not touch
     * submitted, so unless submit was clicked earlier, onDestroyView takes the discard branch.
     */
    override fun onBackPressed(): Boolean {
        fragmentManager?.popBackStack()
        return false
    }

    /**
     * Set in onCreateView and nulled at the very end of onDestroyView. The binding getter throws
     * outside that window, which is why deferred callbacks such as posts and stream steps read
     * _binding with safe calls instead.
     */
    private var _binding: CanvasRotateBinding? = null
    private val binding: CanvasRotateBinding
        get() = _binding!!

    @Inject
    lateinit var mediaViewModel: EditorViewModel2

    @Inject
    lateinit var viewModel: UndoRedoViewModel

    /**
     * Disposed both when apply-to-all is selected and in onDestroyView.
     */
    private var lastDisposable: Disposable? = null

    /**
     * Holds every stream this fragment subscribes to. It is cleared, not disposed, in
     * onDestroyView, so the same container can still accept subscriptions if the view is created
     * again.
     */
    private var disposables = CompositeDisposable()
    /**
     * Written by the submit click (true) and the navigate click (false), and read only in
     * onDestroyView to choose between saving and discarding.
     */
    private var submitted = false

    /**
     * Handed to the first-selection tooltip as both its click and dismiss handler. onDestroyView
     * sets this to null, so a tooltip built after that gets null handlers, while one already built
     * keeps the lambda it was given.
     */
    private var onHideCallback: (() -> Unit)? = {
        mediaViewModel.stopBridge()
    }

    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var displayHelper: DimensionConverter

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle; nothing in this fragment reads an
         * argument.
         */
        fun newInstance() = RotateFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Runs after onCreateView, so binding is non-null throughout. Focus tracking, snap guides and
     * the outline layout are set up, and the menu phase is set, before any button stream exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeCurrentMediaInfo()
        setupMagneticGuides(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)
        setupOutlineLayout()
        // Marks the editor as being in the canvas rotate menu; onDestroyView resets the menu type
        // to NONE.
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.CANVAS_ROTATE)

        // Apply-to-all: 0.80f is passed to setSelectListener as given. The analytics event is
        // logged only after collectMediaInfoHashes succeeds, and only when a current media exists.
        // The toast, the bridge stop and the dispose run on every selection, even with nothing
        // selected.
        binding.allApplyView.setSelectListener(0.80f) {
            mediaViewModel.currentPlayInfo?.let { trim ->
                mediaViewModel.collectMediaInfoHashes(trim).doOnSuccess {
                    // Tags the event "main" when hosted by EditorSingleMenuFragment and "edit"
                    // otherwise; applyRotateAction uses the same rule.
                    val mode = if(parentFragment is EditorSingleMenuFragment) "main" else "edit"

                    analyticsExecutor.logEvent(
                        EventTracker.EventType.ROTATE_APPLY_ALL,
                        AnalyticsParam(
                            mediaPlayInfo = trim,
                            menuId = EditorMenuType.CANVAS_ROTATE.id,
                            type = mode
                        )
                    )
                }.subscribe({}, { it.printStackTrace() }).addTo(disposables)
            }

            // Center toast shown for 1500 ms confirming the apply-to-all action.
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    true,
                    type = ToastDisplay.DisplayType.CENTER,
                    desc = getString(R.string.apply_to_all_toast_desc),
                    displayMills = 1500
                )
            )
            mediaViewModel.stopBridge()
            lastDisposable?.dispose()
        }

        // Reset-to-origin stream. throttleFirst keeps the first click and drops any further click
        // within 100 ms. The filter drops clicks while nothing is selected, and flatMapMaybe turns
        // a missing MediaPlayInfo into an empty result, which skips every later step. Playback is
        // locked before any change, then the transform is changed, the item selected, the event
        // logged, the players released and the outline highlight updated, in that order.
        binding.originLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // The lambda ignores the current angle and returns 0, so rotation resets to 0
                    // whatever it was before.
                    mediaViewModel.setUserRotation(
                        { 0F },
                        it
                    )
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext { mediaViewModel.applyFlipTransform({ 0 }, it) }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, {

            })
            .addTo(disposables)

        // Same pipeline as the reset stream, with a rotation step of +15 degrees.
        binding.rotate5NextLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // Adds 15 to the current angle; for example, 30 becomes 45. The shown lambda
                    // applies no wrap or clamp.
                    mediaViewModel.setUserRotation(
                        { current: Float -> current + 15f },
                        it
                    )
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // Same pipeline as the reset stream, with a rotation step of -15 degrees.
        binding.rotate5PrevLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // Subtracts 15 from the current angle; for example, 0 becomes -15, because the
                    // lambda itself does not wrap the value.
                    mediaViewModel.setUserRotation(
                        { current: Float -> current - 15f },
                        it
                    )
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // Same pipeline as the reset stream, with a rotation step of +90 degrees.
        binding.rotateNextLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // Adds 90 to the current angle; for example, 15 becomes 105.
                    mediaViewModel.setUserRotation(
                        { current: Float -> current + 90f },
                        it
                    )
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // Same pipeline as the reset stream, with a rotation step of -90 degrees.
        binding.rotatePrevLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // Subtracts 90 from the current angle; for example, 90 becomes 0.
                    mediaViewModel.setUserRotation(
                        { current: Float -> current - 90f },
                        it
                    )
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // Same pipeline as the reset stream, but it changes the flip value instead of the
        // rotation.
        binding.flipHorizontalLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    // FlipCheck.flipHorizontal maps the current Int flip value to the new one.
                    mediaViewModel.applyFlipTransform({ flip: Int -> FlipCheck.flipHorizontal(flip) }, it)
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // Same pipeline as the horizontal flip, using FlipCheck.flipVertical instead.
        binding.flipVerticalLayout.clicks()
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .filter { mediaViewModel.strategyIndex != null }
            .map { mediaViewModel.strategyIndex!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { if (mediaViewModel.isPlayerReady()) mediaViewModel.setPlaybackLocked() }
            .flatMapMaybe { mediaIndex ->
                mediaViewModel.findMediaPlayInfo(mediaIndex)?.let {
                    mediaViewModel.applyFlipTransform({ flip: Int -> FlipCheck.flipVertical(flip) }, it)
                    Maybe.just(it)
                } ?: Maybe.empty<MediaPlayInfo>()
            }
            .doOnNext {
                mediaViewModel.setInfoSelected(it)
            }
            .doOnNext { applyRotateAction(it) }
            .doOnNext { mediaViewModel.releasePlayer() }
            .doOnNext { mediaViewModel.releaseMediaPlayer(it.hash) }
            .doOnNext {
                _binding?.outlineLayout?.selectById(it.hash)
            }
            .subscribe({

            }, { it.printStackTrace() })
            .addTo(disposables)

        // take(1) handles only the first submit click and then completes. Marking submitted before
        // popping ensures onDestroyView sees true and saves the project.
        binding.titleBar.submitClick
            .take(1)
            .subscribe({
                submitted = true
                fragmentManager?.popBackStack()
                // Pops the child manager as well as this fragment's own back stack.
                childFragmentManager.popBackStack()
            }, {

            }).addTo(disposables)

        // The navigate button is handled once, like submit. It leaves submitted false, so
        // onDestroyView discards the changes and clears playback.
        binding.titleBar.navigateClick
            .take(1)
            .subscribe({
                submitted = false
                fragmentManager?.popBackStack()
                childFragmentManager.popBackStack()
            }, {

            }).addTo(disposables)


        // A local flag captured by the lambda below, so the tooltip appears at most once each time
        // onActivityCreated runs.
        var firstMediaClicked = true
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Hashes that arrive while nothing is selected neither move the outline highlight
                // nor use up the one-time tooltip.
                if (mediaViewModel.strategyIndex == null) return@doOnNext
                _binding?.outlineLayout?.selectById(it)

                // 처음 한 번만 '모두 적용' 툴팁을 버튼 위에 띄운다
                if (firstMediaClicked && mediaViewModel.isEditorReady()) {
                    firstMediaClicked = false
                    // Posting waits until the view has been laid out, so getLocationInWindow
                    // returns real coordinates. _binding is read again inside the post because the
                    // view may be destroyed before the post runs.
                    _binding?.allApplyView?.post {
                        _binding?.allApplyView?.let { allApplyView ->
                            val location = IntArray(2)
                            allApplyView.getLocationInWindow(location)
                            // location[1] is the button's top edge in window coordinates. It is
                            // raised by 3 dp before being used as the bubble's y, while x is a
                            // fixed 12 dp.
                            location[1] -= displayHelper.dpToPx(3f)
                            mediaViewModel.toastSubject.onNext(
                                ToastDisplay(
                                    true,
                                    type = ToastDisplay.DisplayType.BUBBLE,
                                    desc = getString(R.string.apply_to_all_tooltip_desc),
                                    x = displayHelper.dpToPx(12f),
                                    y = location[1],
                                    displayMills = 1500,
                                    bottomArrowPosition = ToastDisplay.BottomArrowPosition.LEFT,
                                    arrowPadding = displayHelper.dpToPx(15f),
                                    onClickListener = onHideCallback,
                                    onDismiss = onHideCallback,
                                    clearOnTouchOutside = true,
                                    isFadeOut = false
                                )
                            )
                        }
                    }
                }
            }
            .subscribe()
            .addTo(disposables)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching; the container only supplies layout params.
        _binding = CanvasRotateBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. Playback is locked and the commit or discard is chosen while the view
     * model still holds the edits. Streams are cleared before super and before _binding is nulled,
     * so no pending step runs against a destroyed view.
     */
    override fun onDestroyView() {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        // Submit keeps the buffered analytics events, pushes a rotate entry on the undo stack and
        // saves the project in the background. Any other exit drops the buffered events and
        // force-clears playback.
        if (submitted) {
            analyticsExecutor.logEvent(EventTracker.EventType.SEND_ALL_KEEP_EVENTS)
            mediaViewModel.onStackChanged(EditorLabel.ToolButtonLabel.RotateButtonLabel)
            mediaViewModel.saveProjectTrimAsync()
        } else {
            analyticsExecutor.logEvent(EventTracker.EventType.CLEAR_KEEP_EVENTS)
            mediaViewModel.clearPlayback(force = true)
        }
        onHideCallback = null
        mediaViewModel.setPhase(ProjectPhase.EDITOR, EditorMenuType.NONE)
        lastDisposable?.dispose()
        disposables.clear()
        super.onDestroyView()
        _binding = null

    }

    /**
     * DecoderTrim of the focused media, refreshed by setFocusedMedia. onItemEdited writes outline
     * edits into its source transform.
     */
    private var currentTrim: DecoderTrim? = null

    /**
     * Last media given focus; its hash lets observeCurrentMediaInfo ignore repeated emissions for
     * the same item.
     */
    private var focusedMediaInfo: MediaPlayInfo? = null
    /**
     * Copied from the transform scale of the media each time focus moves to a new item.
     */
    private var scale: Float = 0f
    private var transformReady: Boolean = false

    /**
     * Shows the hit guide once, then on each current-media emission that has a play info and a
     * hash different from the focused one, does four things. It passes both original and preview
     * sizes to calculateViewXY, records the scale, moves focus, and hides both guide lines.
     * Emissions with no current play info are filtered out before the non-null map.
     */
    private fun observeCurrentMediaInfo() {
        binding.hitGuideView.show()
        mediaViewModel.currentMediaHash
            .observeOn(AndroidSchedulers.mainThread())
            .filter { mediaViewModel.currentPlayInfo != null }
            .share()
            .map { mediaViewModel.currentPlayInfo!! }
            .doOnNext { info: MediaPlayInfo ->
                if (focusedMediaInfo?.hash == info.hash) return@doOnNext
                info.calculateViewXY(mediaViewModel.originalSize, mediaViewModel.previewSize)
                scale = info.transform.scale
                transformReady = true
                setFocusedMedia(info)
                binding.hitGuideView.setHorizontalVisible(false)
                binding.hitGuideView.setVerticalVisible(false)
            }
            .subscribe({}, { it.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * currentTrim is cleared first, so passing null or failing a lookup never leaves the previous
     * media's trim in place to be changed by later edits.
     */
    private fun setFocusedMedia(mediaInfo: MediaPlayInfo?) {
        currentTrim = null
        if (mediaInfo != null) {
            val decoderTrim = mediaViewModel.findDecoderTrimFor(mediaInfo)

            currentTrim = decoderTrim
        }
        focusedMediaInfo = mediaInfo
    }

    /**
     * Only logs ROTATE_APPLY with the same main/edit tag. The transform itself was already changed
     * earlier in the click pipeline.
     */
    private fun applyRotateAction(mediaInfo: MediaPlayInfo) {
        val mode = if(parentFragment is EditorSingleMenuFragment) "main" else "edit"
        val menuType = EditorMenuType.CANVAS_ROTATE.id
        analyticsExecutor.logEvent(
            EventTracker.EventType.ROTATE_APPLY,
            AnalyticsParam(
                mediaPlayInfo = mediaInfo,
                menuId = menuType,
                type = mode
            )
        )
    }
    /**
     * Created when the fragment is constructed, but it reads mediaViewModel only when one of its
     * methods is called, so the lateinit field is injected by then.
     */
    private val outlineAdapter = object : MediaOutlineLayout.EditAdapter {
        override fun getCurrentItem(): MediaPlayInfo? = mediaViewModel.currentPlayInfo

        override fun getItemAt(itemId: Int): MediaPlayInfo? = mediaViewModel.findMediaPlayInfo(itemId)

        override fun getCurrentMenu(): EditorMenuType? = mediaViewModel.editorMenuType

        // Re-emits the current frame counter value on seekSubject.
        override fun invalidateEditor() {
            mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
        }

        // Called while an item is being edited. For each of CROP, ROTATEANDSCALE and TRANSFORM it
        // writes a guide text and shows the popup at full alpha; the popup fades out again in
        // notifyItemChanged. Normalized values are multiplied by 100 and truncated with toInt. For
        // example, a crop left of 0.256 shows 25, a scale of 1.5 shows 150%, and a rotation of
        // -45.7 shows -45.
        override fun onItemEdited(
            menu: MediaOutlineLayout.EditAction,
            mutableInfo: MediaPlayInfo
        ) {
            when(menu){
                // The crop edges are listed as left, right, top, bottom, not in the usual left,
                // top, right, bottom order.
                MediaOutlineLayout.EditAction.CROP -> {
                    binding.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        "${StuckyiApplication.appContext.getString(R.string.edit_guide_crop_desc)} " +
                                "(${(mutableInfo.transform.cropNormalizedRectF.left * 100).toInt()}, " +
                                "${(mutableInfo.transform.cropNormalizedRectF.right * 100).toInt()}, " +
                                "${(mutableInfo.transform.cropNormalizedRectF.top * 100).toInt()}, " +
                                "${(mutableInfo.transform.cropNormalizedRectF.bottom * 100).toInt()})"
                }
                MediaOutlineLayout.EditAction.ROTATEANDSCALE ->{
                    binding.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        "${StuckyiApplication.appContext.getString(R.string.scale_btn)} " +
                                "(${(mutableInfo.transform.scale * 100).toInt()}%), " +
                                "${StuckyiApplication.appContext.getString(R.string.rotate_btn)} " +
                                "(${mutableInfo.transform.userRotationF.toInt()}º)"
                }
                // Shows translateX and translateY scaled by 100; for example, 0.333 shows 33.
                MediaOutlineLayout.EditAction.TRANSFORM -> {
                    binding.editGuidePopUpLayout.findViewById<TextView>(ViewIds.edit_guide_text).text =
                        "${StuckyiApplication.appContext.getString(R.string.edit_guide_position_desc)} " +
                                "(${(mutableInfo.transform.translateX * 100).toInt()}, " +
                                "${(mutableInfo.transform.translateY * 100).toInt()})"
                }
                else -> {}
            }
            // Alpha is reset to 1 because an earlier fadeOut may have left the popup transparent.
            binding.editGuidePopUpLayout.show()
            binding.editGuidePopUpLayout.alpha = 1f


            // 현재 저장해둔 데이터 교체
            currentTrim?.let { trim ->
                val originalTransform = trim.source.transform
                // Copies each transform field onto the trim's source on every edit event. With no
                // focused trim, the edit is not stored here.
                originalTransform.scale = mutableInfo.transform.scale
                originalTransform.viewTranslateX = mutableInfo.transform.viewTranslateX
                originalTransform.viewTranslateY = mutableInfo.transform.viewTranslateY
                originalTransform.translateX = mutableInfo.transform.translateX
                originalTransform.translateY = mutableInfo.transform.translateY
                originalTransform.userRotationF = mutableInfo.transform.userRotationF
                originalTransform.cropNormalizedRectF = mutableInfo.transform.cropNormalizedRectF
            }
        }

        // Called when an edit finishes. It logs CROP or TRANSFORM, selects the item with the extra
        // true flag, refocuses it so currentTrim matches, releases its media player and fades out
        // the guide popup.
        override fun notifyItemChanged(mediaInfo: MediaPlayInfo, isCrop: Boolean) {
            if (isCrop) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.CROP,
                    AnalyticsParam(mediaPlayInfo = mediaInfo)
                )
            } else {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.TRANSFORM,
                    AnalyticsParam(mediaPlayInfo = mediaInfo)
                )
            }
            mediaViewModel.setInfoSelected(mediaInfo, true)
            setFocusedMedia(mediaInfo)
            mediaViewModel.releaseMediaPlayer(mediaInfo.hash)

            binding.editGuidePopUpLayout.fadeOut().subscribe().addTo(disposables)
        }
    }

    /**
     * The outline starts at the project's original size. If playerHost exists, each later surface
     * rect resizes the outline; if it is null, no update ever arrives.
     */
    private fun setupOutlineLayout() {
        val outline = binding.outlineLayout
        outline.adapter = outlineAdapter
        outline.setSurfaceSize(mediaViewModel.originalSize.width, mediaViewModel.originalSize.height)

        mediaViewModel.playerHost?.surfaceRectChanged
            ?.filter { binding.outlineLayout != null }
            ?.subscribe({ newRect ->
                applySurfaceRect(newRect)
            }, Throwable::printStackTrace)
            ?.addTo(disposables)
    }

    /** Surface 크기를 outline 레이아웃 크기에 반영(모서리 여유분 유지) */
    private fun applySurfaceRect(rect: Rect) {
        val outline = binding.outlineLayout

        // The rect's left and top insets are mirrored on the far sides so the outline stays
        // centered around the surface. For example, left 20, top 40 and a 1000 by 560 rect give a
        // 1040 by 640 layout.
        val lp = (outline.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = rect.left * 2 + rect.width()
            height = rect.top * 2 + rect.height()
        }
        outline.layoutParams = lp

        // The surface size now comes from the rect rather than the original size passed at setup.
        outline.setSurfaceSize(rect.width(), rect.height())
    }

    /** 스냅 엔진 세팅 */
    @SuppressLint("CheckResult")
    private fun setupMagneticGuides(
        originalWidth: Int,
        originalHeight: Int,
    ) {
        // Snap strength is 2% of the width, clamped to 10..30 px. For example, a width of 1080
        // gives 21.6, 1920 gives 38.4 and is clamped to 30, and 400 gives 8 and is raised to 10.
        val factor = 0.02f     // (예: 0.5% 면 0.005f)
        val minHorizontalPx = 10f
        val maxHorizontalPx = 30f
        val horizontalStrength = (originalWidth * factor)
            .coerceIn(minHorizontalPx, maxHorizontalPx)
        // Three snap targets: the center, 0 and the full width. The center uses integer division,
        // so an odd width of 1081 snaps at 540.
        val horizontalAligner = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER, (originalWidth / 2).toFloat(), horizontalStrength),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START, 0f, horizontalStrength),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END, originalWidth.toFloat(), horizontalStrength)
        )

        val factorV = 0.02f     // (예: 0.5% 면 0.005f)
        val minVerticalPx = 10f
        val maxVerticalPx = 30f
        // Same rule for the height. For example, 720 gives 14.4, and 1920 is clamped to 30.
        val verticalStrength = (originalHeight * factorV).coerceIn(minVerticalPx, maxVerticalPx)
        val verticalAligner = MagneticAligner(
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.CENTER, (originalHeight / 2).toFloat(), verticalStrength),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.START, 0f, verticalStrength),
            MagneticAligner.MagneticConfig(MagneticAligner.HitDirection.END, originalHeight.toFloat(), verticalStrength)
        )

        // The rotation aligner has one VARIANT target at 0 with a fixed strength of 4.0 that does
        // not depend on the media size.
        val rotateAligner = MagneticAligner(
            MagneticAligner.MagneticConfig(
                MagneticAligner.HitDirection.VARIANT,
                0f,
                4.0f,
                MagneticAligner.MagneticDirection.NONE,
                MagneticAligner.MagneticMode.NORMAL,
                true
            )
        )
    }
}
