package unnamed

import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.stuckyi.extension.setGone
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fendezo.vitacn.R
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.StickerDownloadManager
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import unnamed.StickerViewItem as B612StickerViewItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.store.seeall.StoreSeeAllFragment
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.tooltip.CartoonTooltipLayout
import com.quavetia.stuckyi.presentation.viewmodel.applyTrim
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.checkAndPreDetection
import com.quavetia.stuckyi.presentation.viewmodel.checkAndPreDetectionOnMove
import com.quavetia.stuckyi.presentation.viewmodel.seekWithCallback
import com.quavetia.stuckyi.presentation.viewmodel.effectTrims
import com.quavetia.stuckyi.presentation.viewmodel.getEffectGroupTrims
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.quavetia.stuckyi.stack.StackChangeBus
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import com.quavetia.stuckyi.common.view.navigator.TimelineNavigator
import unnamed.EventTracker.EventType
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.toPublisher
import io.reactivex.rxkotlin.Flowables
import io.reactivex.Flowable
import com.quavetia.stuckyi.presentation.viewmodel.findPipTrimByHash
import com.quavetia.stuckyi.presentation.viewmodel.showToast
import com.quavetia.stuckyi.presentation.viewmodel.play
import com.quavetia.stuckyi.presentation.viewmodel.removeTrimById
import com.quavetia.stuckyi.presentation.viewmodel.findMediaPlayInfos
import com.quavetia.stuckyi.presentation.viewmodel.seekTo
import com.quavetia.stuckyi.presentation.viewmodel.updateSeekPosition
import com.quavetia.stuckyi.presentation.viewmodel.moveTrim
import com.quavetia.stuckyi.presentation.viewmodel.shiftTrim
import com.quavetia.stuckyi.presentation.viewmodel.addEffectTrim
import com.quavetia.stuckyi.presentation.viewmodel.findAvailableLayer
import com.quavetia.stuckyi.presentation.viewmodel.removeTrims
import com.quavetia.stuckyi.presentation.viewmodel.isSeekRequired

class EffectTrimFragment : MediaSubMenuFragment<TrimEditorBinding>(), FrameListener {
    /**
     * Read from the "isLandingMode" argument in onViewCreated; together with a sub fragment name
     * of "StickerChooserFragment" it opens the effect chooser as soon as the view exists.
     */
    private var isTimelineLayerFocused = false

    /**
     * True from onViewCreated until onDestroyView; filterChooserOk lets chooser OK clicks through
     * only while it is set, so a click arriving after the view is gone places nothing.
     */
    private var isActive = false

    /**
     * The effect trim selected on the timeline, or null when none is. It is assigned only in
     * applyTrimSelection, and many handlers read it with !!, so they rely on a selection existing
     * when their button is reachable.
     */
    private var selectedTrim: GroupTrim? = null

    /**
     * onEffectApplied takes its replace-the-selected-trim branch only while this is false;
     * confirmAction and onEffectApplied both set it back to false.
     */
    private var isLayerChooserShown = false

    private var pendingSeekTime: Long? = null

    /**
     * Disposed before each new preview step and set to null when a detection pass finishes or
     * fails, so a stale preview job cannot act after the preview has changed.
     */
    private var pendingDisposable: Disposable? = null

    /**
     * Disposed and cleared in onDestroyView.
     */
    private var effectSubscription: Disposable? = null

    /**
     * Created on first use by getAdjustController; always go through that getter (or
     * itemFavoriteUpdater), never this field, since it is null until then.
     */
    private var adjustController: FavoriteSyncer? = null

    /**
     * Created in onViewCreated; it is null before that, which is why onStoreItemClicked calls it
     * with ?.
     */
    private var vibrationHelper: VibrationHelper? = null

    /**
     * Mirrors the last value given to setEffectEnabled. While true, updateDetectionAvailability
     * leaves the preview trim out of its overlap check, so the preview does not block itself.
     */
    private var hasPendingSeek = false

    /**
     * Set in onDurationChanged to play the preview span once the seek completes; every path that
     * changes or drops the preview sets it to null first, so a late seek callback plays nothing.
     */
    private var onDismiss: (() -> Unit)? = null

    @Inject
    lateinit var adjustViewModel: EffectAdjustViewModel

    @Inject
    lateinit var downloader: StickerDownloadManager

    @Inject
    lateinit var navigationViewModel: StickerTrimViewModel

    @Inject
    lateinit var chooserViewModel: StickerViewModel2

    @Inject
    lateinit var editorStateHolder: LazyFragmentProvider<ProgressDialogFragment>

    /**
     * The running pre-detection check, started by awaitEffectApplied or applyEffectRange. It is
     * disposed before a new one is assigned, so only one runs at a time, and clearSubscription
     * drops it when the editor closes.
     */
    private var subscription: Disposable? = null

    private val menuType = EditorMenuType.EFFECT

    /**
     * 70 dp converted to pixels once at construction.
     */
    private val itemHeight = DisplayUtil.dipToPx(70f).toInt()

    override val itemPadding = DisplayUtil.dipToPx(15f).toInt()

    /**
     * Maps a sticker id (the preview's analyticsItemId) to the ids of the timeline trims created
     * from it. onEffectApplied appends each new trim id; the delete button removes the id and
     * drops the key once its list is empty.
     */
    private var analyticsTrimIds = HashMap<Long, MutableList<Int>>()

    /**
     * End of the preview playback span in µs, or -1 when no preview span is set. onDurationChanged
     * and onPlaybackRangeChanged set it, and resetEffectState puts it back to -1.
     */
    private val lastPlayTime = AtomicLong(-1L)

    /**
     * Start time in µs at which a new effect is placed and its preview played; -1 means unset.
     * applyDownloadedSticker and onPlaybackRangeChanged fall back to the selected trim's start
     * when they find -1.
     */
    private var currentPresentationTime = -1L

    /**
     * Synchronized because applyDownloadedSticker appends to it from the download pipeline, which
     * may not run on the main thread.
     */
    private val trimList: MutableList<Trim<*>> = Collections.synchronizedList(ArrayList<Trim<*>>())

    /**
     * The callback receives the stack label and a flag: true reports a stack change for that label
     * to the media view model, false clears its edit state instead. onTrimChanged refers to this
     * same object.
     */
    private var stackChangeDispatcher = LayoutStateHolder<EditorLabel, Boolean, Unit>({ stackType, show ->
        if (show) {
            mediaViewModel.onStackChanged(stackType)
        } else {
            mediaViewModel.clearEditState(false)
        }
    })

    private val leftInset = DisplayUtil.dipToPx(112f).toInt()

    private val rightInset = DisplayUtil.dipToPx(71f).toInt()

    /**
     * Lazy so the screen size is read on first use. Example at density 3 on a 1080 px wide screen:
     * 1080 − 336 − 213 = 531 px.
     */
    private val availableWidth by lazy { DisplayUtil.getScreenSize().x - leftInset - rightInset }

    private val bottomInset = DisplayUtil.dipToPx(71f).toInt()

    /**
     * The 71 dp inset is subtracted from both sides; with the same screen as above, 1080 − 213 −
     * 213 = 654 px.
     */
    private val maxWidth by lazy {
        DisplayUtil.getScreenSize().x - bottomInset - bottomInset
    }

    /**
     * Cleared when the favorite banner is clicked.
     */
    private val bannerSubscriptions = CompositeDisposable()

    /**
     * Registered with navigationViewModel before the layer chooser opens; when the trim pick
     * completes it forwards the completion to the navigator.
     */
    private val modeListener = object : StickerTrimViewModel.TrimCompletionListener {
        override fun onComplete() {
            navigator?.onTrimCompleted()
        }
    }

    /**
     * Applies the edited effect to the timeline and leaves the adjust mode.
     */
    private val confirmAction: () -> Unit = {
        previewGroupTrim.analyticsItemId = null
        isLayerChooserShown = false
        requireBinding.layerFragmentLayout.setGone()
        getAdjustController().clear()
        resetToDefault(false, !previewGroupTrim.equalKuruSceneTrims(selectedTrim))
        if (selectedTrim == null) {
            // With nothing selected there is no trim to apply, so only the player and the timeline
            // return to the current frame.
            seekTo(mediaViewModel.frameCounter.get())
        } else {
            val adjustItems = adjustViewModel.getAdjustItems()
            if (adjustItems != null) {
                // The panel's values are written into the selected trim before it is applied, so
                // the applied trim carries the adjusted strengths.
                selectedTrim!!.updateStickerSliderValueHashMap(adjustItems)
            }
            mediaViewModel.applyTrim(selectedTrim!!, TrimType.Effect)
            // Passes false, the value for which the dispatcher's callback clears the edit state
            // rather than recording a stack change.
            stackChangeDispatcher.restore(false)
            // Back to unset, so the next downloaded sticker starts at the selected trim's start
            // instead of a stale time.
            currentPresentationTime = -1L
            seekTo(mediaViewModel.frameCounter.get())
        }
    }

    /**
     * Closes the chooser: forgets the requested sub fragment, pops the top child back stack entry
     * at once and hides its container.
     */
    private fun updateFrameVisibility() {
        resetChildState()
        childFragmentManager.popBackStackImmediate()
        requireBinding.frameLayout.setGone()
    }

    private fun onSubscriptionError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Same closing steps as updateFrameVisibility, for the store container instead of the
     * chooser's.
     */
    private fun hideOtherFragment() {
        resetChildState()
        childFragmentManager.popBackStackImmediate()
        requireBinding.fragmentOthers.setGone()
    }

    /**
     * Driven by the adjust view model's visibility subject. Only an applied adjustment is logged,
     * but both outcomes leave adjust mode, clear the panel's items and run confirmAction.
     */
    private fun onApplyEffectAdjust(applied: Boolean) {
        if (applied) {
            analyticsExecutor.logEvent(
                EventTracker.EventType.EFFECT_ADJUST_APPLY,
                AnalyticsParam(
                    itemId = previewGroupTrim.analyticsItemId,
                    custom = adjustViewModel.buildValueString(previewGroupTrim.groupTrim)
                )
            )
        }
        chooserViewModel.adjustMode.postValue(false)
        adjustViewModel.setAdjustItems(null)
        confirmAction()
    }

    /**
     * Timeline clicks drop the focused trim on the media layer; with another navigator type the
     * click does nothing.
     */
    private fun clearMediaLayerFocus(unit: Unit) {
        if (navigator is MediaLayerNavigatorBridge) {
            (navigator as MediaLayerNavigatorBridge).setFocusedTrimId(null)
        }
    }

    private fun logNavigationError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Shows the favorite view with its current state or hides it. A changed item re-selects it in
     * its pack, with -1 as the current item when the controller has none, and needsReload
     * refreshes the favorite list.
     */
    private fun onFavoriteUpdated(state: FavoriteSyncer.FavoriteUpdateResult) {
        if (state.isFavoriteVisible) {
            requireBinding.favoriteView.setFavorite(state.isFavorite)
            requireBinding.favoriteView.show()
        } else {
            requireBinding.favoriteView.setGone()
        }
        val changedItemId = state.changedItemId
        if (changedItemId != null) {
            chooserViewModel.setPackSelection(EffectCategory.EFFECT.value, getAdjustController().getCurrentItemId() ?: -1L, changedItemId)
        }
        if (state.needsReload) {
            chooserViewModel.refreshFavorites()
        }
    }

    /**
     * The media view model's refresh request is passed on to the chooser as a refresh event.
     */
    private fun onChooserDismissed(unit: Unit) {
        chooserViewModel.refreshEvent.onNext(Unit)
    }

    private fun onRefreshError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The banner stream takes a single click; the click hides the banner for good by telling the
     * chooser view model it was dismissed.
     */
    private fun onFavoriteBannerClicked(unit: Unit) {
        bannerSubscriptions.clear()
        requireBinding.favoriteBannerLayout.setGone()
        chooserViewModel.dismissFavoriteBanner()
    }

    private fun onDisplayUpdated(display: ProgressDisplay) {
        // The host is attached on every change; a display that should not show hides it instead of
        // requireBinding.
        val host = editorStateHolder.create(childFragmentManager)
        if (display.show) {
            host.show { it.bind(display) }
        } else {
            host.dismiss()
        }
    }

    /**
     * The emitted flag becomes onEffectApplied's analytics switch.
     */
    private fun onChooserOkClicked(ok: Boolean) {
        onEffectApplied(ok)
    }

    private fun logApplyError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Called with the "focusTrimId" argument; focusTrim returns early when no trim has that id.
     */
    private fun onLayerIndexSelected(trimId: Int) {
        focusTrim(trimId)
    }

    /**
     * The emitted value is ignored: only whether this fragment is still active decides.
     */
    private fun filterChooserOk(value: Boolean): Boolean {
        return isActive
    }

    /**
     * Each progress value attaches (or reuses) the dialog and sets its progress.
     */
    private fun onProgressChanged(progress: Float) {
        editorStateHolder.create(childFragmentManager).show { it.progress = progress }
    }

    /**
     * Restores the draw layer of the selected trim when the media layer still focuses it,
     * and returns to the default menu once no child fragment is left (the layer chooser's frame
     * is hidden with it).
     */
    private fun onEffectDrawLayerRefresh() {
        if (isChildBackStackEmpty()) {
            // The draw layer is restored only through an unlocked media layer bridge; any other
            // navigator skips it.
            val bridge = navigator as? MediaLayerNavigatorBridge
            if (bridge != null && !bridge.isLayerLocked()) {
                val focusedTrimId = (navigator as? MediaLayerNavigatorBridge)?.focusedTrimId()
                // When neither a focused trim nor a selection exists both sides are null and the
                // check passes, but trim is then null and nothing is applied.
                if (focusedTrimId == selectedTrim?.id) {
                    val trim = selectedTrim
                    if (trim != null) {
                        val helper = submenuViewModel
                        // A trim without its own draw anchor falls back to the default layer type
                        // for its detection need.
                        val layerType = trim.source.effectDrawAnchor?.effectDrawLayerType
                            ?: EffectDrawAnchor.defaultLayerType(trim.needDetection())
                        helper.applyEffect(layerType, trim.needDetection())
                    }
                }
            }
        }
        // Checked again on its own: the menu reset runs whenever the back stack is empty, whether
        // or not the layer was restored above.
        if (childFragmentManager.backStackEntryCount == 0) {
            requireBinding.layerFragmentLayout.setGone()
            mediaViewModel.selectSubMenu(EditorMenuItem.NoneButton())
        }
    }

    /**
     * The same dispatcher as stackChangeDispatcher: attach(label) before a chooser or menu opens,
     * restore(true) to record a change, restore(false) to drop it, cancel on destroy.
     */
    private var onTrimChanged: LayoutStateHolder<EditorLabel, Boolean, Unit> = stackChangeDispatcher

    /**
     * Read through the application's resources, so it needs no attached context at construction.
     */
    private val collapsedHeight: Int =
        StuckyiApplication.instance().resources.getDimensionPixelSize(R.dimen.collapase_menu_item_size)

    /**
     * Turns the chosen preview into a timeline effect. With a selection and the layer chooser
     * closed, a different preview replaces the selected trim at its start, duration and layer, and
     * EFFECT_USE is logged when requested. Otherwise, if a sticker was chosen, the effect is
     * placed at currentPresentationTime (or over the selected trim), recorded in history and
     * analyticsTrimIds, played once and saved.
     */
    private fun onEffectApplied(isSendAnalytics: Boolean) {
        // The adjust values and sliders are saved and reset first, while the preview still holds
        // the chosen sticker.
        restoreAdjustmentStickerState()
        getSliderController().emitDefaultState()
        getAdjustController().reset()
        var layerHierarchy: Int? = null
        if (selectedTrim != null && !isLayerChooserShown) {
            // Removes the preview without re-seeking the player or redrawing; the new trim is
            // added below.
            resetToDefault(false, false)
            // The preview differs from the selected trim: replace the selected trim with a new one
            if (previewGroupTrim.id != selectedTrim!!.id) {
                // The replacement keeps the selected trim's duration, not the preview's.
                val duration = selectedTrim!!.anchor.duration
                val effectDrawAnchor = selectedTrim?.source?.effectDrawAnchor
                val effectDrawLayerType = effectDrawAnchor?.effectDrawLayerType
                    ?: EffectDrawAnchor.defaultLayerType(previewGroupTrim.needDetection())
                // The layer type comes from the selected trim's anchor, or else the default for
                // the preview's detection need; the media hash id is carried over so a PiP-bound
                // effect stays bound.
                val anchor = EffectDrawAnchor(effectDrawLayerType, effectDrawAnchor?.mediaHashId)
                layerHierarchy = selectedTrim?.anchor?.layerHierarchy
                val trim = mediaViewModel.addEffectTrim(
                    previewGroupTrim.source.trimList,
                    selectedTrim!!.anchor.startPresentationTimeUsInWorld,
                    previewGroupTrim.source.title,
                    duration,
                    isSelected = true,
                    speed = previewGroupTrim.source.speed,
                    effectDrawAnchor = anchor,
                    categoryId = previewGroupTrim.source.categoryId,
                    needDetection = previewGroupTrim.needDetection(),
                    layerHierarchy = layerHierarchy
                ) ?: return
                val bridge = navigator as MediaLayerNavigatorBridge
                // The old trim leaves the model first, then the bridge; the new one is added to
                // the bridge as selected, recorded as a stack change and selected here.
                mediaViewModel.removeTrimById(selectedTrim!!.id, true)
                bridge.removeTrim(selectedTrim)
                bridge.addTrim(trim, true)
                onTrimChanged.restore(true)
                applyTrimSelection(trim)
            }
            if (isSendAnalytics) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.EFFECT_USE,
                    AnalyticsParam(
                        itemId = previewGroupTrim.analyticsItemId,
                        packageId = previewGroupTrim.source.categoryId,
                        custom = adjustViewModel.buildValueString(previewGroupTrim.groupTrim)
                    )
                )
            }
            // Ends the replace path: nothing below runs while a trim is selected and the layer
            // chooser is closed.
            return
        }
        isLayerChooserShown = false
        // No sticker has been chosen since the last reset, so there is nothing to place.
        if (previewGroupTrim.analyticsItemId == null) {
            return
        }
        analyticsExecutor.logEvent(
            EventTracker.EventType.EFFECT_USE,
            AnalyticsParam(
                itemId = previewGroupTrim.analyticsItemId,
                packageId = previewGroupTrim.source.categoryId,
                custom = adjustViewModel.buildValueString(previewGroupTrim.groupTrim)
            )
        )
        onDismiss = null
        pendingDisposable?.dispose()
        resetToDefault(false, false)
        // An empty preview has no scenes to place; only the presentation time is reset.
        if (previewGroupTrim.source.trimList.isEmpty()) {
            setCurrentPresentationTime(-1L)
            return
        }
        // The preview's length is the default; when a trim is selected, its length and start win.
        var duration = previewGroupTrim.anchor.duration
        val effectDrawAnchor = selectedTrim?.source?.effectDrawAnchor
        val effectDrawLayerType = effectDrawAnchor?.effectDrawLayerType
            ?: EffectDrawAnchor.defaultLayerType(previewGroupTrim.needDetection())
        val anchor = EffectDrawAnchor(effectDrawLayerType, effectDrawAnchor?.mediaHashId)
        // An existing trim is replaced in place: take over its start time and duration
        if (selectedTrim != null) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            // With the same scenes the old trim is removed by type and id through the predicate;
            // otherwise it is removed by id with the redraw flag.
            if (previewGroupTrim.equalKuruSceneTrims(selectedTrim)) {
                mediaViewModel.removeTrims { it.type == selectedTrim!!.type && it.id == selectedTrim!!.id }
            } else {
                mediaViewModel.removeTrimById(selectedTrim!!.id, true)
            }
            duration = selectedTrim!!.anchor.duration
            (navigator as MediaLayerNavigatorBridge).removeTrim(selectedTrim)
        }
        // Checked in onDestroyView, which then resets the scheme mode state.
        isDirty = true
        // Null when nothing is selected, in which case addEffectTrim receives no layer.
        layerHierarchy = selectedTrim?.anchor?.layerHierarchy
        val trim = mediaViewModel.addEffectTrim(
            previewGroupTrim.source.trimList,
            currentPresentationTime,
            previewGroupTrim.source.title,
            duration,
            isSelected = true,
            speed = previewGroupTrim.source.speed,
            effectDrawAnchor = anchor,
            categoryId = previewGroupTrim.source.categoryId,
            needDetection = previewGroupTrim.needDetection(),
            layerHierarchy = layerHierarchy
        ) ?: return
        // analyticsItemId is non-null here (checked above); a missing category id is recorded as
        // -1.
        chooserViewModel.addToHistory(
            previewGroupTrim.analyticsItemId!!.toLong(),
            previewGroupTrim.source.categoryId ?: -1L,
            EffectCategory.EFFECT.value
        )
        (navigator as MediaLayerNavigatorBridge).addTrim(trim, true)
        applyTrimSelection(trim)
        // Creates the list for a sticker on its first use, then appends the new trim id, so each
        // sticker maps to every trim it produced.
        var trimIds = analyticsTrimIds[previewGroupTrim.analyticsItemId!!.toLong()]
        if (trimIds == null) {
            trimIds = ArrayList()
            analyticsTrimIds[previewGroupTrim.analyticsItemId!!.toLong()] = trimIds
        }
        trimIds.add(trim.id)
        // The player and the timeline go to the new trim's start, then play runs from the playhead
        // to one µs past the trim's end.
        mediaViewModel.seekTo(trim.anchor.startPresentationTimeUsInWorld)
        scrollTimelineTo(trim.anchor.startPresentationTimeUsInWorld)
        startPlayback(trim.anchor.endPresentationTimeUs + 1L)
        onTrimChanged.restore(true)
        mediaViewModel.saveProjectTrimAsync()
        // Unset again, so the next pick does not reuse this placement time.
        setCurrentPresentationTime(-1L)
    }

    private fun onEffectAppliedError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Clears the chooser's effect selection (item -1, 0) and reloads the effect pack data.
     */
    private fun clearEffectSelection() {
        val category = EffectCategory.EFFECT
        chooserViewModel.setPackSelection(category.value, -1L, 0L)
        chooserViewModel.refreshPackData(category.value)
    }

    /**
     * A disabled chooser item was clicked: the segmentation error toast explains why it cannot be
     * added.
     */
    private fun onChooserDisabled(unit: Unit) {
        mediaViewModel.showToast(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
    }

    /**
     * The panel state must be expanded, the chooser visible and autoPlaySubject exactly false; a
     * null value counts as not false.
     */
    private fun shouldShowChooser(state: ChooserState, isChooserFragmentVisible: Boolean): Boolean {
        return state.isExpanded() && isChooserFragmentVisible &&
            chooserViewModel.autoPlaySubject.value == false
    }

    /**
     * Acts only while the adjust fragment is attached. Precondition: the preview's first trim is a
     * KuruSceneTrim (first() throws on an empty list); its strengths are saved under its sticker
     * id when that id exists.
     */
    private fun restoreAdjustmentStickerState() {
        if (childFragmentManager.findFragmentByTag(TAG_EFFECT_ADJUSTMENT_FRAGMENT) != null) {
            val stickerId =
                (previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerId
            val stickerSliderStrengthList =
                (previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList
            if (stickerId != null) {
                adjustViewModel.saveStickerAdjust(stickerId, stickerSliderStrengthList)
            }
        }
    }

    private fun onSegmentationErrorFailed(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * true shows the segmentation error toast; false hides the top toast.
     */
    private fun onDisableToastChanged(showDisableToast: Boolean) {
        if (showDisableToast) {
            mediaViewModel.showToast(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
        } else {
            mediaViewModel.toastSubject.onNext(ToastDisplay(false, ToastDisplay.DisplayType.TOP))
        }
    }

    /**
     * Opens the effect chooser for a scheme action and selects the pack and item it names. The
     * presentation time becomes the playhead (0 without a bridge), the adjust stub and tooltip are
     * hidden and the chooser label is attached before the pack lookup.
     */
    private fun selectEffectItem(packList: List<ItemsProvider<ElementContract>>, packId: Long?, itemId: Long?) {
        val timelineNavigatorBridge: MediaLayerNavigatorBridge? = navigator as? MediaLayerNavigatorBridge

        setCurrentPresentationTime(timelineNavigatorBridge?.currentPositionUs ?: 0L)
        requireBinding.effectAdjustStub?.setGone()
        view?.findViewById<CartoonTooltipLayout>(R.id.tooltip)?.setGone()
        hideDetectionIfNeeded(true)
        showStickerChooser()

        onTrimChanged.attach(EditorLabel.EffectLabel.EffectButtonLabel)

        val packAndItem: Pair<ItemsProvider<ElementContract>?, ElementContract?>
        if (packId == null) {
            if (itemId == null) {
                null to null
            }
            // Without a pack id, look the item up in every pack except the history pack
            var foundPack: ItemsProvider<ElementContract>? = null
            var foundItem: ElementContract? = null
            // The history pack is skipped, so the item resolves to a regular pack; the first pack
            // holding the id wins. Example: packId null, itemId 7, packs A and B both holding 7 →
            // pack A.
            for (pack in packList.filter { it.id != HistoryStickerPack.getPackId() }) {
                foundItem = pack.items.firstOrNull { it.id == itemId }
                if (foundItem != null) {
                    foundPack = pack
                    break
                }
            }
            packAndItem = foundPack to foundItem
        } else {
            // With a pack id the item is looked up only inside that pack; it is null when itemId
            // is null or absent from it.
            val pack = packList.firstOrNull { it.id == packId }
            packAndItem = pack to pack?.items?.firstOrNull { it.id == itemId }
        }
        val (currentPack, currentItem) = packAndItem

        // A found pack is selected with its item (-1 when none); emitting the item into
        // onItemSelected starts the same download path as a tap. Without a pack the effect
        // selection is cleared.
        if (currentPack != null) {
            chooserViewModel.selectPack(EffectCategory.EFFECT.value, currentPack.id, currentItem?.id ?: -1L, true)
            if (currentItem != null) {
                chooserViewModel.onItemSelected.onNext(currentItem)
            }
        } else {
            chooserViewModel.clearSelection(EffectCategory.EFFECT.value, true)
        }
    }

    private fun logDismissError(e: Throwable) {
        e.printStackTrace()
    }

    private var isInteracting = false

    /**
     * Set in onStickerSelected and compared by isSelectedSticker, so only the download of the last
     * picked item is applied; resetEffectState sets it back to null, dropping late results.
     */
    private var pendingStickerId: Long? = null

    private var pendingAction: (() -> Unit)? = null

    private var activeDisposable: Disposable? = null

    /**
     * Sets or clears the selection and re-derives everything that depends on it. Null clears the
     * bridge selection (only if one existed), resets the menu type and dims the layer button; a
     * trim brightens it and applies its draw layer type. The chosen time is the playhead, or a new
     * trim's start, and feeds detection availability, the presentation time and the menus.
     */
    private fun applyTrimSelection(selectedTrimInfo: GroupTrim?) {
        val pipLayerOn: Long
        if (selectedTrimInfo == null) {
            if (selectedTrim != null) {
                (navigator as MediaLayerNavigatorBridge).clearSelection()
            }

            submenuViewModel.resetMenuType()
            pipLayerOn = (navigator as MediaLayerNavigatorBridge).currentPositionUs
            chooserViewModel.layerButtonAlpha.setValue(0.4f)
        } else {
            chooserViewModel.layerButtonAlpha.setValue(1f)

            submenuViewModel.applyEffect(
                selectedTrimInfo.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.defaultLayerType(
                    selectedTrimInfo.needDetection()
                ),
                selectedTrimInfo.needDetection()
            )

            if (selectedTrim?.id != selectedTrimInfo.id) {
                // A newly selected trim that does not contain the playhead pulls the playhead to
                // its nearer end. Example: playhead at 5 s, trim 6 s–9 s → startDelta 1 s,
                // endDelta 4 s, so everything seeks to 6 s.
                if (!selectedTrimInfo.anchor.contains(mediaViewModel.frameCounter.get())) {
                    // Jump to whichever end of the trim is nearer to the current time.
                    val currentPlaybackTime = mediaViewModel.frameCounter.get()
                    val startDelta = abs(currentPlaybackTime - selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                    val endDelta = abs(currentPlaybackTime - selectedTrimInfo.anchor.endPresentationTimeUs)
                    if (startDelta < endDelta) {
                        navigator?.scrollTo(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        commonBinding.currentTimeStampView.setCurrentTime(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        mediaViewModel.seekSubject.onNext(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        mediaViewModel.seekTo(selectedTrimInfo.anchor.startPresentationTimeUsInWorld, fromTrimUpdater = true)
                    } else {
                        mediaViewModel.seekSubject.onNext(selectedTrimInfo.anchor.endPresentationTimeUs)
                        mediaViewModel.seekTo(selectedTrimInfo.anchor.endPresentationTimeUs, fromTrimUpdater = true)
                        commonBinding.currentTimeStampView.setCurrentTime(selectedTrimInfo.anchor.endPresentationTimeUs)
                        // Only the end branch adds the guide center offset to the scroll; the
                        // start branch scrolls to the exact start.
                        navigator?.scrollTo(selectedTrimInfo.anchor.endPresentationTimeUs + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET)
                    }
                }
                pipLayerOn = selectedTrimInfo.anchor.startPresentationTimeUsInWorld
            } else {
                pipLayerOn = (navigator as MediaLayerNavigatorBridge).currentPositionUs
            }
        }

        // Stored before the updates below because each of them reads selectedTrim.
        selectedTrim = selectedTrimInfo
        updateDetectionAvailability(pipLayerOn)
        setCurrentPresentationTime(pipLayerOn)
        updateMenuState(pipLayerOn)
        updateTrimState(pipLayerOn)

        updateAdjustmentMenu()
    }

    private fun logTrimUpdateError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Sizes the chooser container to the expanded or collapsed control area height, matching the
     * timeline's state when the view is created.
     */
    private fun updateControlAreaHeight2() {
        val expandHeight = requireContext().resources.getDimension(
            R.dimen.control_area_height_expand
        ).toInt()
        val collapseHeight = requireContext().resources.getDimension(
            R.dimen.control_area_height_collapse
        ).toInt()
        (requireBinding.frameLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = if (mediaViewModel.isTimelineExpanded()) {
                expandHeight
            } else {
                collapseHeight
            }
            requireBinding.frameLayout.layoutParams = this
        }
    }

    /**
     * The media list changed: presentation time, menus and trim buttons are recomputed at the
     * playhead and the preview redrawn. The bridge cast requires the media layer navigator.
     */
    private fun onMediaPlayListChanged(list: List<*>) {
        setCurrentPresentationTime((navigator as MediaLayerNavigatorBridge).currentPositionUs)
        updateMenuState((navigator as MediaLayerNavigatorBridge).currentPositionUs)
        updateTrimState((navigator as MediaLayerNavigatorBridge).currentPositionUs)
        mediaViewModel.refreshPreview()
    }

    /**
     * The flag is ignored: whenever the adjust fragment is attached its container is hidden.
     */
    private fun onAdjustmentFragmentChanged(visible: Boolean) {
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            requireBinding.adjustLayoutFragment.setGone()
        }
    }

    /**
     * Same as onDisableToastChanged, reading the application through its instance property.
     */
    private fun onDisableToastChanged2(isSegError: Boolean) {
        if (isSegError) {
            mediaViewModel.showToast(StuckyiApplication.instance.getString(R.string.effect_seg_error_desc))
        } else {
            mediaViewModel.toastSubject.onNext(ToastDisplay(false, ToastDisplay.DisplayType.TOP))
        }
    }

    private fun onDownloadError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onSegmentationToastError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Replaces any open adjust panel with a new one for the group's sticker. Menu 1 (from the
     * adjust button) starts from the strengths stored on the trim; menu 0 (from the chooser)
     * starts from the values saved for the sticker. Precondition: the group's first trim is a
     * KuruSceneTrim with at least one sticker item.
     */
    private fun showAdjustmentPanel(currentMenu: Int, groupTrim: GroupTrim) {
        hideAdjustFragment()

        val sticker = (groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
        requireBinding.adjustLayoutFragment.show()

        val adjustFragment = EffectAdjustFragment.newInstance(
            currentMenu,
            sticker.stickerId,
            mediaViewModel.isTimelineExpanded()
        )

        // Slider configs take precedence; the two slider meta values are used only when there are
        // none.
        val items = if (sticker.sliderConfigs != null) {
            adjustViewModel.createAdjustItems(sticker.sliderConfigs)
        } else {
            adjustViewModel.createSliderItems(sticker.sliderMeta, sticker.sliderMeta2)
        }

        // Menu 1 takes the strengths stored on the trim; other menus take the values saved for the sticker.
        if (currentMenu == 1) {
            adjustViewModel.copyWithScaledValues(
                groupTrim.source.trimList.first().let {
                    it as KuruSceneTrim
                }.source.stickerSliderStrengthList,
                items
            )?.let {
                adjustFragment.setAdjustItems(it)
            }
        } else {
            adjustViewModel.restoreItemValues(
                sticker.stickerId,
                items
            )?.let {
                adjustFragment.setAdjustItems(it)
            }
        }
        // The view model keeps the freshly built items; the fragment gets the converted list only
        // when one was returned.
        adjustViewModel.setAdjustItems(items)

        // Added under the "EffectAdjustmentFragment" tag and back stack name, so
        // hideAdjustFragment and back presses find and pop it, and each pop triggers
        // onEffectDrawLayerRefresh.
        val transaction = childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200, R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            .add(requireBinding.adjustLayoutFragment.id, adjustFragment, "EffectAdjustmentFragment")

        transaction.addToBackStack("EffectAdjustmentFragment")
        transaction.commit()
    }

    /**
     * Download results are applied only while the chooser container is visible; the result itself
     * is not inspected.
     */
    private fun isFrameVisible(event: StickerDownloadManager.DownloadResult): Boolean {
        return requireBinding.frameLayout.visibility == View.VISIBLE
    }

    /**
     * The adjust confirm event redraws the bridge's layers.
     */
    private fun onEditorRefresh(unit: Unit) {
        (navigator as MediaLayerNavigatorBridge).refreshLayers()
    }

    /**
     * Requires a selected trim. An open layer chooser is popped first (asynchronously) together
     * with the sub menu; the new one is added for the selected trim's id into layerFragmentLayout.
     */
    private fun showLayerChooser() {
        if (childFragmentManager.findFragmentByTag("EffectLayerChooserFragment") != null) {
            childFragmentManager.popBackStack()
            popSubMenu()
        }

        requireBinding.layerFragmentLayout.show()
        val trim = selectedTrim!!
        val layerChooserFragment = EffectLayerChooserFragment.newInstance(
            trim.id
        )
        val transaction = childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200, R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            .add(R.id.layerFragmentLayout, layerChooserFragment, "EffectLayerChooserFragment")

        transaction.addToBackStack("EffectLayerChooserFragment")
        transaction.commit()
    }

    /**
     * Keeps only results whose first pair element, the content key later passed to
     * createEffectTrims, is non-empty.
     */
    private fun hasStickerName(event: StickerDownloadManager.DownloadResult): Boolean {
        val (pair) = event
        return pair.first.isNotEmpty()
    }

    /**
     * Only ADD_REPLACE changes with group trims matter. The last group trim is the candidate; an
     * existing selection is kept when its id still exists (re-fetched so the updated instance is
     * used), otherwise the candidate is selected here and on the bridge. Other change types are
     * ignored.
     */
    private fun onStackChanged(event: Pair<StackChangeBus.ChangeType, List<*>>) {
        val (action, trims) = event
        val groupTrims = trims.filterIsInstance<GroupTrim>()
        if (groupTrims.isEmpty()) {
            return
        }
        when (action) {
            StackChangeBus.ChangeType.ADD_REPLACE -> {
                val trim = groupTrims.lastOrNull()
                if (trim != null) {
                    if (selectedTrim != null) {
                        // Keep the current selection when it still exists after the change.
                        val updatedTrim = mediaViewModel.findTrimById(selectedTrim!!.id)
                        if (updatedTrim != null) {
                            applyTrimSelection(updatedTrim as GroupTrim)
                        } else {
                            applyTrimSelection(trim)
                            (navigator as MediaLayerNavigatorBridge).selectTrim(trim.id)
                        }
                    } else {
                        applyTrimSelection(trim)
                        (navigator as MediaLayerNavigatorBridge).selectTrim(trim.id)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Stores the time as given; -1 is the "unset" value the rest of the class checks for.
     */
    private fun setCurrentPresentationTime(timeUs: Long) {
        when {
            timeUs < 0 -> currentPresentationTime = timeUs
            else -> currentPresentationTime = timeUs
        }
    }

    private fun setEffectEnabled(enabled: Boolean) {
        // Posted: applyDownloadedSticker calls this on the download's worker thread.
        if (enabled) {
            // Full alpha for an enabled effect, 0.4 for a disabled one.
            chooserViewModel.adjustButtonAlpha.postValue(1f)
        } else {
            chooserViewModel.adjustButtonAlpha.postValue(0.4f)
        }
        hasPendingSeek = enabled
    }

    /**
     * The path must be non-empty and the sticker id must match the last pick, so a download
     * finishing after another pick is dropped.
     */
    private fun isSelectedSticker(event: StickerDownloadManager.DownloadResult): Boolean {
        val (pair) = event
        val (path, sticker) = pair
        return path.isNotEmpty() && pendingStickerId == sticker.stickerId
    }

    /**
     * True once the list holds any pack other than the history pack; the scheme stream waits for
     * such a list and takes only the first.
     */
    private fun containsFavoritePack(packList: List<ItemsProvider<ElementContract>>): Boolean =
        packList.any { it.id != HistoryStickerPack.getPackId() }

    /**
     * Holds the favorite banner's fade animations; cleared in onDestroyView.
     */
    private val disposables7 = CompositeDisposable()

    /**
     * The banner appears only when the chooser view model allows it, and is marked shown before
     * the animation so it is not shown again.
     */
    private fun scheduleBannerFadeOut() {
        val isStickerFavorite = chooserViewModel.shouldShowFavoriteBanner()
        if (isStickerFavorite) {
            chooserViewModel.markFavoriteBannerShown()
            // Show the banner, then fade it out again after four seconds.
            (requireBinding.favoriteBannerLayout.fadeIn()
                    .delay(4L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        // Fading out in doOnTerminate means it runs after the four-second delay
                        // and also if the fade-in ends with an error.
                        requireBinding.favoriteBannerLayout.fadeOut().subscribe().addTo(disposables7)
                    }
                    .subscribe()).addTo(disposables7)
        }
    }


    // 변경 사항이 있는지
    private var isDirty = false

    /**
     * True from a scheme emission until handleSchemeAction runs.
     */
    private var isLoading = false

    /**
     * Loads a downloaded sticker into the shared preview trim and returns its preview length in µs
     * for onDurationChanged. Example: maxSequenceDurationMs 500 → 500_000 µs, below 1_000_000, so
     * 3_000_000 µs is used; 4000 ms gives 4_000_000 µs.
     */
    private fun applyDownloadedSticker(result: StickerDownloadManager.DownloadResult): Long {
        val (stickerPair, _, parentId) = result
        val (stickerKey, sticker) = stickerPair
        // With a selection and no time yet, the preview starts at the selected trim's start and
        // the selected trim is marked selected in the model.
        if (selectedTrim != null && currentPresentationTime == -1L) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            mediaViewModel.setTrimSelected(selectedTrim!!.id, true)
        }
        val maxSequenceDurationUs = sticker.maxSequenceDurationMs * 1000L
        // 1초보다 짧으면 기본 3초로 적용
        val durationUs = if (maxSequenceDurationUs < 1000000L) 3000000L else maxSequenceDurationUs
        // Appends the preview's scene trims as they were before its source is replaced below.
        trimList.addAll(previewGroupTrim.source.trimList)
        val (minValue, maxValue) = getSliderController().applyStickerValues(sticker, false)
        getAdjustController().setItem(sticker.stickerId, StoreItemType.EFFECT)
        scheduleBannerFadeOut()
        val adjustItems = if (sticker.sliderConfigs != null) {
            adjustViewModel.createAdjustItems(sticker.sliderConfigs)
        } else {
            adjustViewModel.createSliderItems(sticker.sliderMeta, sticker.sliderMeta2)
        }
        // Values saved for this sticker, if any; a saved SPEED item sets the preview's speed after
        // the source is built.
        val savedAdjustItems = adjustViewModel.restoreItemValues(sticker.stickerId, adjustItems)
        val speed = savedAdjustItems?.firstOrNull { it.type == EffectAdjustItem.ItemType.SPEED }?.value
        // Stickers with customized tooltips show their tooltip text as a centered toast.
        if (sticker.customizedTooltips != null) {
            mediaViewModel.toastSubject.onNext(
                ToastDisplay(
                    type = ToastDisplay.DisplayType.CENTER_TEXT_ONLY,
                    desc = sticker.tooltipString,
                )
            )
        }
        // Any pending preview playback is cancelled before the preview's content changes.
        onDismiss = null
        pendingDisposable?.dispose()
        mediaViewModel.setTrimSelected(previewGroupTrim.id, true)
        isDirty = true
        // The preview gets new scenes built with the saved adjust values, and the parent id from
        // the download result.
        previewGroupTrim.source = GroupTrim.Source(
            createEffectTrims(stickerKey, sticker.items, adjustItems = savedAdjustItems),
            parentId
        )
        previewGroupTrim.source.title = navigationViewModel.getTitle(sticker.stickerId)
        previewGroupTrim.analyticsItemId = sticker.stickerId
        if (speed != null) {
            previewGroupTrim.groupTrim.source.changeSpeed(speed)
        }
        val needDetection = previewGroupTrim.needDetection()
        // Draw anchor order: a PiP-drawable selection binds the preview to that PiP with PIP_FIT;
        // otherwise the selection's own anchor is kept; otherwise a detection effect fits the
        // media; otherwise the default layer type.
        previewGroupTrim.groupTrim.source.effectDrawAnchor = if (selectedTrim?.isPipDrawable() == true) {
            EffectDrawAnchor(
                EffectDrawAnchor.EffectDrawLayerType.PIP_FIT,
                selectedTrim?.drawAnchorHashId()
            )
        } else if (selectedTrim?.source?.effectDrawAnchor != null) {
            selectedTrim!!.source.effectDrawAnchor
        } else if (needDetection) {
            EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
        } else {
            EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(previewGroupTrim.groupTrim.needDetection()))
        }
        mediaViewModel.setTrimSelected(previewGroupTrim.id, true)
        // Finds a free layer and the end time for the span starting at currentPresentationTime
        // with durationUs; a negative layer index is stored as 0.
        val (layerIndex, endTimeUs) = mediaViewModel.findAvailableLayer(
            currentPresentationTime,
            durationUs,
            previewGroupTrim.needDetection()
        )
        previewGroupTrim.anchor.layerHierarchy = if (layerIndex < 0) 0 else layerIndex
        // Upserted with index -1 so the preview is drawn with the project's trims.
        mediaViewModel.upsertTrim(-1, previewGroupTrim.groupTrim)
        setEffectEnabled(true)
        // The preview is tied to the media whose timeline contains currentPresentationTime (null
        // when none) and spans from that time to endTimeUs.
        previewGroupTrim.updatePreviewAnchor(
            mediaViewModel.findMediaPlayInfos { it.containsTimeline(currentPresentationTime) }
                .firstOrNull()?.hash,
            currentPresentationTime,
            endTimeUs
        )
        // Tells the chooser the sticker carries saved adjustments.
        if (savedAdjustItems != null) {
            chooserViewModel.stickerAdjustedEvent.onNext(sticker.stickerId)
        }
        return durationUs
    }

    /**
     * Each scheme emission shows the loading state until handleSchemeAction clears it.
     */
    private fun showSchemeLoading(pair: Pair<*, *>) {
        mediaViewModel.setLoading(true)
        isLoading = true
    }

    /**
     * Adding shows the favorite-on toast, removing the favorite-off toast, each only while the
     * chooser view model still allows it and then marked shown; textColor -1 is opaque white as an
     * ARGB int.
     */
    private fun showFavoriteStateToast(added: Boolean) {
        if (added) {
            if (chooserViewModel.shouldShowFavoriteOnToast()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        true,
                        ToastDisplay.DisplayType.TOP,
                        getString(R.string.project_favorite_on_toast_desc),
                        displayMills = 2000L,
                        background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                chooserViewModel.markFavoriteOnToastShown()
            }
        } else {
            if (chooserViewModel.shouldShowFavoriteOffToast()) {
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        true,
                        ToastDisplay.DisplayType.TOP,
                        getString(R.string.project_favorite_off_toast_desc),
                        displayMills = 2000L,
                        background = ColorConstant.FAVORITE_TOAST_BG_COLOR,
                        textColor = -1,
                    )
                )
                chooserViewModel.markFavoriteOffToastShown()
            }
        }
    }

    /**
     * Returns a Single that succeeds once pre-detection for the preview completes. If detection
     * cancels the preview, the callback drops pending playback, redraws and releases the
     * transition frames it held; a failure clears loading without completing the Single.
     */
    private fun awaitEffectApplied(parentId: Long?): SingleSource<Unit> {
        val completeSubject: Subject<Unit> = PublishSubject.create()
        subscription?.dispose()
        subscription = mediaViewModel.checkAndPreDetection(previewGroupTrim) {
            pendingDisposable?.dispose()
            mediaViewModel.refreshPreview()
            for (transition in it) {
                mediaViewModel.transitionFrameProvider.release(transition.source.dstInfohash)
            }
        }
            .doFinally { clearPendingSubscription() }
            .subscribe({ onCompleteSuccess(completeSubject, it) }, { onLoadError(it) })
            .addTo(disposables)
        // Only the first value is taken, so the Single succeeds once and the pipeline's
        // flatMapSingle moves on.
        return completeSubject.toFlowable(BackpressureStrategy.LATEST).firstOrError()
    }

    /**
     * The consumer gets the pending action and a handler; a CategoryTarget is consumed (true) by
     * selecting its category and content in the chooser, any other action is left unconsumed
     * (false).
     */
    private fun handleSchemeAction(
        pair: Pair<List<ItemsProvider<ElementContract>>, Pair<(SchemeAction, (SchemeAction) -> Boolean) -> Unit, SchemeAction>>
    ) {
        val (effectPackList, actionPair) = pair
        isLoading = false
        mediaViewModel.setLoading(false)
        actionPair.first(actionPair.second) { action ->
            if (action is CategoryTarget) {
                selectEffectItem(effectPackList, action.categoryId, action.contentId)
                true
            } else {
                false
            }
        }
    }

    /**
     * An existing chooser is popped at once and replaced, so only one chooser fragment is
     * attached; the new one opens on the effect category.
     */
    private fun showStickerChooser() {
        if (childFragmentManager.findFragmentByTag("StickerChooserFragment") != null) {
            childFragmentManager.popBackStackImmediate()
            resetChildState()
        }

        requireBinding.frameLayout.show()

        val fragment = DecoChooserFragment.newInstance(EffectCategory.EFFECT.value)
        childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200,
                R.anim.slide_from_bottom_200,
                R.anim.slide_to_bottom_200
            )
            .add(R.id.frameLayout, fragment, "StickerChooserFragment")
            .addToBackStack("StickerChooserFragment")
            .commit()
    }

    /**
     * Moves one edge of an effect trim by durationUs, which may be negative. A left move shifts
     * the start by it and shortens the trim by it; a right move lengthens it. Example: start 2 s,
     * length 3 s, left by 0.5 s → start 2.5 s, length 2.5 s; right by −1 s → length 2 s.
     */
    private fun applyEffectRange(
        trimId: Int,
        durationUs: Long,
        isLeft: Boolean,
        type: EditorLabel,
        isPlaying: Boolean = false,
    ) {
        val trim = mediaViewModel.findTrimById(trimId) ?: return

        var absoluteTimelineUs = trim.anchor.startPresentationTimeUsInWorld
        var originalDurationUs = trim.anchor.duration

        if (isLeft) {
            absoluteTimelineUs += durationUs
            originalDurationUs -= durationUs
        } else {
            originalDurationUs += durationUs
        }

        // Only a trim that needs detection can conflict, and only with an overlapping other trim
        // that needs it too; the redraw snaps the handle back.
        val needDetection = (trim.source as? GroupTrim.Source)?.needDetection ?: false
        val checkedTrimList = mediaViewModel.getEffectGroupTrims().filter { it.id != trimId }
        val overlappingTrims =
            checkedTrimList.filter { it.anchor.intersect(absoluteTimelineUs, absoluteTimelineUs + originalDurationUs) }
        val overlapCheck = overlappingTrims.any { it.needDetection() }
        if (needDetection && overlapCheck) {
            mediaViewModel.showToast(StuckyiApplication.getInstance().getString(R.string.effect_seg_error_desc))
            navigator?.postRedraw()
            return
        }

        // The bridge checks that the new span fits, ignoring trims on other rows and the trim
        // itself (see overlapCheckerFactory).
        val selection =
            (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
                absoluteTimelineUs,
                originalDurationUs,
                TrimType.Effect,
                overlapCheckerFactory(trim)
            )
        if (selection is Outcome.Failure) {
            mediaViewModel.showToast(selection.reason.labelForMenu(EditorMenuType.EFFECT))
            navigator?.postRedraw()
            return
        }

        // The trim as it was before the move, for the detection check below.
        val origin = mediaViewModel.findTrimById(trimId)?.copy()
        val (_, updated) = mediaViewModel.moveTrim(
            trimId,
            TrimType.Effect,
            durationUs,
            isLeft,
            true
        )
        (updated as? GroupTrim)?.let { effect ->
            if (effect.isPipDrawable() && effect.drawAnchorHashId() != null) {
                mediaViewModel.findPipTrimByHash(effect.drawAnchorHashId()!!)?.let { pipTrim ->
                    val notOverlap = !effect.anchor.intersect(
                        pipTrim.anchor.startPresentationTimeUsInWorld,
                        pipTrim.anchor.endPresentationTimeUs
                    )
                    if (notOverlap) {
                        effect.source.effectDrawAnchor =
                            EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(effect.needDetection()))
                        mediaViewModel.refreshPreview()
                    }
                }
            }
        }
        // Nothing below runs when the model refused the move.
        if (updated == null) return
        subscription?.dispose()
        // A move the detection check cancels is undone: the same edge moves back by durationUs.
        subscription =
            mediaViewModel.checkAndPreDetectionOnMove(
                origin!!,
                updated as GroupTrim
            ) { transitionList ->
                pendingDisposable?.dispose()
                for (transition in transitionList) {
                    mediaViewModel.transitionFrameProvider.release(transition.source.dstInfohash)
                }
                // The undo call goes through all checks again and starts its own detection check.
                applyEffectRange(
                    origin.id,
                    -durationUs,
                    isLeft, type
                )
            }
                .doFinally { clearSubscriptionRef() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onActionDone(it) }, { onSubscribeError(it) })
                .addTo(disposables)

        isBusy = true

        if (navigator is MediaLayerNavigatorBridge) {
            (navigator as MediaLayerNavigatorBridge).moveTrim(updated)
        }
        // After a left move the playhead goes to the new start; after a right move to the new end
        // plus the bridge's trim spacing, capped at the project's length.
        val newVideoTime = if (isLeft) {
            updated.anchor.startPresentationTimeUsInWorld
        } else {
            var t = updated.anchor.endPresentationTimeUs
            t += (navigator as MediaLayerNavigatorBridge).getTrimSpacing()
            if (t > mediaViewModel.projectDurationUs) t =
                mediaViewModel.projectDurationUs
            t
        }
        // The label shows one µs past the new end.
        updateMovingLabel(updated.anchor.endPresentationTimeUs + 1L)
        (navigator as MediaLayerNavigatorBridge).createAnimator(newVideoTime)
        // A right edit plays from three frames before the new position, so the end of the trim is
        // seen.
        val playTime = if (isLeft) {
            newVideoTime
        } else {
            newVideoTime - TrimConstant.ONE_FRAME_DURATION * 3
        }
        mediaViewModel.updateSeekPosition(playTime, pause = true, isPlaying = isPlaying)
        mediaViewModel.onStackChanged(type)
    }

    private var clearDisposable: Disposable? = null

    /**
     * Trims waiting to be removed once preview playback stops; drained in onDurationChanged.
     */
    private val removalTrimList: MutableList<Trim<*>> = Collections.synchronizedList(ArrayList())

    /**
     * A no-op hook called by closeEditor.
     */
    private val onApplyAction: () -> Unit = {}

    private fun clearPendingSubscription() {
        pendingDisposable = null
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Opens the effect store. The selected trim is handed over only while the sub menu has a
     * selection; the validator refuses a detection sticker when another effect needing detection
     * overlaps [playhead, playhead + MIN_DURATION], ignoring that trim and the preview.
     */
    private fun showEffectStore() {
        hideAdjustFragment()
        if (childFragmentManager.findFragmentByTag("StoreSeeAllFragment") != null) {
            childFragmentManager.popBackStackImmediate()
            resetChildState()
        }
        StoreEditorState.reset()
        val trim = if (submenuViewModel.hasSelection()) selectedTrim else null
        StoreEditorState.setEditorState(
            trim,
            EditorMenuType.EFFECT,
            validator = { stickerView: StickerV2View ->
                if (stickerView.extension?.detectionType?.useSenseTime == true) {
                    val range = LongRange(
                        mediaViewModel.frameCounter.get(),
                        mediaViewModel.frameCounter.get() + TrimConstant.MIN_DURATION
                    )
                    // A face-detection sticker conflicts with any other detection effect at the current time
                    val hasDetectionConflict = mediaViewModel.effectTrims
                        .filter { trim?.id != it.id && it.id != previewGroupTrim.id }
                        .filter { it.anchor.intersect(range.first, range.last) }
                        .any { it.source.needDetection }
                    if (hasDetectionConflict) {
                        return@setEditorState Outcome.Failure(MenuLabelProvider.ErrorLabelProvider)
                    }
                }
                Outcome.Success
            }
        )
        requireBinding.fragmentOthers.show()
        val storeFragment = StoreSeeAllFragment.newInstance(true, StoreItemType.EFFECT)
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200,
            R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200
        )
        transaction.add(requireBinding.fragmentOthers.id, storeFragment, "StoreSeeAllFragment")
        transaction.addToBackStack("StoreSeeAllFragment")
        transaction.commit()
    }

    /**
     * Emits the one value the awaitEffectApplied Single waits for, then clears loading and the
     * pending job.
     */
    private fun onCompleteSuccess(completeSubject: Subject<Unit>, result: Unit) {
        completeSubject.onNext(result)
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    private fun isEffectType(type: StoreItemType?): Boolean {
        // Only the store type decides this.
        return type == StoreItemType.EFFECT
    }

    /**
     * true clears the selection; false does nothing.
     */
    private fun resetSelectionIfNeeded(reset: Boolean) {
        if (reset) {
            applyTrimSelection(null)
        }
    }

    private fun clearSubscriptionRef() {
        pendingDisposable = null
    }

    private fun onLoadError(e: Throwable) {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    /**
     * The type was already filtered to EFFECT by isEffectType.
     */
    private fun refreshEffectStore(type: StoreItemType?) {
        showEffectStore()
    }

    /**
     * Emits the same seek three times in a row.
     */
    private fun seekRepeatedly(timeUs: Long) {
        repeat(3) {
            mediaViewModel.seekSubject.onNext(timeUs)
        }
    }

    private fun onActionDone(result: Any?) {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    /**
     * Receives the preview length from the download pipeline on the main thread. Example:
     * currentPresentationTime 5_000_000 and length 3_000_000 give lastPlayTime 8_000_000 −
     * ONE_FRAME_DURATION, and the preview plays that span once the seek completes.
     */
    private fun onDurationChanged(totalDurationUs: Long) {
        mediaViewModel.playbackSpeed.postValue(1f)
        // An open adjust panel is rebuilt for the new preview when it has strengths, and closed
        // when it has none.
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            if ((previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source
                    .stickerSliderStrengthList != null
            ) {
                showAdjustmentPanel(0, previewGroupTrim.groupTrim)
            } else {
                hideAdjustFragment()
            }
        }
        // The previous wait for playback to stop is disposed, so only the newest preview span is
        // watched.
        clearDisposable?.dispose()
        lastPlayTime.set(currentPresentationTime + totalDurationUs - TrimConstant.ONE_FRAME_DURATION)
        onDismiss = {
            mediaViewModel.play(currentPresentationTime, lastPlayTime.get())
        }
        mediaViewModel.seekWithCallback(currentPresentationTime) {
            onDismiss?.invoke()
        }
        // Once playback stops, drop the trims queued for removal and restore the position
        clearDisposable = mediaViewModel.playState
            .filter { !it }
            .firstElement()
            .doOnSuccess {
                // Both doOnSuccess and doFinally drain the list, so queued trims are removed
                // whether the wait ends by a stop or by disposal.
                if (removalTrimList.isNotEmpty()) {
                    mediaViewModel.setPlaybackLocked()
                    val trims = removalTrimList.toList()
                    try {
                        mediaViewModel.removeTrims(trims).subscribe({ }, Throwable::printStackTrace)
                        removalTrimList.removeAll(trims)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            .doFinally {
                if (removalTrimList.isNotEmpty()) {
                    val trims = removalTrimList.toList()
                    try {
                        mediaViewModel.removeTrims(trims).subscribe({ }, Throwable::printStackTrace)
                        removalTrimList.removeAll(trims)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Ending the wait also clears the play callback, re-seeks when the model asks for
                // it and records the start as the sub menu's last selected time.
                onDismiss = null
                clearDisposable?.dispose()
                clearDisposable = null
                if (mediaViewModel.isSeekRequired()) {
                    mediaViewModel.seekPlayback(currentPresentationTime)
                }
                submenuViewModel.lastSelectedTime = currentPresentationTime
            }
            .subscribe()
    }

    private fun printErrorAgain(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Hides the selected trim and shows its content on the preview at the trim's own start and
     * length; does nothing without a selection or when the preview is already selected.
     */
    private fun replaceWithPreview() {
        val trim = selectedTrim ?: return
        if (trim.id == previewGroupTrim.id) {
            return
        }
        mediaViewModel.hideTrims { it.id == trim.id }
        previewGroupTrim.source = trim.source
        mediaViewModel.upsertTrim(-1, previewGroupTrim.groupTrim)
        previewGroupTrim.updatePreviewAnchor(
            trim.anchor.mediaKey,
            trim.anchor.startPresentationTimeUsInWorld,
            trim.anchor.duration
        )
    }

    private fun onSubscribeError(e: Throwable) {
        mediaViewModel.setLoading(false)
        pendingDisposable?.dispose()
        pendingDisposable = null
    }

    /**
     * Runs on the sub menu's save event: stops pre-detection, pops this fragment from its parent
     * and drops the sticker apply job.
     */
    private fun closeEditor() {
        clearSubscription()
        onApplyAction()
        parentFragmentManager.popBackStackImmediate()
        mediaViewModel.stickerApplyDisposable?.dispose()
        mediaViewModel.stickerApplyDisposable = null
    }

    /**
     * Like replaceWithPreview, but the preview keeps its own start and length; only the media key
     * comes from the selected trim. The Replace and Adjust buttons call it so edits go to the
     * preview while the real trim is hidden.
     */
    private fun replaceWithPreviewAtCurrentPosition() {
        val trim = selectedTrim ?: return
        if (trim.id == previewGroupTrim.id) {
            return
        }
        mediaViewModel.hideTrims { it.id == trim.id }
        previewGroupTrim.source = trim.source
        mediaViewModel.upsertTrim(-1, previewGroupTrim.groupTrim)
        val preview = previewGroupTrim
        preview.updatePreviewAnchor(
            trim.anchor.mediaKey,
            preview.anchor.startPresentationTimeUsInWorld,
            preview.anchor.duration
        )
    }

    /**
     * Adjust is enabled only when the selected effect's first scene has a strength list; with no
     * selection the button is left as it is.
     */
    private fun updateAdjustmentMenu() {
        val trim = selectedTrim
        if (trim != null) {
            if ((trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList != null) {
                submenuViewModel.enable(EditorMenuItem.AdjustMainButton())
            } else {
                submenuViewModel.disable(EditorMenuItem.AdjustMainButton())
            }
        }
    }

    private fun isChildBackStackEmpty(): Boolean {
        return childFragmentManager.backStackEntryCount == 0
    }

    // Detection stays available when no overlapping effect needs face detection,
    // or when the selected effect itself needs it.
    private fun updateDetectionAvailability(timeUs: Long) {
        // With a selection the overlap is measured against its whole span; without one, against
        // [timeUs, timeUs + MIN_DURATION]. The result is published to canAddDetection.
        val trim = selectedTrim
        val noneNeedDetection = if (trim != null) {
            mediaViewModel.effectTrims
                .filter { !hasPendingSeek || (hasPendingSeek && previewGroupTrim.id != it.id) }
                .filter { selectedTrim?.anchor?.intersect(it.anchor) ?: false }
                .none { it.needDetection() }
        } else {
            mediaViewModel.effectTrims
                .filter { !hasPendingSeek || (hasPendingSeek && previewGroupTrim.id != it.id) }
                .filter { it.anchor.intersect(timeUs, TrimConstant.MIN_DURATION + timeUs) }
                .none { it.needDetection() }
        }
        val selectedNeedsDetection = selectedTrim?.needDetection() ?: false
        chooserViewModel.canAddDetection.onNext(noneNeedDetection || selectedNeedsDetection)
    }

    /**
     * Enables the add-effect button when the span fits and detection is available, otherwise
     * disables it with the failure's label (shown as a toast on tap). Precondition: the navigator
     * is a VideoTrimNavigator. A failed range check keeps its own reason.
     */
    private fun checkAddEffectRange(startTimeUs: Long, durationUs: Long = TrimConstant.MIN_DURATION): Boolean {
        val item: EditorMenuItem = EditorMenuItem.EffectButton()
        var outcome: Outcome = (navigator!! as VideoTrimNavigator).checkTrimRange(startTimeUs, durationUs, TrimType.Effect)
        // Without detection available even a fitting range is refused
        if (chooserViewModel.canAddDetection.value == false) {
            if (!outcome.isFailure) {
                outcome = Outcome.Failure(MenuLabelProvider.ErrorLabelProvider)
            }
        } else if (!outcome.isFailure) {
            outcome = Outcome.Success
        }
        if (outcome.isSuccess) {
            submenuViewModel.enable(item)
        } else {
            submenuViewModel.disable(item.apply {
                label = (outcome as Outcome.Failure).reason.labelForMenu(EditorMenuType.EFFECT)
            })
        }
        return outcome.isSuccess
    }

    /**
     * Same range check for the copy button, without the detection rule; updateMenuState passes one
     * µs past the selected trim's end.
     */
    private fun checkCopyEffectRange(startTimeUs: Long, durationUs: Long = TrimConstant.MIN_DURATION): Boolean {
        val outcome: Outcome = (navigator!! as VideoTrimNavigator).checkTrimRange(startTimeUs, durationUs, TrimType.Effect)
        val item: EditorMenuItem = EditorMenuItem.CopyButton()
        if (outcome.isSuccess) {
            submenuViewModel.enable(item)
        } else {
            submenuViewModel.disable(item.apply {
                label = (outcome as Outcome.Failure).reason.labelForMenu(EditorMenuType.EFFECT)
            })
        }
        return outcome.isSuccess
    }

    /**
     * Example: trim 2 s–6 s, playhead 4 s → 4 > 2 + M and 4 < 6 − M for any margin M under 2 s, so
     * cut-until-now, cut-from-now and split are all enabled; at 2.1 s with M of at least 0.1 s,
     * cut-until-now and split are disabled.
     */
    private fun updateTrimMenus(marginUs: Long = TrimConstant.MIN_DURATION) {
        val currentTimeUs = submenuViewModel.currentTime()
        val trim = selectedTrim
        if (trim != null) {
            if (currentTimeUs > trim.anchor.startPresentationTimeUsInWorld + marginUs) {
                submenuViewModel.enable(EditorMenuItem.CutUntilNowTabButton())
            } else {
                submenuViewModel.disable(EditorMenuItem.CutUntilNowTabButton())
            }
            if (currentTimeUs < trim.anchor.endPresentationTimeUs - marginUs) {
                submenuViewModel.enable(EditorMenuItem.CutFromNowTabButton())
            } else {
                submenuViewModel.disable(EditorMenuItem.CutFromNowTabButton())
            }
            if (currentTimeUs > trim.anchor.startPresentationTimeUsInWorld + marginUs
                && currentTimeUs < trim.anchor.endPresentationTimeUs - marginUs
            ) {
                submenuViewModel.enable(EditorMenuItem.SplitTabButton())
            } else {
                submenuViewModel.disable(EditorMenuItem.SplitTabButton())
            }
        }
    }

    /**
     * Pairs with castToStickerTap: the stream filters with the check before casting.
     */
    private fun isStickerItem2(item: ElementContract?): Boolean {
        return item is StickerViewItem2
    }

    private fun castToStickerTap(item: ElementContract?): StickerViewItem2 {
        return item as StickerViewItem2
    }


    /** RX 에러 로깅 */
    private fun logStickerError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logSaveError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logTimelineError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logAdjustError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Shares the fragment's disposables, so its subscriptions end in onDestroyView;
     * itemFavoriteUpdater returns this same instance.
     */
    private fun getAdjustController(): FavoriteSyncer {
        if (adjustController == null) {
            adjustController = FavoriteSyncer(
                chooserViewModel.storeFavoriteRepository,
                disposables,
            )
        }
        return adjustController!!
    }

    override val editorMenuType: EditorMenuType = EditorMenuType.EFFECT

    /** 지정 구간에 이펙트를 추가할 수 있는지 확인하고, 결과에 따라 메뉴 상태를 갱신한다. */
    private fun reserveEffectSpan(
        durationUs: Long,
        minimumSpanUs: Long = TrimConstant.MIN_DURATION,
    ): Boolean {
        // The filter keeps every effect group when the selected trim needs detection and none
        // otherwise, so without such a selection no detection conflict is found.
        val focusGroupTrims = mediaViewModel.getEffectGroupTrims()
            .filter { selectedTrim?.needDetection() == true }

        // The span checked is [durationUs, durationUs + minimumSpanUs]; focusTrim passes one µs
        // past the trim's end as durationUs.
        val focusGroupTrimsWithinArea = focusGroupTrims.filter { candidate ->
            candidate.anchor.intersect(
                durationUs,
                durationUs + minimumSpanUs,
            )
        }

        val trimItemWithDetection = focusGroupTrimsWithinArea.filter { trim ->
            trim.needDetection()
        }

        val closestLabeledTrim =
            trimItemWithDetection.minByOrNull { trim -> trim.anchor.startPresentationTimeUsInWorld }

        val outcome: Outcome = if (closestLabeledTrim != null) {
            Outcome.Failure(MenuLabelProvider.ErrorLabelProvider)
        } else {
            (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
                durationUs,
                minimumSpanUs,
                TrimType.Effect,
                null,
            )
        }

        val menuItem: EditorMenuItem = EditorMenuItem.CopyTabButton()

        // Success removes the copy tab button from the menu; failure adds it back with the
        // failure's label.
        if (outcome.isSuccess) {
            submenuViewModel.removeMenu(menuItem)
        } else {
            val failure = outcome as Outcome.Failure
            menuItem.label = failure.reason.labelForMenu(EditorMenuType.EFFECT)
            submenuViewModel.addMenu(menuItem)
        }

        return outcome.isSuccess
    }

    private var focusTrimId: Long? = null

    /**
     * popBackStack is asynchronous; the container is made invisible rather than gone, so it keeps
     * its space in the layout.
     */
    private fun hideAdjustFragment() {
        if (childFragmentManager.findFragmentByTag(EFFECT_ITEM_ADJUSTER_TAG) != null) {
            childFragmentManager.popBackStack()
        }
        requireBinding.adjustLayoutFragment.setInvisible()
    }

    /* 슬라이더 동기화/적용 로직 */
    private var sliderController: StickerSliderSyncer? = null

    /**
     * Created on first use over the effect and filter value containers of navigationViewModel;
     * onDestroyView clears its entries.
     */
    private fun getSliderController(): StickerSliderSyncer {
        if (sliderController == null) {
            sliderController = StickerSliderSyncer(
                navigationViewModel.effectContainer,
                navigationViewModel.filterValueContainer,
            )
        }
        return sliderController!!
    }

    /**
     * Closes the selected effect's sub menu by clearing the selection on the bridge and here.
     */
    override fun popSubMenu() {
        (navigator as MediaLayerNavigatorBridge).clearSelection()
        applyTrimSelection(null)
    }

    /** 선택 시 스티커 다운로드 */

    private fun onStickerSelected(dn: StickerViewItem2) {
        // Only a pick of a not-yet-selected item with a sticker id is logged as a download; the
        // chooser's category id is sent as the tab name.
        val viewItem = dn.data as B612StickerViewItem
        if (viewItem.isSelected.not()) {
            val stickerId = viewItem.item.stickerId
            if (stickerId != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.EFFECT_DOWNLOAD,
                    AnalyticsParam(
                        itemId = stickerId.toLong(),
                        tabName = dn.categoryId?.toString()
                    ),
                )
            }
        }
        pendingStickerId = viewItem.size
        // The result arrives later through downloader.results and is applied only if it passes
        // isSelectedSticker.
        downloader.request(viewItem.item, true, false, dn.categoryId)
    }

    /** 이펙트 편집 상태 초기화 */
    private fun resetEffectState(
        isPlayerReady: Boolean = true,
        removePreview: Boolean = true,
    ) {
        // Stops everything tied to the current preview before removing it: effect disabled,
        // playback locked, play callback and pending job dropped, so a running preview cannot
        // restart.
        setEffectEnabled(false)
        mediaViewModel.setPlaybackLocked()
        onDismiss = null

        pendingDisposable?.dispose()
        pendingDisposable = null

        // Clearing the end time and the pending pick makes later downloads and range requests
        // start from scratch.
        lastPlayTime.set(-1)

        pendingStickerId = null

        // true removes the preview trim and redraws. false removes it without a redraw (the
        // project's other trims stay).
        if (removePreview) {
            mediaViewModel.removeTrimById(previewGroupTrim.id, true)
        } else {
            mediaViewModel.removeTrims { it.id == previewGroupTrim.id }
        }

        mediaViewModel.disposeExportSubscription()
        chooserViewModel.selectCategory(EffectCategory.EFFECT.value)

        // The player returns to the selected trim's start, else to the last presentation time, and
        // is released when neither exists.
        if (isPlayerReady) {
            if (selectedTrim != null) {
                mediaViewModel.seekTo(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            } else {
                if (currentPresentationTime >= 0) {
                    mediaViewModel.seekTo(currentPresentationTime)
                } else {
                    mediaViewModel.releasePlayer()
                }
            }
        }
    }

    /**
     * The chooser item was deselected: adjust button dimmed, sliders and favorite controller
     * reset, preview removed with a seek, and the pack selection cleared.
     */
    private fun onAdjustDismissed(dn: StickerViewItem2) {
        chooserViewModel.adjustButtonAlpha.setValue(0.4f)
        getSliderController().emitDefaultState()
        getAdjustController().markPending()
        resetEffectState(true, true)
        clearEffectSelection()
    }

    private fun onHideAdjustLayer(dn: StickerViewItem2) {
        hideAdjustFragment()
    }

    /**
     * Besides resetEffectState, pops the top child entry at once, hides the chooser container and
     * clicks the effect tab.
     */
    private fun resetToDefault(
        isPlayerReady: Boolean = true,
        removePreview: Boolean = true,
    ) {
        resetEffectState(isPlayerReady, removePreview)
        hideDetectionIfNeeded(false)
        hideFrameLayout()
        requireBinding.tabEffect.callOnClick()
    }

    /**
     * The adjust panel's apply event locks playback while the player is ready.
     */
    private fun onPreviewUpdated(unit: Unit) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
    }

    /**
     * Re-enables the effect and sets the playback range to the preview span. When a trim is
     * selected and either end is unset, the span restarts at the trim's start and its length comes
     * from the sticker.
     */
    private fun onPlaybackRangeChanged(unit: Unit) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        setEffectEnabled(true)
        if (selectedTrim != null && (currentPresentationTime == -1L || lastPlayTime.get() == -1L)) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)

            // Example: maxSequenceDurationMs 2500 → 2_500_000 µs, which is kept; 800 ms would
            // become 3_000_000 µs.
            val maxEffectDuration =
                (selectedTrim!!.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner.maxSequenceDurationMs * 1000L

            // maxEffectDuration이 1초 미만이면 3초를 기본값으로 지정.
            val duration =
                if (maxEffectDuration < TimeUnit.MILLISECONDS.toMicros(1000)) {
                    TimeUnit.SECONDS.toMicros(3)
                } else {
                    maxEffectDuration
                }

            lastPlayTime.set(currentPresentationTime + duration - TrimConstant.ONE_FRAME_DURATION)
        }
        mediaViewModel.setPlaybackRange(currentPresentationTime, lastPlayTime.get())
    }

    private fun asStickerItem(en: ElementContract): StickerViewItem2 = en as StickerViewItem2

    private fun castToStickerItem(en: ElementContract): StickerViewItem2 =
        en as StickerViewItem2

    private fun castToStickerItem2(en: ElementContract): StickerViewItem2 = en as StickerViewItem2

    private fun isStickerItem(en: ElementContract): Boolean = en is StickerViewItem2

    private fun isStickerItemView(en: ElementContract): Boolean = en is StickerViewItem2

    private fun isStickerItemTap(en: ElementContract): Boolean = en is StickerViewItem2

    /**
     * The adjust tap toggles the panel's visibility for the preview's own sticker; for another
     * sticker, or with no panel yet, a new panel is built for the preview.
     */
    private fun updateAdjustLayoutVisibility(dn: StickerViewItem2) {
        val fragment = childFragmentManager.findFragmentByTag(EFFECT_ITEM_ADJUSTER_TAG)

        if (fragment != null) {
            val currentStickerId = dn.id
            val fragmentStickerId = previewGroupTrim.groupTrim.stickerId
            if (currentStickerId == fragmentStickerId) {
                if (requireBinding.adjustLayoutFragment.isVisible) {
                    requireBinding.adjustLayoutFragment.setInvisible()
                } else {
                    requireBinding.adjustLayoutFragment.show()
                }
            } else {
                showAdjustmentPanel(0, previewGroupTrim.groupTrim)
            }
        } else {
            showAdjustmentPanel(0, previewGroupTrim.groupTrim)
        }
    }

    /**
     * The triple is (slider key, value, speed flag). The key's value is always stored; a speed
     * change is applied to the preview's speed, any other change pushes the first scene's strength
     * list to the renderer.
     */
    private fun onSliderValuesChanged(triple: Triple<String, Number, Boolean>) {
        previewGroupTrim.groupTrim
            .updateStickerSliderValueWithKey(triple.first, triple.second.toFloat())

        if (triple.third) {
            previewGroupTrim.groupTrim.source.changeSpeed(triple.second.toFloat())
        } else {
            val kuruSceneTrim =
                previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim
            val adjustItems = kuruSceneTrim.source.stickerSliderStrengthList
            mediaViewModel.sliderStrengthRelay.onNext(adjustItems)
        }
    }

    /**
     * Works on copies, so the panel's items are untouched; SLIDER values are divided by 100 (75 →
     * 0.75) before reaching the trim. An empty list pushes nothing.
     */
    private fun onAdjustItemsChanged(unit: Unit) {
        val newAdjustItemList =
            adjustViewModel.getAdjustItems()?.map { it.copy() }?.toMutableList() ?: mutableListOf()

        newAdjustItemList.map {
            if (it.type == EffectAdjustItem.ItemType.SLIDER) it.value = it.value / 100
        }

        if (newAdjustItemList.isNotEmpty()) {
            if (newAdjustItemList.any { it.type == EffectAdjustItem.ItemType.SPEED }) {
                newAdjustItemList.find { it.type == EffectAdjustItem.ItemType.SPEED }?.value?.let {
                    previewGroupTrim.groupTrim.source.changeSpeed(it)
                }
            }
            previewGroupTrim.groupTrim.updateStickerSliderValueHashMap(newAdjustItemList)
            mediaViewModel.sliderStrengthRelay.onNext(newAdjustItemList)
        }

        // The cancel subject leads to onPlaybackRangeChanged, which replays the preview span with
        // the new values.
        adjustViewModel.getCancelSubject().onNext(Unit)
    }

    /**
     * Builds the scene trims from the content key, the sticker items and the strength list; speed
     * is applied separately by the caller through changeSpeed.
     */
    private fun createEffectTrims(
        itemCategoryId: String,
        stickerItems: List<StickerItem>,
        time: Float? = null,
        speed: Float? = null,
        adjustItems: List<EffectAdjustItem>? = null,
    ): List<Trim<*>> = GroupTrim.createTrims(
        contentPath = itemCategoryId,
        stickerItems = stickerItems,
        stickerSliderStrengthList = adjustItems?.toMutableList(),
    )

    /**
     * A long press toggles the item's favorite state, keyed by its data's size, and returns when
     * the item has no data. The toast shows the new state, the opposite of the current one.
     */
    private fun onStoreItemClicked(dn: StickerViewItem2) {
        val data = dn.data
        val dnSize = data?.size ?: return

        vibrationHelper?.vibrate()

        val favorite = dn.isFavorite
        showFavoriteStateToast(!favorite)
        chooserViewModel.markFavoriteBannerShown()
        if (favorite) {
            chooserViewModel.itemFavoriteRepository.remove(dnSize, StoreItemType.EFFECT)
        } else {
            chooserViewModel.itemFavoriteRepository.add(dnSize, StoreItemType.EFFECT)
        }
    }

    /**
     * 주어진 id의 트림을 레이어에서 선택하고 포커스한다.
     */
    private fun focusTrim(integer: Int?) {
        // A null id or an id with no trim changes nothing; a trim that is not a GroupTrim clears
        // the selection instead.
        val itemId = integer ?: return
        val trim = mediaViewModel.findTrimById(itemId) ?: return

        (navigator as MediaLayerNavigatorBridge).setLayerSelection(trim.id)
        (navigator as MediaLayerNavigatorBridge).clearMosaicSelection()
        val groupTrim = trim as? GroupTrim
        applyTrimSelection(groupTrim)
        // Refreshes the copy tab button for the span starting one µs past the trim's end.
        reserveEffectSpan(trim.anchor.endPresentationTimeUs + 1L)
    }

    /**
     * Wires every timeline callback once the navigator exists; all of them cast it to
     * MediaLayerNavigatorBridge. The initial playhead comes from the transition flow's timeline,
     * or 0.
     */
    override fun onNavigatorReady() {
        super.onNavigatorReady()
        val nav = (navigator as MediaLayerNavigatorBridge)
        nav.show()
        nav.bindPlayer(mediaViewModel.frameThumbnailProvider)
        // Each playhead change updates the presentation time and menus, seeks the player and,
        // while the binding exists, the time label.
        nav.setOnTimeChangeListener { position, isFromUser, isUnifiedAdd, isFromNewAdded ->
            setCurrentPresentationTime(position)
            updateMenuState(position)
            updateTrimState(position)
            mediaViewModel.seekTo(position, isFromUser)
            if (hasBinding()) {
                commonBinding.currentTimeStampView.setCurrentTime(position)
            }
        }
        nav.onPlayheadMove(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
        updateDetectionAvailability(mediaViewModel.transitionFlow.value?.timeline ?: 0L)
        // Move mode clears the highlight; leaving it highlights the bridge's current layer index.
        nav.setOnLayerModeChanged { isMoveMode ->
            if (isMoveMode) {
                mediaViewModel.setHighlightedIndex(null)
            } else {
                mediaViewModel.setHighlightedIndex((navigator as? MediaLayerNavigatorBridge)?.getLayerIndex())
            }
        }
        nav.setOnHighlightChanged { isHighlighted, highlightedIndex ->
            if (isHighlighted) {
                mediaViewModel.setHighlightedIndex(highlightedIndex)
            } else {
                mediaViewModel.setHighlightedIndex(null)
            }
        }
        nav.setOnTrimTapListener { trimId, currentTrimPosition, isFromUnify ->
            focusTrim(trimId)
        }
        // A dropped trim is checked, shifted and re-checked. currentTrimPosition is the offset
        // added to the trim's start. Example: start 3 s, length 2 s, offset 1 s → candidate span 4
        // s–6 s.
        nav.setOnTrimDragListener { trimId, currentTrimPosition, lastTouchActionId ->

            val trim = mediaViewModel.findTrimById(trimId)
            if (trim != null) {
                val trimNeedDetection = (trim.source as? GroupTrim.Source)?.needDetection == true
                val newProperAnchorSt = trim.anchor.startPresentationTimeUsInWorld + currentTrimPosition
                val newProperAnchorEt = trim.anchor.duration + newProperAnchorSt
                val isSplitStickerDetection = mediaViewModel.effectTrims.filter {
                    it.id != trimId
                }.filter {
                    it.anchor.intersect(newProperAnchorSt, newProperAnchorEt)
                }.any {
                    it.needDetection()
                }
                // The move is refused outright when this trim and an overlapping other trim both
                // need detection; otherwise the bridge must accept the new span.
                if (!(trimNeedDetection && isSplitStickerDetection)) {
                    val canMoveTrimIntoProperSegment = (navigator!! as MediaLayerNavigatorBridge).buildTrimSelection(
                        newProperAnchorSt,
                        trim.anchor.duration,
                        TrimType.Effect,
                        DecorationMatcherProvider.matcherFactory()(trim)
                    )
                    if (canMoveTrimIntoProperSegment is Outcome.Failure) {
                        mediaViewModel.showToast(canMoveTrimIntoProperSegment.reason.labelForMenu(EditorMenuType.EFFECT))
                        navigator?.postRedraw()
                        return@setOnTrimDragListener
                    }
                } else {
                    mediaViewModel.showToast(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
                    return@setOnTrimDragListener
                }
            }
            // A copy of the trim before the shift, used to move it back if detection cancels the
            // move.
            val sourceTrim = mediaViewModel.findTrimById(trimId)?.copy()
            val (_, replaceTrim) =
                mediaViewModel.shiftTrim(trimId, TrimType.Effect, currentTrimPosition, lastTouchActionId)
            if (replaceTrim == null) return@setOnTrimDragListener
            val replaceGroup = replaceTrim as? GroupTrim
            // A PiP-drawn group that no longer overlaps its linked PiP trim gets a new draw anchor
            // derived from its detection need, and the preview is drawn again.
            if (replaceGroup?.isPipDrawable() == true && replaceGroup.drawAnchorHashId() != null) {
                val hashId = replaceGroup.drawAnchorHashId()!!
                val relatePipTrim = mediaViewModel.findPipTrimByHash(hashId)
                if (relatePipTrim != null
                    && !replaceGroup.anchor.intersect(
                        relatePipTrim.anchor.startPresentationTimeUsInWorld,
                        relatePipTrim.anchor.endPresentationTimeUs
                    )
                ) {
                    replaceGroup.source.effectDrawAnchor = EffectDrawAnchor(
                        EffectDrawAnchor.defaultLayerType(replaceGroup.needDetection())
                    )
                    mediaViewModel.refreshPreview()
                }
            }
            setEditorVisible(true)
            if (navigator is MediaLayerNavigatorBridge) {
                (navigator as MediaLayerNavigatorBridge).moveTrim(replaceTrim)
            }
            // Shared by both outcomes of the detection check: caption state off and the pending
            // job dropped.
            fun finishPreDetect() {
                mediaViewModel.setCaptionState(false)
                pendingDisposable?.dispose()
                setDisposable(null)
            }
            (mediaViewModel.checkAndPreDetectionOnMove(
                    sourceTrim!!,
                    replaceTrim as GroupTrim,
                ) {
                    // Cancelled (the move breaks a transition's detection): the trim goes back to
                    // where it was.
                    pendingDisposable?.dispose()
                    mediaViewModel.updateTrim(sourceTrim)
                    nav.moveTrim(sourceTrim)
                }.doOnSuccess {
                    setDisposable(null)
                }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        finishPreDetect()
                    },
                    {
                        finishPreDetect()
                    }
                )).addTo(disposables)
            // Menus follow the bridge's position; the timeline then moves past the trim's end, the
            // animator runs to its start and the player seeks there with a reset.
            setCurrentPresentationTime(nav.currentPosition)
            updateMenuState(nav.currentPosition)
            updateTrimState(nav.currentPosition)
            seekTimeline(replaceTrim.anchor.endPresentationTimeUs + 1)
            nav.createAnimator(replaceTrim.anchor.startPresentationTimeUsInWorld)
            mediaViewModel.seekTo(replaceTrim.anchor.startPresentationTimeUsInWorld, needReset = true)
            mediaViewModel.onStackChanged(EditorLabel.EffectLabel.MoveEffectToastLabel)
        }
        // A trim being moved becomes the selection, and the timeline follows one µs past its end.
        nav.setOnTrimMoveListener { trimId, moveTrimCurrentPosition, lastTouchActionId ->
            val trim = mediaViewModel.findTrimById(trimId) ?: return@setOnTrimMoveListener
            (navigator as MediaLayerNavigatorBridge).setLayerSelection(trimId)
            applyTrimSelection(trim as GroupTrim)
            seekTimeline(trim.anchor.endPresentationTimeUs + 1)
        }
        // Only a cleared index matters here; selection changes come through the tap and highlight
        // listeners.
        nav.setOnSelectedIndexChanged {
            if (it == null) {
                applyTrimSelection(null)
            }
        }

        nav.setOnHighlightChanged { isHighlighted, index ->
            if (isHighlighted && index != null) {
                mediaViewModel.findTrimById(index)?.let {
                    applyTrimSelection(it as GroupTrim)
                }
            }
        }
        // Position and layer trim changes are forwarded to the media view model's subjects.
        nav.setOnPositionChanged {
            mediaViewModel.positionEvents.onNext(it)
        }
        nav.setOnLayerTrimChanged {
            mediaViewModel.layerTrimParam.onNext(it)
        }
        // A refresh clears the selection and recomputes everything at the bridge's position.
        nav.setOnRefresh {
            applyTrimSelection(null)
            setCurrentPresentationTime(nav.currentPosition)
            updateMenuState(nav.currentPosition)
            updateTrimState(nav.currentPosition)
        }
    }

    /**
     * Binds the chooser's cancel, OK and disabled-item clicks, timeline clicks, the effect toggle,
     * favorite updates and the banner click. The OK stream is filtered by filterChooserOk before
     * it reaches onEffectApplied.
     */
    override fun onRestoreState(bundle: Bundle?) {
        super.onRestoreState(bundle)

        (chooserViewModel.onCancelClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onChooserCancelled(it) }).addTo(disposables)

        val observable = chooserViewModel.onOkClick
        (observable.filter(this::filterChooserOk)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onChooserOkClicked(it)
                }).addTo(disposables)

        (chooserViewModel.disabledItemClick
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onChooserDisabled(it) }, { it.printStackTrace() })).addTo(disposables)

        (commonBinding.timelineLayout.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ clearMediaLayerFocus(it) }, { it.printStackTrace() })).addTo(disposables)

        // The toggle enables or disables the effect, updates its favorite state through the same
        // controller and marks the banner shown.
        requireBinding.effectToggle.setOnCheckedChangeListener { _, enable ->
            setEffectEnabled(enable)
            itemFavoriteUpdater.updateFavorite(enable, StoreItemType.EFFECT)
            chooserViewModel.markFavoriteBannerShown()
        }
        (itemFavoriteUpdater.uiUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> onFavoriteUpdated(result) },
                    {}
                )).addTo(disposables)

        (requireBinding.favoriteBannerLayout.clicks()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onFavoriteBannerClicked(it) }, Throwable::printStackTrace)).addTo(disposables)

    }


    private var isPrepared = false

    private var savedTimeUs: Long? = null

    /**
     * Playback is locked first whenever the player is ready. A disabled button only shows its
     * label as a toast; the effect and face effect buttons open the chooser at the playhead on
     * their category.
     */
    override fun onItemSelected(subMenuItem: EditorMenuItem) {
        if (mediaViewModel.isPlayerReady()) {
            mediaViewModel.setPlaybackLocked()
        }
        when (subMenuItem) {
            is EditorMenuItem.EffectButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                analyticsExecutor.logEvent(EventType.EFFECT_1_DEPTH_EFFECT)
                setCurrentPresentationTime((navigator as? MediaLayerNavigatorBridge)?.currentPositionUs ?: 0L)
                chooserViewModel.selectCategory(EffectCategory.EFFECT.value, true)
                hideDetectionIfNeeded(true)
                showStickerChooser()
                onTrimChanged.attach(EditorLabel.EffectLabel.EffectButtonLabel)
            }
            is EditorMenuItem.FaceEffectButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                analyticsExecutor.logEvent(EventType.EFFECT_1_DEPTH_FACE_EFFECT)
                setCurrentPresentationTime((navigator as? MediaLayerNavigatorBridge)?.currentPositionUs ?: 0L)
                chooserViewModel.selectFaceEffectCategory()
                hideDetectionIfNeeded(true)
                showStickerChooser()
                onTrimChanged.attach(EditorLabel.EffectLabel.EffectButtonLabel)
            }
            is EditorMenuItem.CutFromNowTabButton -> {
                selectedTrim?.let {
                    analyticsExecutor.logEvent(EventType.EFFECT_FROMNOW)
                    // The start moves to the last selected time: a positive delta when that time
                    // is after the start. Example: trim 2 s–6 s, selected time 3 s → delta 1 s,
                    // trim 3 s–6 s.
                    val playbackTime = submenuViewModel.lastSelectedTime - it.anchor.startPresentationTimeUsInWorld
                    applyEffectRange(it.id, playbackTime, true, EditorLabel.EffectLabel.CutFromNowEffectLabel)
                }
            }
            is EditorMenuItem.CutUntilNowTabButton -> {
                selectedTrim?.let {
                    analyticsExecutor.logEvent(EventType.EFFECT_UNTILNOW)
                    // The end moves to the last selected time: a negative delta. Example: trim 2
                    // s–6 s, selected time 5 s → delta −1 s, trim 2 s–5 s.
                    val playbackTime = submenuViewModel.lastSelectedTime - it.anchor.endPresentationTimeUs
                    applyEffectRange(it.id, playbackTime, false, EditorLabel.EffectLabel.CutUntilNowEffectLabel)
                }
            }
            is EditorMenuItem.SplitTabButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                analyticsExecutor.logEvent(EventType.EFFECT_SPLIT)
                // Example: trim 2 s–6 s, selected time 4 s → firstStart −2 s moves the end to 4 s;
                // secondStart 2 s is the remaining length.
                val firstStart = submenuViewModel.lastSelectedTime - selectedTrim!!.anchor.endPresentationTimeUs
                val secondStart = selectedTrim!!.anchor.endPresentationTimeUs - submenuViewModel.lastSelectedTime
                // showTrim below refreshes the navigator, which clears the selection: the second
                // part is built from the effect kept here.
                val effect = selectedTrim!!
                selectedTrim?.let {
                    val (_, nextTrim) = mediaViewModel.moveTrim(
                        id = it.id,
                        type = TrimType.Effect,
                        deltaUs = firstStart,
                        isStart = false,
                        notify = true
                    )
                    nextTrim ?: return
                    // The cut first part is recorded into the split's undo step, as the second part is.
                    mediaViewModel.updateTrim(nextTrim)
                    (navigator as? MediaLayerNavigatorBridge)?.showTrim(nextTrim)
                    seekTimeline(nextTrim.anchor.endPresentationTimeUs + 1)
                }
                // A null result ends the handler before any seek or stack change. The new trim
                // starts at the selected time shifted by TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET and lasts
                // secondStart.
                val splitTrim = mediaViewModel.addEffectTrim(
                    trimList = effect.source.copy().trimList,
                    startTimeUs = submenuViewModel.lastSelectedTime + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET,
                    title = effect.source.title,
                    durationUs = secondStart,
                    speed = effect.source.speed,
                    effectDrawAnchor = effect.source.effectDrawAnchor!!.copy(),
                    categoryId = effect.source.categoryId,
                    needDetection = effect.needDetection()
                ) ?: return
                // Fall back to the default draw layer when the new trim no longer overlaps its PiP target
                if (splitTrim.isPipDrawable()) {
                    splitTrim.drawAnchorHashId()?.let { codeHash ->
                        mediaViewModel.findPipTrimByHash(codeHash)?.let { pipTrim ->
                            val inRange = splitTrim.anchor.intersect(pipTrim.anchor.startPresentationTimeUsInWorld, pipTrim.anchor.endPresentationTimeUs)
                            if (!inRange) {
                                splitTrim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(splitTrim.needDetection()))
                            }
                        }
                    }
                }
                mediaViewModel.seekPlayback(splitTrim.anchor.startPresentationTimeUsInWorld)
                applyTrimSelection(splitTrim)
                (navigator as MediaLayerNavigatorBridge).showTrim(splitTrim, true)
                mediaViewModel.seekPlayback(splitTrim.anchor.startPresentationTimeUsInWorld)
                seekTimeline(splitTrim.anchor.endPresentationTimeUs + 1L)
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.SplitEffectLabel)
            }
            is EditorMenuItem.CopyTabButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                analyticsExecutor.logEvent(EventType.EFFECT_COPY)
                // The copy keeps the selected trim's content, length, speed, draw anchor and
                // category and starts just after its end plus the guide offset; a null result ends
                // the handler.
                val trim = mediaViewModel.addEffectTrim(
                    trimList = selectedTrim!!.source.copy().trimList,
                    startTimeUs = selectedTrim!!.anchor.endPresentationTimeUs + TimelineNavigator.TIMELINE_GUIDE_CENTER_LINE_OFFSET,
                    title = selectedTrim!!.source.title,
                    durationUs = selectedTrim!!.anchor.duration,
                    speed = selectedTrim!!.source.speed,
                    effectDrawAnchor = selectedTrim!!.source.effectDrawAnchor!!.copy(),
                    categoryId = selectedTrim!!.source.categoryId,
                    needDetection = selectedTrim!!.needDetection()
                ) ?: return
                mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld)
                // Fall back to the default draw layer when the copy no longer overlaps its PiP target
                if (trim.isPipDrawable()) {
                    trim.drawAnchorHashId()?.let { codeHash ->
                        mediaViewModel.findPipTrimByHash(codeHash)?.let { pipTrim ->
                            val inRange = trim.anchor.intersect(pipTrim.anchor.startPresentationTimeUsInWorld, pipTrim.anchor.endPresentationTimeUs)
                            if (!inRange) {
                                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.defaultLayerType(trim.needDetection()))
                            }
                        }
                    }
                }
                applyTrimSelection(trim)
                (navigator as MediaLayerNavigatorBridge).showTrim(trim, true)
                mediaViewModel.seekPlayback(trim.anchor.startPresentationTimeUsInWorld)
                seekTimeline(trim.anchor.endPresentationTimeUs + 1L)
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.CopyEffectLabel)
            }
            is EditorMenuItem.DeleteAltButton -> {
                // The trim id is dropped from analyticsTrimIds, and the sticker's key removed once
                // no trim of it is left.
                val group = selectedTrim!!
                analyticsExecutor.logEvent(EventType.EFFECT_DELETE)
                analyticsTrimIds[group.analyticsItemId]?.also { trims ->
                    trims.removeAll { id -> id == group.id }
                    if (trims.isEmpty()) {
                        analyticsTrimIds.remove(group.analyticsItemId)
                    }
                }

                // The adjust panel closes before the trim is removed from the model and the
                // bridge; the selection is then cleared and the menus, timeline and player follow
                // the playhead.
                hideAdjustFragment()
                mediaViewModel.refreshTrims(group.source.trimList)
                (navigator as MediaLayerNavigatorBridge).removeTrim(group)
                mediaViewModel.removeTrimById(group.id)
                applyTrimSelection(null)
                submenuViewModel.clearSwitchFlag()
                updateDetectionAvailability((navigator as MediaLayerNavigatorBridge).currentPositionUs)
                updateMenuState((navigator as MediaLayerNavigatorBridge).currentPositionUs)
                scrollTimelineTo((navigator as MediaLayerNavigatorBridge).currentPositionUs)
                mediaViewModel.seekPlayback((navigator as MediaLayerNavigatorBridge).currentPositionUs)
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.RemoveEffectLabel)
            }
            is EditorMenuItem.ReplaceAltButton -> {
                // The preview takes over the selected trim's content; the chooser opens on its
                // sticker in replace mode with the trim's strengths preloaded into the adjust view
                // model.
                val group = selectedTrim ?: return
                replaceWithPreviewAtCurrentPosition()
                analyticsExecutor.logEvent(EventType.EFFECT_REPLACE)
                val trim = group.source.trimList.first() as KuruSceneTrim
                val sourceDefault = (group.source.trimList.first() as KuruSceneTrim).source.stickerId
                val category = EffectCategory.EFFECT.value
                val id = sourceDefault!!
                val isEffect = !trim.source.stickerSliderStrengthList.isNullOrEmpty()
                chooserViewModel.selectSticker(category, stickerId = id, isReplace = true, hasStrengthSlider = isEffect)
                hideDetectionIfNeeded(true)
                showStickerChooser()
                adjustViewModel.setAdjustItems(trim.source.stickerSliderStrengthList)
                getAdjustController().setItem(trim.source.stickerId ?: 0L, StoreItemType.EFFECT)
                scheduleBannerFadeOut()
                onTrimChanged.attach(EditorLabel.EffectLabel.EffectDefaultLabel)
            }
            is EditorMenuItem.AdjustMainButton -> {
                // The preview takes over the selected trim, and its stored strengths open the
                // adjust panel as menu 1.
                replaceWithPreviewAtCurrentPosition()
                mediaViewModel.setEditorMenu(subMenuItem)
                selectedTrim?.let { trim ->
                    adjustViewModel.setAdjustItems((trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList)
                    showAdjustmentPanel(0x1, trim)
                }
                onTrimChanged.attach(EditorLabel.EffectLabel.AdjustMainEffectLabel)
                setEffectEnabled(true)
                analyticsExecutor.logEvent(EventType.EFFECT_ADJUST)
            }
            is EditorMenuItem.EffectPipObjectButton -> {
                // Hides the tooltip before the layer chooser opens.
                hideDetectionIfNeeded(true)
                // The listener is registered before the chooser opens, so an object picked there
                // reaches modeListener.
                navigationViewModel.setCompletionListener(modeListener)
                showLayerChooser()
                analyticsExecutor.logEvent(EventType.EFFECT_OBJECT)
            }
            is EditorMenuItem.FillButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                val trim = selectedTrim ?: return
                // Fill is stored on the trim, the model updated and the draw layer applied. A
                // detection effect re-seeks with force and then calls applyTimeRange(-1, 10L);
                // others only emit a seek.
                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL)
                mediaViewModel.updateTrim(trim)
                submenuViewModel.applyEffect(
                    trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.defaultLayerType(trim.needDetection()),
                    trim.needDetection()
                )
                if (trim.needDetection()) {
                    mediaViewModel.seekPlayback(mediaViewModel.frameCounter.get(), force = true, onDone = {
                        mediaViewModel.applyTimeRange(-1, 10L, force = false)
                    })
                } else {
                    mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
                }
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        desc = getString(R.string.effect_mode_fit_btn),
                        displayMills = 1500L
                    )
                )
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.FillLabel)
                analyticsExecutor.logEvent(EventType.EFFECT_MODE, AnalyticsParam(effectDrawAnchor = trim.source.effectDrawAnchor))
            }
            is EditorMenuItem.FitButton -> {
                if (!subMenuItem.isEnabled) {
                    mediaViewModel.showToast(subMenuItem.label)
                    return
                }
                val trim = selectedTrim ?: return
                // Fit takes the same steps as Fill, with MEDIA_FIT stored on the trim.
                trim.source.effectDrawAnchor = EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
                mediaViewModel.updateTrim(trim)
                submenuViewModel.applyEffect(
                    trim.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.EffectDrawLayerType.MEDIA_FILL,
                    trim.needDetection()
                )
                if (trim.needDetection()) {
                    mediaViewModel.seekPlayback(mediaViewModel.frameCounter.get(), force = true, onDone = {
                        mediaViewModel.applyTimeRange(-1, 10L, force = false)
                    })
                } else {
                    mediaViewModel.seekSubject.onNext(mediaViewModel.frameCounter.get())
                }
                mediaViewModel.toastSubject.onNext(
                    ToastDisplay(
                        show = true,
                        type = ToastDisplay.DisplayType.CENTER,
                        desc = getString(R.string.effect_mode_fill_btn),
                        displayMills = 1500L
                    )
                )
                mediaViewModel.onStackChanged(EditorLabel.EffectLabel.FitLabel)
                analyticsExecutor.logEvent(
                    EventType.EFFECT_MODE,
                    AnalyticsParam(groupId = trim.id, effectDrawAnchor = trim.source.effectDrawAnchor)
                )
            }
            else -> {
                // The other menu items are handled by the shared sub menu.
            }
        }
    }

    /**
     * The root binding is inflated without attaching it to the container.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TrimEditorBinding {
        return TrimEditorBinding.inflate(inflater, container, false)
    }

    override fun createCommonBinding(rootView: View): TimelineEditorBinding {
        return TimelineEditorBinding.bind(rootView)
    }

    /**
     * Subscribes every model stream this editor reacts to; all are added to disposables.
     */
    override fun bindViewModels() {
        super.bindViewModels()

        mediaViewModel.transitionFlow
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ trims ->
                this.onTrimsUpdated(trims)
            }, { error ->
                this.logTrimUpdateError(error)
            }).addTo(disposables)

        mediaViewModel.mediaInfoListState
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { trims ->
                this.onMediaPlayListChanged(trims)
            }
            .subscribe({ trims ->
                this.ignoreMediaPlayList(trims)
            }, { error ->
                this.logMediaPlayListError(error)
            }).addTo(disposables)

        // The download pipeline: a result passes only while the chooser is visible, with a
        // non-empty key and for the last picked sticker. It is then applied to the preview, waits
        // for pre-detection and hands the preview length to onDurationChanged on the main thread.
        // The value named trimId is that length.
        downloader.results
            .filter { isFrameVisible(it) }
            .filter { hasStickerName(it) }
            .filter { isSelectedSticker(it) }
            .map { applyDownloadedSticker(it) }
            .flatMapSingle { durationUs -> Single.wrap(awaitEffectApplied(previewGroupTrim.source.categoryId)).map { durationUs } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ trimId ->
                this.onDurationChanged(trimId)
            }, { error ->
                this.ignoreDownloadError(error)
            }).addTo(disposables)

        // A chooser pick starts its download with no thread switch.
        chooserViewModel.onItemSelected
            .filter { isStickerItem(it) }
            .map { castToStickerItem(it) }
            .doOnNext { onStickerSelected(it) }
            .subscribe().addTo(disposables)

        // onAdjustDismissed runs in doOnNext before observeOn, on the emitting thread; only hiding
        // the panel is moved to the main thread.
        chooserViewModel.onItemUnSelected
            .filter { isStickerItem2(it) }
            .map { asStickerItem(it) }
            .doOnNext { onAdjustDismissed(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                this.onHideAdjustLayer(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)

        chooserViewModel.itemLongClick
            .filter { isStickerItemView(it) }
            .map { castToStickerItem2(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                this.onStoreItemClicked(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)

        chooserViewModel.adjustClick
            .filter { isStickerItemTap(it) }
            .map { castToStickerTap(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ item ->
                this.updateAdjustLayoutVisibility(item)
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)

        adjustViewModel.getSliderValueSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ values ->
                this.onSliderValuesChanged(values)
            }, { error ->
                this.logSliderValueError(error)
            }).addTo(disposables)

        adjustViewModel.getResetSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                this.onAdjustItemsChanged(items)
            }, { error ->
                this.logTimelineError(error)
            }).addTo(disposables)

        adjustViewModel.getApplySubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ action ->
                this.onPreviewUpdated(action)
            }, { error ->
                this.logSaveError(error)
            }).addTo(disposables)

        adjustViewModel.getCancelSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ action ->
                this.onPlaybackRangeChanged(action)
            }, { error ->
                this.logPreviewError(error)
            }).addTo(disposables)

        adjustViewModel.getVisibilitySubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isChecked ->
                this.onApplyEffectAdjust(isChecked)
            }, { error ->
                this.logNavigationError(error)
            }).addTo(disposables)

        adjustViewModel.getConfirmSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ action ->
                this.onEditorRefresh(action)
            }, { error ->
                this.logFavoriteError(error)
            }).addTo(disposables)

        mediaViewModel.progressDialog
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ displayState ->
                this.onDisplayUpdated(displayState)
            }, { error ->
                this.logApplyError(error)
            }).addTo(disposables)

        mediaViewModel.loadingProgress
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ progress ->
                this.onProgressChanged(progress)
            }, { error ->
                this.logEffectError(error)
            }).addTo(disposables)

        // The segmentation toast follows the latest picked item and the chooser's visibility
        // together.
        Flowable.combineLatest(
            chooserViewModel.onItemSelected.toFlowable(BackpressureStrategy.LATEST),
            chooserViewModel.isChooserVisible.toPublisher(viewLifecycleOwner),
            { isDragging, isVisible -> canShowEffectChooser(isDragging, isVisible) }
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ isVisible ->
                this.onDisableToastChanged(isVisible)
            }, { error ->
                this.logDismissError(error)
            }).addTo(disposables)

        // Both handlers receive the result of shouldShowChooser: doOnNext hides an attached adjust
        // panel, then the toast follows the result.
        Flowable.combineLatest(
            chooserViewModel.selectedSubItem.toFlowable(BackpressureStrategy.LATEST),
            chooserViewModel.isChooserVisible.toPublisher(viewLifecycleOwner),
            { isVisible, isLandingMode -> shouldShowChooser(isVisible, isLandingMode) }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { isVisible ->
                this.onAdjustmentFragmentChanged(isVisible)
            }
            .subscribe({ isVisible ->
                this.onDisableToastChanged2(isVisible)
            }, { error ->
                this.logLayerError(error)
            }).addTo(disposables)

        mediaViewModel.requestRefresh
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ action ->
                this.onChooserDismissed(action)
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)

        mediaViewModel.stack.trimChanged
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ arrow ->
                this.onStackChanged(arrow)
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)

        // A scheme action is handled only after the first pack list with a non-history pack
        // arrives; each later scheme emission shows loading first.
        Flowables.combineLatest(
            chooserViewModel.getPackListSubject(EffectCategory.EFFECT.value)
                .filter { containsFavoritePack(it) }
                .take(1L)
                .toFlowable(BackpressureStrategy.LATEST),
            schemeDispatcher.observableConsumable.doOnNext { flag -> showSchemeLoading(flag) }
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ either ->
                this.handleSchemeAction(either)
            }, { error ->
                this.printError(error)
            }).addTo(disposables)

        // Store events are throttled to one per 500 ms, so repeated taps open the store once.
        chooserViewModel.onStoreEvent
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .filter { isEffectType(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ either ->
                this.refreshEffectStore(either)
            }, { error ->
                this.printErrorAgain(error)
            }).addTo(disposables)

        // The save event closes the editor with no thread switch.
        mediaViewModel.submenuSaved
            .subscribe({ action ->
                this.closeEditor()
            }, { error ->
                error.printStackTrace()
            }).addTo(disposables)
    }

    @Inject
    override fun registerSubMenuTags() {
        super.registerSubMenuTags()
    }

    /**
     * Closes the topmost layer first: the store, then the chooser (dropping its stack label), then
     * the layer chooser, which decides itself, then the sub menu. Every other path returns false.
     */
    override fun onBackPressed(): Boolean {
        if (requireBinding.fragmentOthers.isVisible) {
            hideOtherFragment()
            return false
        } else if (requireBinding.frameLayout.isVisible) {
            updateFrameVisibility()
            onTrimChanged.restore(false)
            return false
        } else if (childFragmentManager.findFragmentByTag("EffectLayerChooserFragment") != null) {
            val backPressHandler = childFragmentManager.findFragmentByTag("EffectLayerChooserFragment")
            return (backPressHandler as BackPressHandler).onBackPressed()
        } else if (subMenuState.isOpen()) {
            popSubMenu()
            return false
        } else {
            super.onBackPressed()
            return false
        }
    }

    /**
     * The frame callback's index, id and flag map onto applyEffectRange's trim id, edge delta and
     * left-edge flag.
     */
    override fun onFrameReady(index: Int, id: Long, isNew: Boolean, label: EditorLabel) {
        applyEffectRange(index, id, isNew, label)
    }

    /**
     * The parent loads the items, then the sub menu's buttons are checked at its current time.
     */
    override fun loadSubMenuItems() {
        super.loadSubMenuItems()

        subMenuState.refresh()

    }

    /**
     * Marks the fragment inactive before clearing subscriptions, stops the favorite controller,
     * clears slider entries and cancels the stack dispatcher. A fragment that changed anything
     * also resets scheme mode.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isActive = false

        disposables.clear()
        disposables7.clear()

        getAdjustController().stop()

        getSliderController().clearEntries()
        effectSubscription?.dispose()
        effectSubscription = null

        onTrimChanged.cancel()

        if (isDirty) {
            mediaViewModel.schemeModeState.onNext(false)
            schemeDispatcher.reset()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments are read before super.onViewCreated, so they are set when the parent sets
        // up the view.
        setFromTimelineLayer(arguments?.getBoolean("isFromTimelineLayer", false) ?: false)
        isTimelineLayerFocused = arguments?.getBoolean("isLandingMode", false) ?: false

        super.onViewCreated(view, savedInstanceState)
        isActive = true

        val trimId = arguments?.getInt("focusTrimId", -1) ?: -1
        // Posted to the timeline view, so the focus request runs after the current layout pass; -1
        // means no trim to focus.
        commonBinding.timelineLayout.post {
            onLayerIndexSelected(trimId)
        }
        vibrationHelper = VibrationHelper(requireContext())

        updateControlAreaHeight2()

        setSubFragmentName(arguments?.getString("moveSubFragment"))

        if (isTimelineLayerFocused && getSubFragmentName() == "StickerChooserFragment") {
            onItemSelected(EditorMenuItem.EffectButton())
        }
        // Every child back stack change restores the selected trim's draw layer and, once the
        // stack is empty, returns to the default menu.
        childFragmentManager.addOnBackStackChangedListener {
            onEffectDrawLayerRefresh()
        }
    }

    // No-op handlers for streams whose values or errors are ignored
    private fun ignoreError(error: Throwable) {}

    private fun ignoreMediaPlayList(list: List<*>) {}

    private fun ignoreEvent(unit: Unit) {}

    private fun ignoreResult(unit: Unit) {}

    private fun ignoreDownloadError(error: Throwable) {}


    // Error handlers of the streams bound in bindViewModels: the error is only logged.
    private fun logMediaPlayListError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logSliderValueError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logEffectError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logFavoriteError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logLayerError(e: Throwable) {
        e.printStackTrace()
    }

    private fun logPreviewError(e: Throwable) {
        e.printStackTrace()
    }

    private fun printError(e: Throwable) {
        e.printStackTrace()
    }

    @JvmName("assignSubFragmentName")
    private fun setSubFragmentName(name: String?) {
        subFragmentName = name
    }

    @JvmName("subFragmentNameValue")
    private fun getSubFragmentName(): String? = subFragmentName

    /**
     * A child fragment is closing: the sub fragment asked for on opening is done with.
     */
    private fun resetChildState() {
        setSubFragmentName(null)
    }

    /**
     * True while a trim is being moved or trimmed on the timeline.
     */
    private var isBusy = false

    /**
     * Called with null only, to drop the pending job reference after a drag's detection check.
     */
    private fun setDisposable(disposable: Disposable?) {
        pendingDisposable = disposable
    }

    private fun clearSubscription() {
        subscription?.dispose()
        subscription = null
    }

    /**
     * Pops whatever child entry is on top at once and hides the chooser container.
     */
    private fun hideFrameLayout() {
        childFragmentManager.popBackStackImmediate()
        requireBinding.frameLayout.setGone()
    }

    /**
     * Seeks the player to the time and moves the timeline with it.
     */
    private fun seekTo(timeUs: Long) {
        mediaViewModel.seekTo(timeUs)
        scrollTimelineTo(timeUs)
    }

    private fun scrollTimelineTo(timeUs: Long) {
        navigator?.scrollTo(timeUs)
    }

    /**
     * Moves the timeline to the time (just past an edited trim) and seeks the player there.
     */
    private fun seekTimeline(timeUs: Long) {
        scrollTimelineTo(timeUs)
        mediaViewModel.seekTo(timeUs)
    }

    /**
     * The menu buttons for the time: with no effect selected, whether one can be added there;
     * with one selected, whether a copy fits after it. Detection availability follows the time.
     */
    private fun updateMenuState(timeUs: Long) {
        val trim = selectedTrim
        if (trim == null) {
            checkAddEffectRange(timeUs)
        } else {
            // The copy check starts one µs past the selected trim's end, where a copy would go.
            checkCopyEffectRange(trim.anchor.endPresentationTimeUs + 1L)
        }
        updateDetectionAvailability(timeUs)
    }

    /**
     * The trim buttons (cut until/from now, split) and the adjust button of the selected effect.
     */
    private fun updateTrimState(timeUs: Long) {
        updateTrimMenus()
        updateAdjustmentMenu()
    }


    /**
     * Plays from the playhead up to the time (just past a newly placed effect), once.
     */
    private fun startPlayback(endTimeUs: Long) {
        mediaViewModel.play(mediaViewModel.frameCounter.get(), endTimeUs)
    }

    /**
     * Shows the time while a trim handle is dragged.
     */
    private fun updateMovingLabel(timeUs: Long) {
        commonBinding.currentTimeStampView.setCurrentTime(timeUs)
    }

    /**
     * The face detection tooltip is hidden while the chooser or a layer menu covers the preview;
     * false (leaving them) hides nothing.
     */
    private fun hideDetectionIfNeeded(hide: Boolean) {
        if (hide) {
            view?.findViewById<CartoonTooltipLayout>(R.id.tooltip)?.setGone()
        }
    }

    /**
     * The chooser was cancelled: it closes as on a back press, and the stack label of the menu
     * comes back.
     */
    private fun onChooserCancelled(unit: Unit) {
        updateFrameVisibility()
        onTrimChanged.restore(false)
    }

    /**
     * The layer trims that keep an effect from a new span: the other trims on the row of the
     * selected layer trim (the one being edited).
     */
    private fun overlapCheckerFactory(trim: Trim<*>): (Int, TrimSource) -> Boolean {
        // The row is read when the factory is called. Example: on row 2, a trim on row 2 with
        // another source blocks the span; a trim on row 3, or the trim itself (same source
        // instance), does not.
        val row = (navigator as? MediaLayerNavigatorBridge)?.getLayerIndex()
        return { layerIndex, source -> layerIndex == row && source !== trim.source }
    }
    /** The favorite button of the chosen effect (the same controller the chooser selection sets). */
    private val itemFavoriteUpdater: FavoriteSyncer
        get() = getAdjustController()

    /**
     * The sub menu of the selected effect: open while an effect trim is selected; its buttons
     * follow the time the menu last saw.
     */
    private val subMenuState = object {
        // Open while a selected trim exists, so a back press closes it by clearing the selection.
        fun isOpen(): Boolean = selectedTrim != null

        fun refresh() {
            // The buttons follow the timeline's navigator: until it stands, there is nothing to check.
            if (navigator == null) return
            val timeUs = submenuViewModel.currentTime()
            updateMenuState(timeUs)
            updateTrimState(timeUs)
        }
    }

    /**
     * The seg error toast shows while the chooser is visible and the item chosen there cannot be
     * added (the chooser disabled it: another effect needing detection overlaps the time).
     */
    private fun canShowEffectChooser(item: ElementContract, isVisible: Boolean): Boolean =
        isVisible && !item.isEnabled

    /**
     * The playhead moved (playback or a seek): the menu and trim buttons follow it; while an
     * effect preview plays, the effect's own start stays the presentation time.
     */
    private fun onTrimsUpdated(timeline: Timeline2) {
        updateMenuState(timeline.timeline)
        updateTrimState(timeline.timeline)
    }

    /**
     * A dragged effect was dropped: its buttons and the adjust button follow the trim again
     * (they were left as they were while it moved).
     */
    private fun setEditorVisible(visible: Boolean) {
        setEffectEnabled(visible)
        updateTrimState(submenuViewModel.currentTime())
    }

    companion object {
        /**
         * Built once on first access and shared by every instance: an effect group of 2_000_000 µs
         * (2 seconds) whose trims are the chosen effect's scenes once one is picked.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy {
            PreviewGroupTrim(
                GroupTrim.createTrim(
                    null,
                    0L,
                    2_000_000,
                    GroupTrim.Source(),
                    0,
                    TrimExpressionType.DRAWER,
                    TrimType.Effect,
                    TrimConstant.TRIM_DEFAULT_COLOR
                )
            )
        }


        /**
         * A null focus id is stored as -1, which onViewCreated reads back and focusTrim ignores.
         */
        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean, isLandingMode: Boolean): EffectTrimFragment {
            val fragment = EffectTrimFragment()
            val bundle = Bundle()
            bundle.putInt("focusTrimId", focusTrimId ?: -1)
            bundle.putBoolean("isFromTimelineLayer", isFromTimelineLayer)
            bundle.putBoolean("isLandingMode", isLandingMode)
            fragment.arguments = bundle
            return fragment
        }


        /**
         * The same key strings that newInstance and onViewCreated use as literals.
         */
        private val EXTRA_FOCUS_TRIM_ID = "focusTrimId"

        private val EXTRA_IS_LANDING_MODE = "isLandingMode"

        private val EXTRA_IS_FROM_TIMELINE = "isFromTimelineLayer"

        /**
         * Both constants hold the adjust fragment's tag used by showAdjustmentPanel.
         */
        private val TAG_EFFECT_ADJUSTMENT_FRAGMENT = "EffectAdjustmentFragment"

        private const val EFFECT_ITEM_ADJUSTER_TAG = "EffectAdjustmentFragment"

    }
}
