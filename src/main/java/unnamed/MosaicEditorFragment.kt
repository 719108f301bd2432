/*
 * Runs the mosaic editing screen: it places mosaic decorations on the preview overlay
 * (layoutDeco), turns each one into a mosaic trim in the media view model, and keeps the layer
 * timeline navigator, the submenu buttons and the undo stack in step. Input arrives three ways:
 * submenu buttons through onItemSelected, timeline gestures through the listeners wired in
 * onNavigatorReady, and view-model streams subscribed in bindViewModels and onRestoreState. Before
 * most time changes, requestTrim asks the navigator whether the new span is free, and an edit goes
 * ahead only on success. Adding an overlay view is asynchronous, so trims for new views are built
 * in a postCreate Runnable once the view exists. The listeners share focusedTrimId, trimCallback
 * and the deferred tooltip request.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.cutout.CutoutHelper
import com.quavetia.stuckyi.common.view.magnetic.MagneticAligner
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.MosaicTrim
import unnamed.BackPressHandler
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.EditorLabel.MosaicLabel
import com.quavetia.stuckyi.stack.StackChangeBus
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationLayout
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import com.quavetia.stuckyi.ui.decoration.view.addDecorationView
import com.quavetia.stuckyi.ui.decoration.view.getCapturedItem
import com.quavetia.stuckyi.ui.decoration.view.setDecorationLocked
import com.fendezo.vitacn.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.min
import unnamed.EditorMenuItem.AutoCaptionButton
import unnamed.EditorMenuItem.CopyTabButton
import unnamed.EditorMenuItem.CutFromNowTabButton
import unnamed.EditorMenuItem.CutUntilNowTabButton
import unnamed.EditorMenuItem.DeleteAltButton
import unnamed.EditorMenuItem.KeyframeAddButton
import unnamed.EditorMenuItem.KeyframeDeleteButton
import unnamed.EditorMenuItem.MediaEditButton
import unnamed.EditorMenuItem.MosaicTimelineButton
import unnamed.EditorMenuItem.SplitTabButton
import unnamed.EditorMenuItem.StickerButton
import unnamed.EditorMenuItem.TextButton
import com.quavetia.stuckyi.presentation.viewmodel.decorationTrims
import com.quavetia.stuckyi.presentation.viewmodel.findMosaicTrimByTag
import com.quavetia.stuckyi.presentation.viewmodel.addDecorationTrim
import com.quavetia.stuckyi.presentation.viewmodel.isTrimLocked
import com.quavetia.stuckyi.presentation.viewmodel.seekPlayback
import com.quavetia.stuckyi.presentation.viewmodel.findTrimByViewTag
import com.quavetia.stuckyi.presentation.viewmodel.getDecorationsAt
import com.quavetia.stuckyi.presentation.viewmodel.onKeyFrameAdded
import com.quavetia.stuckyi.presentation.viewmodel.onKeyFrameRemoved
import com.quavetia.stuckyi.presentation.viewmodel.setTrimExpressionType
import com.quavetia.stuckyi.presentation.viewmodel.addMosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.adjustMosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.moveMosaicTrim
import com.quavetia.stuckyi.presentation.viewmodel.showToast

/**
 * Implements FrameListener so the layer navigator can report a released trim edge through
 * onFrameReady, which turns it into a moveTrim call.
 */
class MosaicEditorFragment : MediaSubMenuFragment<EditorBinding>(), FrameListener {

    companion object {
        /**
         * A null focusTrimId is stored as -1, because a Bundle Int cannot be null.
         * onActivityCreated reads it back with the same -1 default and passes it to focusTrim.
         */
        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean): MosaicEditorFragment {
            return MosaicEditorFragment().apply {
                arguments = Bundle().apply {
                    putInt("focusTrimId", focusTrimId ?: -1)
                    putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                }
            }
        }
    }

    /**
     * Filled by setter injection; reading it before injection throws
     * UninitializedPropertyAccessException, as with the other lateinit members below.
     */
    lateinit var editorMosaicViewModel: MosaicViewModel
        @Inject set

    lateinit var downloader: StickerDownloadManager
        @Inject set

    lateinit var contentComponent: LazyFragmentProvider<ProgressDialogFragment>
        @Inject set

    override val editorMenuType: EditorMenuType = EditorMenuType.MOSAIC

    /**
     * Computed once when the fragment is constructed: 70 dp converted to pixels for the current
     * display density.
     */
    override val itemSpacing: Int = DisplayUtil.dipToPx(70.0f).toInt()

    override val itemPadding: Int = 0

    /**
     * Id of the trim the navigator last reported through OnTrimSelectListener or the drag-state
     * listener. It is handed to setHighlightedIndex on time changes and after trim edits, and
     * moveTrim and a mismatched trim selection set it back to null.
     */
    private var focusedTrimId: Int? = null

    /** What the layer navigator calls back when a trim edge is released: this screen (onFrameReady). */
    private val timelineCallback: FrameListener get() = this

    /**
     * A deferred keyframe tooltip request. Both fields are set together while the guide preference
     * blocks the tooltip, and both are cleared together when a show is attempted; the subMenuData
     * subscription in bindViewModels retries while they are set.
     */
    private var pendingSubmenuData: SubMenuListData? = null
    private var pendingToastStyle: ToastDisplay.BottomArrowPosition? = null

    /**
     * Points a bubble toast at the KeyframeAddButton in the submenu list. The view is found by the
     * button's index in data, so the tooltip is dropped when the list has no laid-out child at
     * that index, including when the button is absent and indexOfFirst returns -1.
     */
    private fun showKeyframeTooltip(
        data: SubMenuListData,
        toastBottomArrowPosition: ToastDisplay.BottomArrowPosition
    ) {
        // Another guide is on screen: keep the request and show it later
        if (stuckyiPreference.getBoolean("LayerTrimScaleGuide", true)) {
            // The deferred request is shown later by the showSubMenu subscription in
            // bindViewModels.
            pendingSubmenuData = data
            pendingToastStyle = toastBottomArrowPosition
            return
        }
        // The deferred request is cleared before the view lookups below, so a request that returns
        // early at those lookups is dropped rather than retried.
        pendingSubmenuData = null
        pendingToastStyle = null
        val keyFrameAddIndex = data.items.indexOfFirst {
            it is KeyframeAddButton
        }
        // commonBinding, the layout manager and the child view are each optional here, and any
        // missing one ends the call without a toast.
        val rv = commonBinding?.menuRecyclerView ?: return
        val layoutManager = rv.layoutManager ?: return
        val childAt = layoutManager.findViewByPosition(keyFrameAddIndex) ?: return
        // getLocationInWindow fills [x, y] with the child's window coordinates. x = -1 is passed
        // to ToastDisplay, and the arrow is aimed through centerX instead: a child at x = 300 with
        // width 120 gives centerX = 360.
        val tmpPoint = IntArray(2).also {
            childAt.getLocationInWindow(it)
        }
        // The toast stays for 2000 ms, and a tap on it clears the mosaic view model's selected
        // item.
        mediaViewModel.toastSubject.onNext(
            ToastDisplay(
                show = true,
                type = ToastDisplay.DisplayType.BUBBLE,
                desc = StuckyiApplication.instance().getString(R.string.mosaic_edit_keyframe_tooltip_desc),
                x = -1,
                y = tmpPoint[1],
                displayMills = 2000L,
                bottomArrowPosition = toastBottomArrowPosition,
                arrowPadding = DisplayUtil.dipToPx(12.0f).toInt(),
                onClickListener = {
                    editorMosaicViewModel.clearSelectedItem()
                },
                centerX = tmpPoint[0] + (childAt.width / 2)
            )
        )

    }

    /**
     * Probes whether a text trim and then a sticker trim of MIN_DURATION would fit at timeUs.
     * requestTrimFromFragment turns each outcome into the matching button's submenu state.
     */
    private fun addTrimsAtTime(timeUs: Long) {
        val textButton = TextButton()
        val result = requestTrimFromFragment(
            menuItem = textButton,
            timeUs = timeUs,
            minDuration = TrimConstant.MIN_DURATION,
            matcher = DecorationMatcherProvider.matcherByType().invoke(DecorationType.TEXT),
            decorationType = DecorationType.TEXT
        )
        // Under BuildFlavor.isChina, the auto-caption button follows the text probe, with a label
        // built from the failure reason. The cast assumes a non-success Outcome is an
        // Outcome.Failure.
        if (BuildFlavor.isChina) {
            if (result.isSuccess) {
                submenuViewModel.removeMenu(AutoCaptionButton())
            } else {
                val autoCaptionButton = AutoCaptionButton()
                autoCaptionButton.label = (result as Outcome.Failure).reason.labelForMenu(EditorMenuType.AUTO_CAPTION)
                submenuViewModel.addMenu(autoCaptionButton)
            }
        }
        // The sticker result is not read here; requestTrimFromFragment has already applied it to
        // the StickerButton.
        val stickerButton = StickerButton()
        requestTrimFromFragment(
            menuItem = stickerButton,
            timeUs = timeUs,
            minDuration = TrimConstant.MIN_DURATION,
            matcher = DecorationMatcherProvider.matcherByType().invoke(DecorationType.IMAGE),
            decorationType = DecorationType.IMAGE
        )
    }

    /**
     * Toggles the cut and split buttons from where the last selected time sits within the captured
     * mosaic trim, using timeUs as a margin on both edges. It returns early when the captured item
     * has no mosaic trim.
     */
    private fun updateKeyframeMenu(timeUs: Long = TrimConstant.MIN_DURATION) {
        // Example with start 1,000,000, end 5,000,000, margin 100,000 and a time of 1,050,000. The
        // time is not past 1,100,000, so CutUntilNow is added. It is below 4,900,000, so
        // CutFromNow is removed. The split test needs both, so Split is added.
        val frameCounterTime = submenuViewModel.lastSelectedTime
        val currentTrim = binding.layoutDeco.getCapturedItem().let { item ->
            mediaViewModel.findMosaicTrimByTag(item.tag)
        } ?: return
        if (frameCounterTime > currentTrim.anchor.startPresentationTimeUsInWorld + timeUs) {
            submenuViewModel.removeMenu(CutUntilNowTabButton())
        } else {
            submenuViewModel.addMenu(CutUntilNowTabButton())
        }
        if (frameCounterTime < currentTrim.anchor.endPresentationTimeUs - timeUs) {
            submenuViewModel.removeMenu(CutFromNowTabButton())
        } else {
            submenuViewModel.addMenu(CutFromNowTabButton())
        }
        // Split goes through removeMenu only when the time lies strictly inside both margins, the
        // same two tests used for the cut buttons.
        if (frameCounterTime > currentTrim.anchor.startPresentationTimeUsInWorld + timeUs &&
            frameCounterTime < currentTrim.anchor.endPresentationTimeUs - timeUs) {
            submenuViewModel.removeMenu(SplitTabButton())
        } else {
            submenuViewModel.addMenu(SplitTabButton())
        }
    }

    /**
     * Opens the mosaic chooser as a child fragment, with the overlay in mosaic transform mode and
     * defaultTrimCallback installed. When the child back stack empties again,
     * onChooserBackStackChanged resets editing and clears trimCallback.
     */
    fun showMosaicChooser() {
        val existingFragment =
            childFragmentManager.findFragmentByTag("MosaicChooserFragment")
        // Pops the top child back stack entry first, so opening the chooser again does not stack a
        // second one under the same tag.
        existingFragment?.apply {
            this@MosaicEditorFragment.childFragmentManager.popBackStackImmediate()
        }
        // One-side-scale shapes get ONE_SIZE_TRANSFORM_ON. Any other shape, or no selection at
        // all, gets TRANSFORM_ON.
        val allowedEditingModes = editorMosaicViewModel.selectedItem?.let { item ->
            if (item.isOneSideScaleShape) {
                DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON
            } else {
                DecorationLayout.EditingMode.TRANSFORM_ON
            }
        } ?: DecorationLayout.EditingMode.TRANSFORM_ON
        // The params object is changed in place and then assigned back, because setting
        // layoutParams makes the view request a new layout with the new height.
        var layoutParams = binding.controlArea.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = if (mediaViewModel.isTrimLocked()) {
            resources.getDimension(R.dimen.control_area_height_expand).toInt()
        } else {
            resources.getDimension(R.dimen.control_area_height_collapse).toInt()
        }
        binding.controlArea.layoutParams = layoutParams
        // trimCallback has a private setter, so only this fragment sets or clears it, and other
        // code can only read and invoke it.
        trimCallback = defaultTrimCallback
        binding.layoutDeco.applyState(
            decorationType = DecorationType.MOSAIC,
            editingMode = allowedEditingModes,
            visibleMode = DecorationLayout.VisibleMode.INVISIBLE
        )
        val fragment = MosaicChooserFragment.newInstance()
        // The same slide is used for enter, exit, pop-enter and pop-exit, so the chooser slides up
        // when added and down when popped.
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200,
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200
            )
            // The tag used here is the one findFragmentByTag looks up above, and the back stack
            // name lets onBackPressed and onChooserBackStackChanged see the chooser through
            // backStackEntryCount.
            add(R.id.animationFrameLayout, fragment, "MosaicChooserFragment")
            addToBackStack("MosaicChooserFragment")
            commit()
        }
    }

    var trimCallback: ((MosaicTrim) -> Unit)? = null
        private set

    /**
     * Probes whether a copy could be placed right after the trim: a MIN_DURATION span starting 10
     * us past its end (end 3,000,000 probes from 3,000,010). requestTrimFromFragment updates the
     * CopyTabButton from the outcome, and onCheck receives the same outcome.
     */
    fun applyTrimCallback(trim: MosaicTrim, onCheck: (Outcome) -> Unit) {
        val result = requestTrimFromFragment(
            menuItem = CopyTabButton(),
            timeUs = 10 + trim.anchor.endPresentationTimeUs,
            minDuration = TrimConstant.MIN_DURATION,
            matcher = DecorationMatcherProvider.matcher().invoke(trim),
            decorationType = trim.decorationType
        )
        // onCheck runs synchronously, after the button state has been updated.
        onCheck.invoke(result)
    }

    /**
     * Does its work only when the given trim is not already the selected item. It applies the
     * trim, selects its decoration item, and sets the editing mode with the same one-side-scale
     * rule as showMosaicChooser.
     */
    private val defaultTrimCallback: (MosaicTrim) -> Unit = { trim ->
        if (editorMosaicViewModel.selectedItem?.tag != trim.viewTag) {
            editorMosaicViewModel.applyTrim(trim)
            editorMosaicViewModel.selectItem(item = trim.source.decorationItem)
            val allowedEditingModes = editorMosaicViewModel.selectedItem?.let { item ->
                if (item.isOneSideScaleShape) {
                    DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON
                } else {
                    DecorationLayout.EditingMode.TRANSFORM_ON
                }
            } ?: DecorationLayout.EditingMode.TRANSFORM_ON
            binding.layoutDeco.applyState(
                decorationType = DecorationType.MOSAIC,
                editingMode = allowedEditingModes,
                visibleMode = DecorationLayout.VisibleMode.INVISIBLE
            )
        }
    }

    /**
     * Splits the captured mosaic trim at the last selected time. The original is cut so it ends
     * there, and a copy holding the rest, with the keyframes split at the cut, is pasted through
     * copyTrimWithKeyframes.
     */
    fun copyCurrentTrim() {
        val item = binding.layoutDeco.getCapturedItem()
        val glSquareTextView = binding.layoutDeco.findViewByTag(item.tag)
        val captureModel = glSquareTextView?.getUpdatedItem()

        var animationModel: AnimationModel? = null
        var keyFrameModel: KeyFrameModel? = null
        // If no trim matches the tag, both values keep these offset-based defaults, and
        // copyTrimWithKeyframes later returns because it finds no trim either.
        var newTrimStartTime = submenuViewModel.lastSelectedTime + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET
        var newTrimDuration = TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET
        val copiedTrim = mediaViewModel.findMosaicTrimByTag(item.tag)
        // item.from refreshes the captured item from the trim's display object, mapped between the
        // surface size and the overlay size. The overlay size falls back to the surface size when
        // the binding is gone.
        copiedTrim?.apply {
            item.from(
                glDisplayObject = this.source.displayObject,
                surfaceWidth = mediaViewModel.originalSize.width,
                surfaceHeight = mediaViewModel.originalSize.height,
                viewWidth = bindingOrNull?.layoutDeco?.viewWidth ?: mediaViewModel.originalSize.width,
                viewHeight = bindingOrNull?.layoutDeco?.viewHeight ?: mediaViewModel.originalSize.height
            )
            animationModel = this.source.animationModel?.copy()
            val splitKeyFrameModel = this.source.keyFrameModel?.copy()
            keyFrameModel = splitKeyFrameModel
            // The copied keyframes are split at the trim-relative time of the new start:
            // lastSelectedTime + offset - trim start.
            splitKeyFrameModel?.splitKeyframe(newTrimStartTime - this.anchor.startPresentationTimeUsInWorld)

            // The rest of the trim after the cut: with end 5,000,000 and a last selected time of
            // 3,000,000, the copy's duration source is 2,000,000.
            newTrimDuration = this.anchor.endPresentationTimeUs - submenuViewModel.lastSelectedTime
        }

        // An empty tag means nothing is captured. This check comes after item.from and the model
        // copies, so that work is simply discarded.
        if (item.tag.isEmpty()) {
            return
        }
        // Cut the original trim at the current time before pasting the rest as a new trim
        mediaViewModel.findMosaicTrimByTag(item.tag)?.let { trim ->
            val adjustDuration = submenuViewModel.lastSelectedTime - trim.anchor.endPresentationTimeUs
            val outcome = requestTrim(
                startTimeUs = trim.anchor.startPresentationTimeUsInWorld,
                duration = trim.anchor.duration + adjustDuration,
                matcher = DecorationMatcherProvider.matcher().invoke(trim)
            )
            // The returns here and at newTrim below are inside an inline let, so they leave
            // copyCurrentTrim itself and no copy is pasted.
            if (outcome is Outcome.Failure) {
                val editorMenuType = DecorationType.toEditorMenuType(trim.decorationType, false)
                if (editorMenuType != null) {
                    mediaViewModel.showToast(outcome.reason.labelForMenu(editorMenuType))
                }
                navigator?.postRedraw()
                return
            }
            // fromStart = false keeps the start fixed and moves the end by adjustDuration. The
            // pair holds the adjusted trim, or null, together with the animation duration.
            val adjustedTrim = mediaViewModel.adjustMosaicTrim(trim.id, adjustDuration, false)
            val newTrim = adjustedTrim.first ?: return
            // Keyframes past the new duration are dropped, and the animation is rescaled to the
            // shorter trim before updateTrim stores it.
            newTrim.source.keyFrameModel?.removeAllAfterTime(trim.anchor.duration)
            newTrim.adjustAnimationDuration(adjustedTrim.second, newTrim.anchor.duration)
            mediaViewModel.updateTrim(newTrim)
            // The copy-after probe runs only when the trim ends at least MIN_DURATION before the
            // project end. Otherwise the CopyTabButton is added with an add-contents error label
            // and the decoration is unlocked.
            if (newTrim.anchor.endPresentationTimeUs <= mediaViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                applyTrimCallback(newTrim) {
                    if (it is Outcome.Success) {
                        binding.layoutDeco.setDecorationLocked(newTrim.viewTag, true)
                    } else {
                        binding.layoutDeco.setDecorationLocked(newTrim.viewTag, false)
                    }
                }
            } else {
                val copyButton = CopyTabButton()
                copyButton.label = DecorationType.toEditorMenuType(newTrim.decorationType, false)?.let {
                    EditorMenuType.getAddContentsErrorMessage(it)
                }
                submenuViewModel.addMenu(copyButton)
                binding.layoutDeco.setDecorationLocked(newTrim.viewTag, false)
            }
            // Passes the cut point, the new end, to the navigator's createAnimator.
            navigator?.createAnimator(newTrim.anchor.endPresentationTimeUs)
        }

        // The item copy is taken immediately, after item.from has refreshed it. observeOn defers
        // the paste to a later main-thread pass, and the subscription lives in disposables.
        Single.just(item.copy() as DecorationMosaicItem)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                copyTrimWithKeyframes(
                    copiedItem = it,
                    Triple(newTrimStartTime,
                        newTrimDuration,
                        keyFrameModel),
                    animationModel = animationModel
                )
            }
            .subscribe()
            .addTo(disposables)
    }


    /**
     * Probes a span through requestTrim and reflects the result on menuItem. On success the item
     * goes to removeMenu. On failure it gets a label from the failure reason and goes to addMenu.
     * The label is null when decorationType is null or maps to no editor menu type.
     */
    private fun requestTrimFromFragment(
        menuItem: EditorMenuItem,
        timeUs: Long,
        minDuration: Long,
        matcher: (Int, TrimSource) -> Boolean,
        decorationType: DecorationType?
    ): Outcome {
        val result = requestTrim(timeUs, minDuration, matcher)

        if (result is Outcome.Success) {
            submenuViewModel.removeMenu(menuItem)
        } else {
            val label = decorationType?.let { type ->
                DecorationType.toEditorMenuType(type)?.let {
                    (result as Outcome.Failure).reason.labelForMenu(it)
                }
            }
            menuItem.label = label
            submenuViewModel.addMenu(menuItem)
        }

        return result
    }

    /**
     * Asks the layer navigator whether a decoration trim of the given start and duration is
     * allowed, with matcher as the filter. The navigator must be set and must be a
     * MediaLayerNavigatorBridge, or this throws.
     */
    private fun requestTrim(
        startTimeUs: Long,
        duration: Long,
        matcher: (Int, TrimSource) -> Boolean
    ): Outcome {
        return (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
            start = startTimeUs,
            duration = duration,
            type = TrimType.Decoration,
            filter = matcher
        )
    }

    /**
     * Duplicates the captured mosaic trim as a whole: the refreshed item together with copies of
     * its animation and keyframe models. The paste is deferred to the main thread and placed by
     * pasteTrimItem.
     */
    fun copySelectedItem() {
        if (!hasBinding()) return

        val item = binding.layoutDeco.getCapturedItem()
        val glSquareTextView = binding.layoutDeco.findViewByTag(item.tag)
        val captureModel = glSquareTextView?.getUpdatedItem()

        var animationModel: AnimationModel? = null
        var keyFrameModel: KeyFrameModel? = null
        // The overlay size comes straight from the binding here, which the hasBinding check above
        // makes available.
        val copiedTrim = mediaViewModel.findMosaicTrimByTag(item.tag)
        copiedTrim?.apply {
            item.from(
                glDisplayObject = this.source.displayObject,
                surfaceWidth = mediaViewModel.originalSize.width,
                surfaceHeight = mediaViewModel.originalSize.height,
                viewWidth = binding.layoutDeco.viewWidth,
                viewHeight = binding.layoutDeco.viewHeight
            )
            animationModel = this.source.animationModel?.copy()
            keyFrameModel = this.source.keyFrameModel?.copy()
        }

        if (item.tag.isEmpty()) {
            return
        }

        // As in copyCurrentTrim, the copy is cast to DecorationMosaicItem, and the paste runs on a
        // later main-thread pass.
        Single.just(item.copy() as DecorationMosaicItem)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                pasteTrimItem(
                    copiedItem = it,
                    animationModel = animationModel,
                    keyFrameModel = keyFrameModel
                )
            }
            .subscribe()
            .addTo(disposables)
    }

    /**
     * Dispatches submenu button taps. Playback is locked first if it is running, and the
     * highlighted trim is cleared, before any action runs.
     */
    override fun onItemSelected(item: EditorMenuItem) {
        val isPlaying = mediaViewModel.isPlaying()
        if (isPlaying) {
            mediaViewModel.setPlaybackLocked()
        }

        mediaViewModel.setHighlightedIndex(null)

        when (item) {
            is MediaEditButton -> {
                addMosaicTrim()
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_1_DEPTH_MOSAIC)
            }
            is CopyTabButton -> {
                // A disabled copy button shows its label as a toast. That label was set by
                // whichever copy-fit check last added the button.
                if (!item.isEnabled) {
                    mediaViewModel.showToast(item.label)
                    return
                }
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_COPY)
                copySelectedItem()
            }
            is DeleteAltButton -> {
                // An empty captured tag means no mosaic is selected, so nothing is logged or
                // removed.
                val tag = binding.layoutDeco.getCapturedItem().tag
                if (tag.isEmpty()) {
                    return
                }
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_DELETE)

                binding.layoutDeco.removeDecorationByTag(tag, true)
            }
            is MosaicTimelineButton -> {
                // Returns when the captured item has no mosaic trim. Otherwise it moves the
                // playhead onto the trim, applies the trim and reopens the chooser.
                val selectedTrim = binding.layoutDeco.getCapturedItem()
                    .let { item ->
                        mediaViewModel.findMosaicTrimByTag(item.tag)
                    } ?: return
                // When the current frame time is outside the trim, playback seeks to the nearer
                // edge. For a trim from 2,000,000 to 4,000,000 and a frame at 5,000,000, the start
                // is 3,000,000 away and the end 1,000,000, so it seeks to the end.
                if(!selectedTrim.anchor.contains(mediaViewModel.frameCounter.get())){
                    if(abs(mediaViewModel.frameCounter.get() - selectedTrim.anchor.startPresentationTimeUsInWorld) > abs(mediaViewModel.frameCounter.get() - selectedTrim.anchor.endPresentationTimeUs)) {
                        mediaViewModel.seekPlayback(selectedTrim.anchor.endPresentationTimeUs)
                        navigator?.createAnimator(selectedTrim.anchor.endPresentationTimeUs)
                    } else {
                        mediaViewModel.seekPlayback(selectedTrim.anchor.startPresentationTimeUsInWorld)
                        navigator?.createAnimator(selectedTrim.anchor.startPresentationTimeUsInWorld)
                    }
                }
                editorMosaicViewModel.applyTrim(selectedTrim)
                showMosaicChooser()
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_EDIT)
            }
            is CutFromNowTabButton -> {
                val selectedTrim = binding.layoutDeco.getCapturedItem()
                    .let { item ->
                        mediaViewModel.findMosaicTrimByTag(item.tag)
                    } ?: return

                // The start moves to the last selected time. With start 1,000,000, duration
                // 4,000,000 and a time of 2,500,000, adjustDuration is 1,500,000, giving start
                // 2,500,000 and duration 2,500,000.
                val adjustDuration = submenuViewModel.lastSelectedTime - selectedTrim.anchor.startPresentationTimeUsInWorld
                moveTrim(
                    selectedTrim.id,
                    adjustDuration,
                    true,
                    MosaicLabel.CutFromNowMosaicLabel
                )
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_FROMNOW)
            }
            is CutUntilNowTabButton -> {
                val selectedTrim = binding.layoutDeco.getCapturedItem()
                    .let { item ->
                        mediaViewModel.findMosaicTrimByTag(item.tag)
                    } ?: return

                // Negative when the time is inside the trim, and with fromStart = false the end
                // moves there. An end of 5,000,000 and a time of 3,000,000 give -2,000,000.
                val adjustDuration = submenuViewModel.lastSelectedTime - selectedTrim.anchor.endPresentationTimeUs

                moveTrim(
                    selectedTrim.id,
                    adjustDuration,
                    false,
                    MosaicLabel.CutUntilNowMosaicLabel
                )
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_UNTILNOW)
            }
            is SplitTabButton -> {
                analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_SPLIT)
                // The split event is logged before the enabled check, so disabled taps are counted
                // as well.
                if (!item.isEnabled) {
                    mediaViewModel.showToast(item.label)
                    return
                }
                copyCurrentTrim()
            }
            is KeyframeDeleteButton -> {
                if (!item.isEnabled) {
                    return
                }
                val selectedTrim = binding.layoutDeco.getCapturedItem()
                    .let { item ->
                        mediaViewModel.findMosaicTrimByTag(item.tag)
                    } ?: return
                // Removes the keyframe at the trim-relative time of the current frame. The
                // transform at that time, or the fallbacks, goes back onto the display object and
                // decoration item. After that come the view-model notice, the navigator redraw, a
                // frame render and an undo stack entry.
                selectedTrim.source.keyFrameModel?.let { keyFrameModel ->
                    val layoutDeco = binding.layoutDeco ?: return@let
                    val newCurrentTransform = keyFrameModel.removeFrame(
                        mediaViewModel.frameCounter.get() - selectedTrim.anchor.startPresentationTimeUsInWorld)
                    // Fall back to the last frame, then to the removed one
                    val currentTransform = keyFrameModel.getCurrentTransform(
                        mediaViewModel.frameCounter.get() - selectedTrim.anchor.startPresentationTimeUsInWorld)
                        ?: keyFrameModel.lastTransform
                        ?: newCurrentTransform
                    // The display object takes the transform first, because the width and height
                    // passed to updateDecorationItem are read back from it.
                    selectedTrim.source.displayObject.applyTransform(currentTransform)
                    val originalSize = mediaViewModel.originalSize
                    keyFrameModel.updateDecorationItem(
                        selectedTrim.source.displayObject.getObjectWidth(originalSize.width, false).toInt(),
                        selectedTrim.source.displayObject.getObjectHeight(originalSize.height, false).toInt(),
                        selectedTrim.source.decorationItem,
                        originalSize.width,
                        originalSize.height,
                        layoutDeco.viewWidth,
                        layoutDeco.viewHeight,
                        currentTransform
                    )
                    mediaViewModel.onKeyFrameRemoved(selectedTrim.anchor.mediaKey, selectedTrim)
                    (navigator as MediaLayerNavigatorBridge).moveTrim(
                        targetTrim = selectedTrim,
                        useLabelMarker = false
                    )
                    // After a removal, the keyframe menu goes through removeKeyFrameMenu, the same
                    // call used when no keyframe exists at the current time.
                    submenuViewModel.removeKeyFrameMenu()
                    analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_DELETE_KEYFRAME)
                    // Pushing the current frame time to renderFrameSubject re-renders the preview
                    // with the changed transform.
                    mediaViewModel.renderFrameSubject.onNext(mediaViewModel.frameCounter.get())
                    mediaViewModel.onStackChanged(MosaicLabel.KeyframeMosaicLabel)
                }
            }
            is KeyframeAddButton -> {
                if (!item.isEnabled) {
                    return
                }
                // The mosaic selection is cleared before reading the captured view, whose bounds
                // become the new keyframe.
                editorMosaicViewModel.clearSelectedItem()
                val capturedView = binding.layoutDeco.mCapturedView
                if (capturedView != null) {
                    val targetId = capturedView.item.tag
                    val targetTrim = mediaViewModel.findMosaicTrimByTag(targetId) ?: return
                    // fromContainerBounds converts the captured view's bounds between overlay and
                    // surface sizes. A null result skips the keyframe, but the analytics event and
                    // stack entry below still run.
                    val scaleInfo = DecorationDisplayObjectFactory.fromContainerBounds(
                        capturedView,
                        binding.layoutDeco.surfaceWidth,
                        binding.layoutDeco.surfaceHeight,
                        binding.layoutDeco.viewWidth,
                        binding.layoutDeco.viewHeight
                    )
                    if (scaleInfo != null) {
                        // The keyframe model is created on the first keyframe.
                        if (targetTrim.source.keyFrameModel == null) {
                            targetTrim.source.keyFrameModel = KeyFrameModel()
                        }
                        // Keyframe times are trim-relative: a frame at 3,200,000 in a trim
                        // starting at 1,000,000 stores a keyframe at 2,200,000.
                        targetTrim.source.keyFrameModel?.addKeyFrame(
                            mediaViewModel.frameCounter.get() - targetTrim.anchor.startPresentationTimeUsInWorld,
                            GLDisplayObject.Transform(
                                scaleInfo.normalizedCenterX,
                                scaleInfo.normalizedCenterY,
                                scaleInfo.rotation,
                                scaleInfo.scaleX,
                                scaleInfo.scaleY
                            )
                        )
                        mediaViewModel.onKeyFrameAdded(targetTrim.anchor.mediaKey, targetTrim)
                        submenuViewModel.deselectKeyFrameMenu()
                        (navigator as MediaLayerNavigatorBridge).moveTrim(
                            targetTrim = targetTrim,
                            useLabelMarker = false
                        )
                    }
                    analyticsExecutor.logEvent(EventTracker.EventType.MOSAIC_ADD_KEYFRAME)
                    mediaViewModel.onStackChanged(MosaicLabel.KeyframeMosaicLabel)
                }
            }
            else -> {
                // no-op: unhandled menu item type
            }
        }
    }

    /**
     * Pastes the second half of a split. The copied item gets a new tag, its overlay view is
     * added, and pasteCopiedTrim builds the trim from that view once it exists.
     */
    private fun copyTrimWithKeyframes(
        copiedItem: DecorationMosaicItem,
        trimTime: Triple<Long, Long, KeyFrameModel?>,
        animationModel: AnimationModel? = null
    ) {
        // The new id joins the decoration type and the current time in milliseconds, so two copies
        // made in the same millisecond get the same tag.
        copiedItem.tag.let { copiedId ->
            val newId = "" + copiedItem.decorationType + System.currentTimeMillis()
            // The copy is abandoned when the source tag no longer maps to a mosaic trim.
            if (mediaViewModel.findMosaicTrimByTag(copiedId) == null) {
                return
            }
            val startTime = trimTime.first
            // The second value minus the guide offset becomes the duration argument of the pasted
            // trim.
            val newStartTime = trimTime.second - TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET
            // The tag is changed before addDecorationView, so the new view carries newId and the
            // postCreate runnable can find it by that id.
            copiedItem.tag = newId

            val runnable = Runnable {
                pasteCopiedTrim(
                    newId,
                    animationModel,
                    trimTime.third,
                    copiedItem,
                    startTime,
                    newStartTime
                )

            }
            // beginTrimming = true and capture = false add the copy's view; the trim itself is
            // made in the runnable after creation.
            binding.layoutDeco.addDecorationView(
                item = copiedItem,
                beginTrimming = true,
                immediate = false,
                postCreate = runnable,
                capture = false
            )
        }
    }

    /**
     * Builds the split-off trim from the new overlay view. The view is converted to a display
     * object, added as a DRAWER mosaic trim, and then followed by the copy-fit check, a seek and
     * an undo entry labelled as a split.
     */
    private fun pasteCopiedTrim(
        newId: String,
        animationModel: AnimationModel?,
        keyFrameModel: KeyFrameModel?,
        copiedItem: DecorationMosaicItem,
        startTime: Long,
        newStartTime: Long
    ) {
        // Returns if the view was not created under newId, or if fromContainer cannot derive a
        // display object.
        val decorationView =
            binding.layoutDeco.findViewByTag(newId)
                ?: return
        val area = DecorationDisplayObjectFactory.fromContainer(
            decorationView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            binding.layoutDeco.viewWidth,
            binding.layoutDeco.viewHeight
        )
        if (area != null) {
            mediaViewModel.addMosaicTrim(
                source = area,
                item = copiedItem,
                animationSpec = Pair(animationModel, false),
                keyFrameSpec = Pair(keyFrameModel, false),
                forcedId = -1,
                startTimeUs = startTime,
                duration = newStartTime,
                mediaKey = TrimExpressionType.DRAWER,
                videoTransform = false,
                transferState = true
            ) { trim ->
                if (trim.anchor.endPresentationTimeUs <= mediaViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                    // For a mosaic trim the lock state follows the copy-after probe. Any other
                    // trim type removes the CopyTabButton and locks the decoration.
                    if (trim is MosaicTrim) {
                        applyTrimCallback(trim) { result ->
                            binding.layoutDeco.setDecorationLocked(copiedItem.tag, result is Outcome.Success)
                        }
                    } else {
                        submenuViewModel.removeMenu(CopyTabButton())
                        binding.layoutDeco.setDecorationLocked(copiedItem.tag, true)
                    }
                } else {
                    // The trim ends within MIN_DURATION of the project end, so no copy can follow
                    // it.
                    submenuViewModel.addMenu(CopyTabButton())
                    binding.layoutDeco.setDecorationLocked(copiedItem.tag, false)
                }
                commonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                // Seeks ONE_FRAME_DURATION past the start, a time strictly after the new trim's
                // first instant, and forces an update.
                mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION, forceUpdate = true)
                navigator?.createAnimator(trim.anchor.startPresentationTimeUsInWorld)
                // The overlay's captured trim now points at the new trim, so the following edits
                // act on it.
                binding.layoutDeco.mCaptureTrim = trim
                mediaViewModel.onStackChanged(MosaicLabel.SplitMosaicLabel)
            }
        }
    }

    /**
     * Pastes a whole-trim copy directly after its original, keeping the original's duration.
     */
    private fun pasteTrimItem(
        copiedItem: DecorationMosaicItem,
        animationModel: AnimationModel?,
        keyFrameModel: KeyFrameModel?
    ) {
        copiedItem.tag.let { copiedId ->
            val newId = "" + copiedItem.decorationType + System.currentTimeMillis()
            // Returns when the copied tag no longer maps to a mosaic trim.
            val trim = mediaViewModel.findMosaicTrimByTag(copiedId) ?: return
            // Despite its name, newStartTime holds the original's duration; the runnable adds it
            // to the start to place the copy.
            val startTime = trim.anchor.startPresentationTimeUsInWorld
            val newStartTime = trim.anchor.duration
            // The item is retagged before its view is added, so pasteTrimItemRunnable can look the
            // view up by newId.
            copiedItem.tag = newId
            val runnable = Runnable {
                pasteTrimItemRunnable(
                    newId,
                    animationModel,
                    keyFrameModel,
                    startTime,
                    newStartTime,
                    copiedItem
                )

            }
            binding.layoutDeco.addDecorationView(
                item = copiedItem,
                beginTrimming = true,
                immediate = false,
                postCreate = runnable,
                capture = false
            )
        }
    }

    private fun pasteTrimItemRunnable(
        newId: String,
        animationModel: AnimationModel?,
        keyFrameModel: KeyFrameModel?,
        startTime: Long,
        newStartTime: Long,
        copiedItem: DecorationMosaicItem
    ) {
        val decorationView =
            binding.layoutDeco.findViewByTag(newId)
                ?: return
        val area = DecorationDisplayObjectFactory.fromContainer(
            decorationView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            binding.layoutDeco.viewWidth,
            binding.layoutDeco.viewHeight
        )
        // With an original at 1,000,000 lasting 2,000,000, the copy starts at 3,000,010 and lasts
        // 2,000,000. That is the same 10 us gap applyTrimCallback probes, so a successful probe
        // means this slot was free for at least MIN_DURATION.
        if (area != null) {
            // The copy is placed right after the original trim
            mediaViewModel.addMosaicTrim(
                source = area,
                item = copiedItem,
                animationSpec = Pair(animationModel, false),
                keyFrameSpec = Pair(keyFrameModel, false),
                forcedId = -1,
                startTimeUs = startTime + newStartTime + 10,
                duration = newStartTime,
                mediaKey = TrimExpressionType.DRAWER,
                videoTransform = false,
                transferState = true
            ) { trim ->
                if (trim.anchor.endPresentationTimeUs <= mediaViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                    if (trim is MosaicTrim) {
                        applyTrimCallback(trim) { result ->
                            binding.layoutDeco.setDecorationLocked(copiedItem.tag, result is Outcome.Success)
                        }
                    } else {
                        submenuViewModel.removeMenu(CopyTabButton())
                        binding.layoutDeco.setDecorationLocked(copiedItem.tag, true)
                    }
                } else {
                    submenuViewModel.addMenu(CopyTabButton())
                    binding.layoutDeco.setDecorationLocked(copiedItem.tag, false)
                }
                commonBinding.currentTimeStampView.setCurrentTime(trim.anchor.startPresentationTimeUsInWorld)
                mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld + TrimConstant.ONE_FRAME_DURATION, forceUpdate = true)
                navigator?.createAnimator(trim.anchor.startPresentationTimeUsInWorld)
                binding.layoutDeco.mCaptureTrim = trim
                // Undo entry labelled as a copy, where the split path uses SplitMosaicLabel.
                mediaViewModel.onStackChanged(MosaicLabel.CopyMosaicLabel)
            }
        }
    }

    /**
     * Selects the trim given at creation on both the overlay and the navigator. If the playhead is
     * outside the trim, it seeks to the nearer edge, without the createAnimator call the timeline
     * button makes.
     */
    private fun focusTrim(trimId: Int?) {
        if (trimId == null) return
        // Only decoration layers are focused, and only while the binding exists.
        val trim = mediaViewModel.findTrimById(trimId) ?: return
        val decorationLayer = trim as? DecorationLayer
        if (decorationLayer != null && hasBinding()) {
            binding.layoutDeco.selectByTag(
                tag = decorationLayer.viewTag,
                frameCounter = mediaViewModel.frameCounter.get()
            )
            (navigator as? MediaLayerNavigatorBridge)?.selectTrim(trim.id)
            if (!trim.anchor.contains(mediaViewModel.frameCounter.get())) {
                if(abs(mediaViewModel.frameCounter.get() - trim.anchor.startPresentationTimeUsInWorld) > abs(mediaViewModel.frameCounter.get() - trim.anchor.endPresentationTimeUs)) {
                    mediaViewModel.seekPlayback(trim.anchor.endPresentationTimeUs)
                } else {
                    mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld)
                }
            }
        }
    }

    /**
     * Starts a new mosaic. A timeline-layer launch first seeks to the navigator position plus the
     * guide offset. Then the selected item is reset and centred, ItemSelected is emitted, and the
     * chooser opens.
     */
    private fun addMosaicTrim() {
        if (!hasBinding()) return
        if (isFromTimelineLayer) {
            // The target is capped at the project duration: a position near the end plus the
            // offset never seeks past it.
            val targetTime = ((navigator as MediaLayerNavigatorBridge).currentPosition + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET).
            coerceAtMost(mediaViewModel.projectDurationUs)
            mediaViewModel.seekPlayback(targetTime, forceUpdate = true, syncTimeline = true)
        }
        editorMosaicViewModel.resetSelection()
        // Nothing is emitted or logged when resetSelection leaves no selected item; the chooser
        // still opens.
        editorMosaicViewModel.selectedItem?.let { item ->
            val size = DecorationMosaicItem.createScaledSize(
                mediaViewModel.originalSize.width,
                mediaViewModel.originalSize.height
            )
            // Center the new mosaic in the view
            val x = binding.layoutDeco.viewWidth / 2f - size.width / 2f
            val y = binding.layoutDeco.viewHeight / 2f - size.height / 2f
            // With an overlay of 1080 by 1920 and a scaled size of 400 by 400, the item's top-left
            // goes to (340, 760).
            item.position.set(x, y)

            // The ItemSelected event reaches onMosaicEvent through the throttled subscription in
            // bindViewModels, which adds the view and then the trim.
            editorMosaicViewModel.eventSubject.onNext(
                MosaicViewModel.MosaicEvent.ItemSelected(item)
            )

            analyticsExecutor.logEvent(
                EventTracker.EventType.MOSAIC_USE,
                AnalyticsParam(
                    itemId = item.tag.hashCode(),
                    mosaicItem = item
                )
            )
        }
        showMosaicChooser()
    }

    /**
     * Prepares the overlay: notch margin, surface size, lookup callbacks from view tags to trims,
     * and touch. It also subscribes timeline changes to redraw the decorations, and hit events to
     * the alignment guide.
     */
    private fun setupDecorationLayout() {
        with(binding.layoutDeco) {
            // The params object is changed in place and is assigned back to the view below, after
            // the surface size is set.
            var params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = CutoutHelper.notchHeight
            post {
                if (!hasBinding()) return@post
            }
            show()
            surfaceWidth = mediaViewModel.originalSize.width
            surfaceHeight = mediaViewModel.originalSize.height
            layoutParams = params
            findTrimCallback = { tag -> mediaViewModel.findTrimByViewTag(tag) }
            // Returns the mosaic decorations at the current frame time, paired with that same
            // time.
            findCurrentTrimCallback = {
                mediaViewModel.getDecorationsAt(mediaViewModel.frameCounter.get(), DecorationType.MOSAIC) to mediaViewModel.frameCounter.get()
            }

            isTouchable = true

            trimListener = { viewTag -> mediaViewModel.findMosaicTrimByTag(viewTag) }

            // The layer stands centred on the preview at the video surface's size, as the text menu's does.
            fitDecorationLayoutToSurface(this)

            // withLatestFrom emits only when transitionFlow emits after resultFlow has produced at
            // least one value. It then hands on that latest result's expression group.
            mediaViewModel.transitionFlow
                .withLatestFrom(
                    mediaViewModel.resultFlow,
                    BiFunction { _: Timeline2, pair: Pair<TrimExpressionGroup, *> -> pair.first }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ group: TrimExpressionGroup ->
                    applyTimelineGroup(group)
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                })
                .addTo(disposables)

            // Magnetic alignment hits from the overlay drive the guide lines.
            hitEvent
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hitEvents ->
                    updateHitGuide(hitEvents)
                }, { throwable: Throwable ->
                    throwable.printStackTrace()
                })
                .addTo(disposables)
        }
    }

    private fun applyTimelineGroup(group: TrimExpressionGroup) {
        binding.layoutDeco.applyExpressionGroup(group, mediaViewModel.frameCounter.get())
    }

    /**
     * An empty list hides the guide. Otherwise each event sets its own direction's line from
     * isHit, and a later event for the same direction wins.
     */
    private fun updateHitGuide(hitEvents: List<DecorationLayout.HitEvent>) {
        commonMediaBinding?.let { ui ->
            if(hitEvents.isEmpty()) {
                ui.hitGuideView.setInvisible()
            } else {
                ui.hitGuideView.show()
                hitEvents.forEach {
                    when(it.magneticDirection) {
                        MagneticAligner.MagneticDirection.HORIZONTAL -> {
                            ui.hitGuideView.setHorizontalVisible(it.isHit)
                        }
                        MagneticAligner.MagneticDirection.VERTICAL -> {
                            ui.hitGuideView.setVerticalVisible(it.isHit)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the keyframe tooltip after a mosaic item update while notices are enabled. If the
     * submenu already has more than one item, it shows at once with a right arrow. Otherwise it
     * waits for such a submenu and shows after the list first scrolls.
     */
    private fun observeEditorState() {
        // The enabled check here runs only once, at subscription; each event is checked again
        // further down.
        if(editorMosaicViewModel.isNoticeEnabled() == false) return
        val decorationObservable =
            editorMosaicViewModel.eventSubject
                .filter { it is MosaicViewModel.MosaicEvent.ItemUpdated }

        // Submenu already shown: show the keyframe tooltip right away
        decorationObservable
            .filter {
                submenuViewModel.getSelectedSubMenu()?.items?.size?.run {
                    this > 1
                } ?: false
            }
            .filter {
                editorMosaicViewModel.isNoticeEnabled()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                submenuViewModel.getSelectedSubMenu()?.let { data ->
                    showKeyframeTooltip(data, ToastDisplay.BottomArrowPosition.RIGHT)
                }
            }
            .subscribe()
            .addTo(disposables)

        // Submenu not shown yet: wait for it, then show the tooltip once the menu has scrolled
        decorationObservable
            .filter {
                // A missing submenu counts as not shown yet.
                submenuViewModel.getSelectedSubMenu()?.items?.size?.run {
                    this <= 1
                } ?: true
            }
            . flatMap {
                // For each such update, take(1) waits for the next submenu emission with more than
                // one item and then completes.
                submenuViewModel.subMenuData
                    .filter { it.items.size > 1 }
                    .take(1)
            }
            .filter {
                editorMosaicViewModel.isNoticeEnabled()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                scrollToSubmenu(it)
            }
            .subscribe()
            .addTo(disposables)
    }

    /**
     * The listener fires on the first scroll callback, shows the tooltip with a centred arrow and
     * removes itself. If the list never scrolls, no tooltip is shown.
     */
    private fun scrollToSubmenu(submenuData: SubMenuListData) {
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                showKeyframeTooltip(submenuData, ToastDisplay.BottomArrowPosition.CENTER)
                commonBinding?.menuRecyclerView?.removeOnScrollListener(this)
            }
        }
        commonBinding?.menuRecyclerView?.addOnScrollListener(listener)
    }

    /**
     * The centre bar is coloured for keyframes whenever the submenu contains a
     * KeyframeDeleteButton.
     */
    private fun hasKeyframeMenuItem(data: SubMenuListData): Boolean {
        return data.items.any { it is KeyframeDeleteButton }
    }

    private fun updateKeyframeColor(isSelected: Boolean) {
        if (isSelected) {
            commonBinding.centerBar.setBarColor(ColorConstant.SELECT_KEYFRAME_COLOR)
        } else {
            commonBinding.centerBar.setBarColor(Color.WHITE)
        }
    }

    /**
     * Once the child back stack is empty, the chooser is gone, so overlay editing is reset and
     * trimCallback is cleared.
     */
    private fun onChooserBackStackChanged() {
        if (childFragmentManager.backStackEntryCount == 0) {
            binding.layoutDeco.resetEditing()
            trimCallback = null
        }
    }

    /**
     * The navigator marks the selected decoration trim, using a label marker when the selection is
     * nested.
     */
    private fun handleDecorationSelection(pair: Pair<Trim<*>?, Boolean>) {
        val (target, isSelectedNested) = pair
        (navigator as MediaLayerNavigatorBridge).moveTrim(
            targetTrim = target,
            useLabelMarker = isSelectedNested
        )
    }

    /**
     * Runs on every timeline emission. The overlay controls are updated only while the binding
     * exists.
     */
    private fun onTimeChanged(timeline: Timeline2) {
        updateKeyframeMenu()
        if (hasBinding()) {
            binding.layoutDeco.updateControlsForTime(timeline.timeline)
        }
    }

    /**
     * True within MIN_DURATION of the end: with a world end of 10,000,000 and a margin of 100,000,
     * any time past 9,900,000.
     */
    private fun isTimeAtEnd(timeline: Timeline2): Boolean {
        return timeline.timeline > timeline.worldEndTime - TrimConstant.MIN_DURATION
    }

    /**
     * At the end of the timeline the MediaEditButton is added with an add-contents error label.
     * Elsewhere the mosaic menu is removed.
     */
    private fun updateSubmenuVisibility(hasVisibleTrim: Boolean) {
        if (hasVisibleTrim) {
            val mosaicButton = MediaEditButton()
            mosaicButton.label = EditorMenuType.getAddContentsErrorMessage(EditorMenuType.MOSAIC)
            submenuViewModel.addMenus(listOf(mosaicButton))
        } else {
            submenuViewModel.removeMosaicMenu()
        }

    }

    /**
     * Sets the keyframe buttons for the captured mosaic trim at the current time, and returns when
     * nothing is captured or the tag has no trim.
     */
    private fun updateKeyframeButtons(timeline: Timeline2) {
        val tag = binding.layoutDeco.mCapturedView?.item?.tag ?: return
        val trim = mediaViewModel.findMosaicTrimByTag(tag) ?: return
        val keyFrameModel = trim.keyFrameModel
        if (trim.anchor.contains(timeline.timeline)) {
            submenuViewModel.removeMenu(KeyframeAddButton())
        } else {
            submenuViewModel.addMenu(KeyframeAddButton())
        }
        // Without a keyframe model, the keyframe menu is removed whatever the time.
        if (keyFrameModel == null) {
            submenuViewModel.removeKeyFrameMenu()
            return
        }
        // The keyframe lookup uses the time relative to the trim's startPresentationTime.
        if (keyFrameModel.hasKeyFrame(timeline.timeline - trim.startPresentationTime)) {
            submenuViewModel.deselectKeyFrameMenu()
        } else {
            submenuViewModel.removeKeyFrameMenu()
        }
    }

    /**
     * Replays undo stack changes on the overlay and navigator. ADD_REPLACE rebuilds each mosaic's
     * view, and REMOVE drops views and navigator trims. Both re-emit the current timeline so its
     * subscribers redraw.
     */
    private fun onStackEvent(pair: Pair<StackChangeBus.ChangeType, List<*>>) {
        val (action, trims) = pair
        if (!hasBinding()) {
            return
        }
        when (action) {
            StackChangeBus.ChangeType.ADD_REPLACE -> {
                trims.filterIsInstance<MosaicTrim>().forEach { trim ->
                    val source = trim.source
                    // The decoration item is refreshed from the stored display object before its
                    // view is rebuilt.
                    source.decorationItem.from(
                        source.displayObject,
                        mediaViewModel.originalSize.width,
                        mediaViewModel.originalSize.height,
                        binding.layoutDeco.viewWidth,
                        binding.layoutDeco.viewHeight
                    )
                    binding.layoutDeco.addDecorationView(
                        item = source.decorationItem,
                        beginTrimming = false,
                        immediate = false,
                        postCreate = Runnable {
                            // Selection uses a time 1 us past the trim start, so the lookup lands
                            // inside the trim.
                            binding.layoutDeco.selectByTag(source.decorationItem.tag, trim.startPresentationTime + 1L)
                        }
                    )
                    // Re-emitting the current timeline value reruns the expression group redraw
                    // and onTimeChanged for the restored state. This happens once for each
                    // restored trim.
                    mediaViewModel.transitionFlow.value?.let { timeline ->
                        mediaViewModel.transitionFlow.onNext(timeline)
                    }
                    // If the restored trim's view is the captured one, the overlay's captured trim
                    // is pointed at the restored object.
                    if (binding.layoutDeco.mCapturedView?.item?.tag == trim.viewTag) {
                        binding.layoutDeco.mCaptureTrim = trim
                    }
                }
            }
            StackChangeBus.ChangeType.REMOVE -> {
                trims.filterIsInstance<MosaicTrim>().forEach { trim ->
                    if (trim is DecorationLayer) {
                        binding.layoutDeco.removeDecorationByTag(trim.viewTag, false)
                    }
                    (navigator as MediaLayerNavigatorBridge).removeTrim(trim)
                }
                // For removals, the timeline is re-emitted once, after all trims are gone.
                mediaViewModel.transitionFlow.value?.let { timeline ->
                    mediaViewModel.transitionFlow.onNext(timeline)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Applies mosaic view-model events to the overlay. A new item's view is added and its trim
     * created after the view exists. An update to an existing trim refreshes the submenu and
     * navigator. A selection switches the editing mode and adds the view.
     */
    private fun onMosaicEvent(event: MosaicViewModel.MosaicEvent) {
        when (event) {
            is MosaicViewModel.MosaicEvent.ItemUpdated -> {
                val item = event.item
                binding.layoutDeco.refreshDecorations()
                // isNew decides whether a trim must be created; otherwise the trim found by tag
                // only refreshes the submenu and navigator, and nothing happens if no trim
                // matches.
                if (event.isNew) {
                    binding.layoutDeco.addDecorationView(
                        item = item,
                        beginTrimming = true,
                        immediate = false,
                        postCreate = Runnable { addNewMosaicTrim(item, event) },
                        withAnimation = false,
                        isEditing = true
                    )
                } else {
                    val trim = mediaViewModel.findMosaicTrimByTag(item.tag)
                    if (trim != null) {
                        submenuViewModel.applyDecoration(
                            trim.anchor.duration,
                            trim.decorationType,
                            trim.hasKeyFrame(mediaViewModel.frameCounter.get())
                        )
                        (navigator as MediaLayerNavigatorBridge).moveTrim(targetTrim = trim)
                    }
                }
            }
            is MosaicViewModel.MosaicEvent.ItemRemoved -> {
                binding.layoutDeco.removeDecorationByTag(event.item.tag, true)
                binding.layoutDeco.refreshDecorations()
            }
            is MosaicViewModel.MosaicEvent.ItemSelected -> {
                // Editing mode is applied only when it differs from the current one.
                val item = event.item
                val oneSideScaleShape = item.isOneSideScaleShape
                if (oneSideScaleShape) {
                    if (binding.layoutDeco.editingMode != DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON) {
                        binding.layoutDeco.applyState(
                            decorationType = DecorationType.MOSAIC,
                            editingMode = DecorationLayout.EditingMode.ONE_SIZE_TRANSFORM_ON,
                            visibleMode = DecorationLayout.VisibleMode.INVISIBLE
                        )
                    }
                } else {
                    if (binding.layoutDeco.editingMode != DecorationLayout.EditingMode.TRANSFORM_ON) {
                        binding.layoutDeco.applyState(
                            decorationType = DecorationType.MOSAIC,
                            editingMode = DecorationLayout.EditingMode.TRANSFORM_ON,
                            visibleMode = DecorationLayout.VisibleMode.INVISIBLE
                        )
                    }
                    // Shapes that scale on both sides keep a uniform scale
                    if (item.scaleX != item.scaleY) {
                        // Scales 1.5 and 1.2 both become 1.2.
                        val minScale = min(item.scaleX, item.scaleY)
                        item.scaleX = minScale
                        item.scaleY = minScale
                    }
                }
                // The trim for the selected item is written in updateMosaicTrim once its view
                // exists.
                binding.layoutDeco.addDecorationView(
                    item = item,
                    beginTrimming = true,
                    immediate = false,
                    postCreate = Runnable { updateMosaicTrim(item) },
                    withAnimation = false,
                    isEditing = true
                )
            }
            else -> {
            }
        }
    }

    /**
     * The cast to ItemUpdated holds because this is only called from the ItemUpdated branch. The
     * new trim starts with no animation model and the event's keyframe.
     */
    private fun addNewMosaicTrim(item: DecorationMosaicItem, event: MosaicViewModel.MosaicEvent) {
        val decorationView = binding.layoutDeco.findViewByTag(item.tag) ?: return
        val displayObject = DecorationDisplayObjectFactory.fromContainer(
            decorationView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            binding.layoutDeco.viewWidth,
            binding.layoutDeco.viewHeight
        ) ?: return
        // Once the trim is created, the callback makes it the captured trim, updates the submenu
        // and navigator for mosaic trims, and renders the current frame.
        mediaViewModel.addMosaicTrim(
            source = displayObject,
            item = item,
            animationSpec = Pair(null, true),
            keyFrameSpec = Pair((event as MosaicViewModel.MosaicEvent.ItemUpdated).keyFrame, false),
            videoTransform = true,
            transferState = false,
            enableBlur = false,
            selectAfterAdd = true
        ) { trim ->
            binding.layoutDeco.mCaptureTrim = trim
            if (trim is MosaicTrim) {
                submenuViewModel.applyDecoration(
                    trim.anchor.duration,
                    trim.decorationType,
                    trim.hasKeyFrame(mediaViewModel.frameCounter.get())
                )
                (navigator as MediaLayerNavigatorBridge).moveTrim(targetTrim = trim)
            }
            mediaViewModel.renderFrameSubject.onNext(mediaViewModel.frameCounter.get())
        }
    }

    /**
     * Writes the trim for a selected item from its current view, with no animation or keyframe
     * model, then renders the current frame.
     */
    private fun updateMosaicTrim(item: DecorationMosaicItem) {
        val decorationView = binding.layoutDeco.findViewByTag(item.tag) ?: return
        val displayObject = DecorationDisplayObjectFactory.fromContainer(
            decorationView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            binding.layoutDeco.viewWidth,
            binding.layoutDeco.viewHeight
        ) ?: return
        mediaViewModel.addMosaicTrim(
            source = displayObject,
            item = item,
            animationSpec = Pair(null, true),
            keyFrameSpec = Pair(null, true),
            videoTransform = true,
            transferState = false,
            enableBlur = false,
            selectAfterAdd = true
        ) { trim ->
            binding.layoutDeco.mCaptureTrim = trim
            mediaViewModel.renderFrameSubject.onNext(mediaViewModel.frameCounter.get())
        }
    }

    /**
     * Sets up the keyframe bar colour stream, may start a mosaic automatically, and then prepares
     * the overlay and the tooltip logic.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)
        // distinctUntilChanged recolours the bar only when the presence of a keyframe delete
        // button changes.
        submenuViewModel.subMenuData
            .observeOn(AndroidSchedulers.mainThread())
            .map { hasKeyframeMenuItem(it) }
            .distinctUntilChanged()
            .doOnNext { updateKeyframeColor(it) }
            .subscribe()
            .addTo(disposables)
        // A mosaic is added automatically only when the timeline is known, no decoration trims
        // exist, and at least MIN_DURATION remains. With a world end of 10,000,000, a time of
        // 9,950,000 and a margin of 100,000, only 50,000 remains, so none is added.
        val timeline = mediaViewModel.transitionFlow.value
        if (timeline != null &&
            timeline.worldEndTime - timeline.timeline >= TrimConstant.MIN_DURATION &&
            mediaViewModel.decorationTrims.isEmpty()) {
            // Delayed by 500 ms on the overlay's message queue.
            binding.layoutDeco.postDelayed({ addMosaicTrim() }, 500L)
        }
        // These run after the auto-add is only scheduled, so the overlay is set up before
        // addMosaicTrim runs.
        setupDecorationLayout()
        observeEditorState()
    }

    /**
     * Wires the layer navigator's callbacks. All listeners are set only when it is a
     * MediaLayerNavigatorBridge.
     */
    override fun onNavigatorReady() {
        super.onNavigatorReady()
        // The highlight is cleared each time playback starts.
        mediaViewModel.playState
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { isPlaying ->
                if (isPlaying) {
                    mediaViewModel.setHighlightedIndex(null)
                }
            }
            .subscribe()
            .addTo(disposables)
        val layerNavigator = navigator
        if (layerNavigator != null && layerNavigator is MediaLayerNavigatorBridge) {
            layerNavigator.setTimelineCallback(timelineCallback)
            // A time change highlights the focused trim, seeks, updates the overlay and timestamp,
            // and re-checks whether text or stickers fit at the navigator position.
            layerNavigator.setOnTimeChangeListener { timeUs, fromUser, _, _ ->
                mediaViewModel.setHighlightedIndex(focusedTrimId)
                mediaViewModel.seekPlayback(timeUs, fromUser)
                if (hasBinding()) {
                    binding.layoutDeco.updateControlsForTime(timeUs)
                    commonBinding.currentTimeStampView.setCurrentTime(timeUs)
                }
                addTrimsAtTime(layerNavigator.currentPosition)
            }
            // The highlight stays only when the selected trim is the focused one; otherwise focus
            // is dropped.
            layerNavigator.setOnTrimSelectedListener { trimId, _, _ ->
                val currentId = focusedTrimId
                if (currentId == null || trimId != currentId) {
                    mediaViewModel.setHighlightedIndex(null)
                    focusedTrimId = null
                } else {
                    mediaViewModel.setHighlightedIndex(focusedTrimId)
                }
                if (mediaViewModel.isPlaying()) {
                    mediaViewModel.setPlaybackLocked()
                }
                val trim = mediaViewModel.findTrimById(trimId)
                if (trim is DecorationLayer) {
                    if (hasBinding()) {
                        binding.layoutDeco.selectByTag(trim.viewTag, mediaViewModel.frameCounter.get())
                        layerNavigator.selectItem(trim.id)
                    }
                }
            }
            // Dragging a trim handle resizes through moveTrim with the default label and no seek.
            layerNavigator.setOnTrimHandleListener { trimId, adjustDuration, fromStart ->
                moveTrim(trimId, adjustDuration, fromStart)
            }
            // Moving a trim first checks the shifted span. On failure, a toast is shown for mosaic
            // trims, the navigator redraws and the move is abandoned.
            layerNavigator.setOnTrimMoveListener { trimId, offset, trackIndex ->
                val trim = mediaViewModel.findTrimById(trimId)
                if (trim != null) {
                    val outcome = requestTrim(
                        trim.anchor.startPresentationTimeUsInWorld + offset,
                        trim.anchor.duration,
                        DecorationMatcherProvider.matcher().invoke(trim)
                    )
                    if (outcome.isFailure) {
                        if (trim is MosaicTrim) {
                            val type = DecorationType.toEditorMenuType(trim.decorationType, false)
                            if (type != null) {
                                mediaViewModel.showToast((outcome as Outcome.Failure).reason.labelForMenu(type))
                            }
                        }
                        navigator?.postRedraw()
                        return@setOnTrimMoveListener
                    }
                }
                // If the id has no trim, the check above is skipped and the view model decides; a
                // null result ends the move.
                val movedTrim = mediaViewModel.moveMosaicTrim(trimId, offset, trackIndex)
                    ?: return@setOnTrimMoveListener
                movedTrim.updateAnimaionTime()
                mediaViewModel.updateTrim(movedTrim)
                binding.layoutDeco.mCaptureTrim = movedTrim
                // Same copy-fit rule as in moveTrim, with the error label built through the
                // one-argument toEditorMenuType.
                if (movedTrim.anchor.endPresentationTimeUs <= mediaViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
                    applyTrimCallback(movedTrim) { result ->
                        binding.layoutDeco.setDecorationLocked(movedTrim.viewTag, result is Outcome.Success)
                    }
                } else {
                    val copyButton = CopyTabButton()
                    copyButton.label = DecorationType.toEditorMenuType(movedTrim.decorationType)?.let {
                        EditorMenuType.getAddContentsErrorMessage(it)
                    }
                    submenuViewModel.addMenu(copyButton)
                    binding.layoutDeco.setDecorationLocked(movedTrim.viewTag, false)
                }
                navigator?.createAnimator(movedTrim.anchor.startPresentationTimeUsInWorld)
                mediaViewModel.onStackChanged(MosaicLabel.MoveMosaicToastLabel)
            }
            // A null id deselects the overlay. A mosaic trim runs the copy-fit probe and then
            // refreshes the cut and split buttons, whatever the outcome.
            layerNavigator.setOnSelectionChanged { trimId ->
                if (trimId == null) {
                    binding.layoutDeco.deselect(isController = true)
                } else {
                    val trim = mediaViewModel.findTrimById(trimId)
                    if (trim is MosaicTrim) {
                        applyTrimCallback(trim) {
                            updateKeyframeMenu()
                        }
                    }
                }
            }
            layerNavigator.setOnTrimSelectListener { alwaysVisible, trimId ->
                if (trimId != null) {
                    val trim = mediaViewModel.findTrimById(trimId)
                    if (trim is DecorationLayer) {
                        // Selects the view only if it is not already the captured one, then stores
                        // the visibility flag and the focus.
                        if (binding.layoutDeco.mCapturedView?.tag != trim.viewTag) {
                            binding.layoutDeco.selectByTag(trim.viewTag, mediaViewModel.frameCounter.get())
                        }
                    }
                }
                binding.layoutDeco.alwaysVisible = alwaysVisible
                focusedTrimId = trimId
            }
            layerNavigator.setOnSeekListener { timeUs ->
                mediaViewModel.seekPreviewSubject.onNext(timeUs)
            }
            // While dragging, the overlay is not always visible and focus is cleared. After
            // dragging, focus returns to the captured trim.
            layerNavigator.setOnDragStateListener { isDragging ->
                binding.layoutDeco.alwaysVisible = !isDragging
                if (binding.layoutDeco.alwaysVisible) {
                    focusedTrimId = binding.layoutDeco.mCaptureTrim?.id
                } else {
                    focusedTrimId = null
                }
            }
            layerNavigator.setOnLayerTrimListener { layerTrimParam: TrimTimelineLayer.LayerTrimParam ->
                mediaViewModel.layerTrimParam.onNext(layerTrimParam)
            }
            // When a scroll ends, the cut and split buttons and the text and sticker checks are
            // refreshed for the final position.
            layerNavigator.setOnScrollEndListener {
                updateKeyframeMenu()
                addTrimsAtTime(layerNavigator.currentPosition)
            }
        }
    }

    /**
     * Subscribes the fragment to the view-model streams. Every subscription is added to
     * disposables.
     */
    override fun bindViewModels() {
        super.bindViewModels()
        childFragmentManager.addOnBackStackChangedListener { onChooserBackStackChanged() }
        observeDecorationLayout()
        mediaViewModel.onDecorationSelected
            .doOnNext { pair -> handleDecorationSelection(pair) }
            .subscribe({ }, { it.printStackTrace() })
            .addTo(disposables)
        // onTimeChanged runs on every timeline value. The submenu is switched only when
        // isTimeAtEnd changes.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onTimeChanged(it) }
            .map { isTimeAtEnd(it) }
            .distinctUntilChanged()
            .doOnNext { updateSubmenuVisibility(it) }
            .subscribe({ }, { it.printStackTrace() })
            .addTo(disposables)
        // The keyframe buttons are updated only while a view is captured.
        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .filter { binding.layoutDeco.mCapturedView != null }
            .doOnNext { updateKeyframeButtons(it) }
            .subscribe()
            .addTo(disposables)
        mediaViewModel.stack.trimChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ pair -> onStackEvent(pair) }, Throwable::printStackTrace)
            .addTo(disposables)
        // A tap on the full preview clears both the overlay and the navigator selection.
        mediaViewModel.fullClick
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                binding.layoutDeco.deselect(isController = true)
                (navigator as MediaLayerNavigatorBridge).clearSelection()
            }
            .subscribe()
            .addTo(disposables)
        // Canceled events are dropped. throttleFirst then passes only the first event in each 100
        // ms window, so a second event of any kind within that window is discarded.
        editorMosaicViewModel.eventSubject
            .filter { it !is MosaicViewModel.MosaicEvent.Canceled }
            .throttleFirst(100L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onMosaicEvent(it) }
            .subscribe()
            .addTo(disposables)
        mediaViewModel.requestRefresh
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                (navigator as MediaLayerNavigatorBridge).refreshTimeline()
            }, Throwable::printStackTrace)
            .addTo(disposables)
        // Each submenu emission retries a deferred tooltip. showKeyframeTooltip checks the guide
        // preference again and may defer once more.
        submenuViewModel.subMenuData
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val data = pendingSubmenuData
                if (data != null && pendingToastStyle != null) {
                    showKeyframeTooltip(data, pendingToastStyle!!)
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    fun onItemSelected(item: DecorationItem) {
        val isTextItem = item is DecorationMosaicItem
    }

    /**
     * Leaving a submenu clears the selection on both the navigator and the overlay.
     */
    override fun popSubMenu() {
        (navigator as MediaLayerNavigatorBridge).clearSelection()
        binding.layoutDeco.deselect(isController = true)
    }

    /**
     * Resizes a trim by adjustDuration at its start or end. Mosaic trims are checked with
     * requestTrim first. The view model then adjusts the trim, keyframes past the new length are
     * dropped, the animation is rescaled, the copy-fit state is refreshed, the navigator moves to
     * the changed edge and the undo stack is labelled.
     */
    private fun moveTrim(
        trimId: Int,
        adjustDuration: Long,
        fromStart: Boolean,
        label: EditorLabel = MosaicLabel.TrimMosaicToastLabel,
        doRedraw: Boolean = false
    ) {
        val currentTrim = mediaViewModel.findTrimById(trimId)
        if (currentTrim is MosaicTrim) {
            var startTime = currentTrim.anchor.startPresentationTimeUsInWorld
            val duration = currentTrim.anchor.duration
            val newDuration: Long
            // From the start, start 1,000,000 with duration 4,000,000 and adjust 500,000 gives
            // start 1,500,000 and duration 3,500,000. From the end, -1,000,000 gives duration
            // 3,000,000.
            if (fromStart) {
                startTime += adjustDuration
                newDuration = duration - adjustDuration
            } else {
                newDuration = duration + adjustDuration
            }
            val outcome = requestTrim(startTime, newDuration, DecorationMatcherProvider.matcher().invoke(currentTrim))
            if (outcome is Outcome.Failure) {
                val type = DecorationType.toEditorMenuType(currentTrim.decorationType, false)
                if (type != null) {
                    mediaViewModel.showToast(outcome.reason.labelForMenu(type))
                }
                navigator?.postRedraw()
                return
            }
        }
        // A null trim from the view model ends the call with no further changes.
        val (trim, animationDuration) = mediaViewModel.adjustMosaicTrim(trimId, adjustDuration, fromStart)
        if (trim == null) {
            return
        }
        trim.source.keyFrameModel?.removeAllAfterTime(trim.anchor.duration)
        mediaViewModel.setHighlightedIndex(focusedTrimId)
        trim.adjustAnimationDuration(animationDuration, trim.anchor.duration)
        mediaViewModel.updateTrim(trim)
        // Same rule as the copy paths: the copy-after probe runs only when the trim ends at least
        // MIN_DURATION before the project end.
        if (trim.anchor.endPresentationTimeUs <= mediaViewModel.projectDurationUs - TrimConstant.MIN_DURATION) {
            applyTrimCallback(trim) {
                if (it is Outcome.Success) {
                    binding.layoutDeco.setDecorationLocked(trim.viewTag, true)
                } else {
                    binding.layoutDeco.setDecorationLocked(trim.viewTag, false)
                }
            }
        } else {
            val copyButton = CopyTabButton()
            copyButton.label = DecorationType.toEditorMenuType(trim.decorationType, false)?.let {
                EditorMenuType.getAddContentsErrorMessage(it)
            }
            submenuViewModel.addMenu(copyButton)
            binding.layoutDeco.setDecorationLocked(trim.viewTag, false)
        }
        // The navigator animator, and the seek when doRedraw is set, go to the edge that moved.
        if (fromStart) {
            val startTime = trim.anchor.startPresentationTimeUsInWorld
            navigator?.createAnimator(startTime)
            if (doRedraw) {
                mediaViewModel.seekPlayback(startTime, forceUpdate = true, syncTimeline = true)
            }
        } else {
            val endTime = trim.anchor.endPresentationTimeUs
            navigator?.createAnimator(endTime)
            if (doRedraw) {
                mediaViewModel.seekPlayback(endTime, forceUpdate = true, syncTimeline = true)
            }
        }
        // Focus is cleared after each resize.
        focusedTrimId = null
        mediaViewModel.onStackChanged(label)
    }

    override fun onFrameReady(inputIndex: Int, timestampUs: Long, shouldSeek: Boolean, label: EditorLabel) {
        // The callback's arguments are reused as the trim id, the duration change, the
        // from-start flag and the label, and a redraw is requested.
        moveTrim(inputIndex, timestampUs, shouldSeek, label, doRedraw = true)
    }

    /**
     * Back handling, in order. An open sticker layout ignores it, a chooser entry is popped, an
     * auto-caption child handles it itself, and an enabled submenu is closed. Only the
     * auto-caption branch can return true.
     */
    override fun onBackPressed(): Boolean {
        if (binding.stickerFrameLayout.visibility == View.VISIBLE) {
            return false
        }
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStackImmediate()
            return false
        }
        if (childFragmentManager.findFragmentByTag("EditorAutoCaptionFragment") != null) {
            val backPressHandler =
                childFragmentManager.findFragmentByTag("EditorAutoCaptionFragment") as BackPressHandler
            return backPressHandler.onBackPressed()
        }
        if (submenuViewModel.isSelectedMenuEnabled()) {
            popSubMenu()
            return false
        }
        super.onBackPressed()
        return false
    }

    /**
     * isFromTimelineLayer is read before super.onActivityCreated runs, so it is already set during
     * that call.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        isFromTimelineLayer = arguments?.getBoolean("isFromTimelineLayer", false) ?: false
        super.onActivityCreated(savedInstanceState)
        val focusTrimId = arguments?.getInt("focusTrimId", -1) ?: -1
        // Posting defers focusTrim to a later main-thread pass on the timeline layout's queue.
        commonBinding.timelineLayout.post {
            focusTrim(focusTrimId)
        }
    }

    /**
     * On teardown, a captured mosaic is extracted from the overlay and added as a DRAWER
     * decoration trim. Then decoration trims are switched from DRAWER to VIEW.
     */
    override fun onDestroyView() {
        mediaViewModel.setHighlightedIndex(null)
        mediaViewModel.setHighlightedIndex(null)
        var item: DecorationItem? = binding.layoutDeco.getCapturedItem()
        // An empty tag counts as nothing captured, so no trim is added.
        item = if (item!!.tag.isNotEmpty()) {
            item
        } else {
            null
        }
        item?.let { capturedItem ->
            binding.layoutDeco.extractGLDisplayObject(capturedItem.tag, false, mediaViewModel.frameCounter.get())
                .subscribe({
                    mediaViewModel.addDecorationTrim(
                        source = it,
                        item = capturedItem,
                        embedType = TrimExpressionType.DRAWER,
                        showToast = true,
                        isForceMove = true
                    )
                }, {
                    it.printStackTrace()
                }).addTo(disposables)
        }

        mediaViewModel.setTrimExpressionType(
            trimType = TrimType.Decoration,
            newMediaKey = TrimExpressionType.VIEW,
            previousMediaKey = TrimExpressionType.DRAWER
        )
        super.onDestroyView()
    }

    /**
     * Selecting any media deselects the overlay; a null id leaves it alone.
     */
    override fun onMediaSelected(selectedId: Int?) {
        selectedId?.let {
            binding.layoutDeco.deselect(isController = true)
        } ?: Unit
        super.onMediaSelected(selectedId)
    }

    override fun createCommonBinding(view: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(view)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): EditorBinding {
        return EditorBinding.inflate(inflater, parent, false)
    }

    @Inject
    override fun registerSubMenuTags() {
        super.registerSubMenuTags()
    }

    /**
     * Refreshing the background guide also deselects the overlay and pops the submenu state.
     */
    override fun updateBackgroundGuide() {
        super.updateBackgroundGuide()
        binding.layoutDeco.deselect(isController = true)
        submenuViewModel.popSubMenuState()
    }

}
