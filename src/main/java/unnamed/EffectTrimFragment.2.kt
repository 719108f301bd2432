package unnamed

import android.os.Bundle
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.common.view.navigator.VideoTrimNavigator
import com.quavetia.stuckyi.extension.gone
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.tooltip.CartoonTooltipLayout
import com.quavetia.stuckyi.presentation.viewmodel.saveProjectTrimAsync
import com.quavetia.stuckyi.stack.EditorLabel
import com.fendezo.vitacn.R

/**
 * Editor submenu that applies effect trims from the shared preview to the timeline, replacing the
 * selected trim or adding a new one.
 */
class EffectTrimFragment : MediaSubMenuFragment<TrimEditorBinding>(), FrameListener {

    private var isLayerChooserShown = false
    private var selectedTrim: GroupTrim? = null
    private var pendingDisposable: Disposable? = null
    private var onDismiss: (() -> Unit)? = null
    /**
     * Analytics item id to the ids of the trims added for it.
     */
    private var analyticsTrimIds = HashMap<Long, MutableList<Int>>()
    private var currentPresentationTime = -1L

    private var onTrimChanged: LayoutStateHolder<EditorLabel, Boolean, Unit> = LayoutStateHolder()

    private val collapsedHeight: Int =
        StuckyiApplication.instance().resources.getDimensionPixelSize(R.dimen.collapase_menu_item_size)
    private val itemHeight: Int =
        StuckyiApplication.instance().resources.getDimensionPixelSize(R.dimen.menu_item_size)
    private val bottomInset: Int =
        StuckyiApplication.instance().resources.getDimensionPixelSize(R.dimen.editor_menu_item_size)

    /**
     * Has two paths. With a selected trim and the layer chooser hidden, it swaps that trim in
     * place and returns. Otherwise it adds a trim built from the preview.
     */
    private fun onEffectApplied(isSendAnalytics: Boolean) {
        restoreAdjustmentStickerState()
        sliderController.collapse()
        adjustController.collapse()
        var layerHierarchy: Int? = null
        if (selectedTrim != null && !isLayerChooserShown) {
            resetToDefault(false, false)
            // The preview differs from the selected trim: replace the selected trim with a new one
            if (previewGroupTrim.id != selectedTrim!!.id) {
                val duration = selectedTrim!!.anchor.duration
                val effectDrawAnchor = selectedTrim?.source?.effectDrawAnchor
                // Falls back to the default layer type for whether the preview needs detection
                // when the selected trim has no draw anchor.
                val effectDrawLayerType = effectDrawAnchor?.effectDrawLayerType
                    ?: EffectDrawAnchor.defaultLayerType(previewGroupTrim.needDetection())
                val anchor = EffectDrawAnchor(effectDrawLayerType, effectDrawAnchor?.mediaHashId)
                // Carrying over the layer hierarchy keeps the replacement at the old trim's
                // stacking position.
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
                bridge.removeTrim(selectedTrim)
                bridge.addTrim(trim, true)
                onTrimChanged.emit(true)
                applyTrimSelection(trim)
            }
            if (isSendAnalytics) {
                analyticsDispatcher.logEvent(
                    EventTracker.EventType.EFFECT_USE,
                    AnalyticsParam(
                        itemId = previewGroupTrim.analyticsItemId,
                        packId = previewGroupTrim.source.categoryId,
                        value = effectAdjustViewModel.buildValueString(previewGroupTrim.groupTrim)
                    )
                )
            }
            // Returning here keeps the add-new-trim path below from also running.
            return
        }
        isLayerChooserShown = false
        // Without an analytics item id no trim is added. This check is also what keeps the later
        // analyticsItemId!! calls non-null.
        if (previewGroupTrim.analyticsItemId == null) {
            return
        }
        analyticsDispatcher.logEvent(
            EventTracker.EventType.EFFECT_USE,
            AnalyticsParam(
                itemId = previewGroupTrim.analyticsItemId,
                packId = previewGroupTrim.source.categoryId,
                value = effectAdjustViewModel.buildValueString(previewGroupTrim.groupTrim)
            )
        )
        onDismiss = null
        // Cancels outstanding work before the timeline is changed below.
        pendingDisposable?.dispose()
        resetToDefault(false, false)
        // An empty preview has nothing to add, so only the presentation time is cleared.
        if (previewGroupTrim.source.trimList.isEmpty()) {
            setCurrentPresentationTime(-1L)
            return
        }
        // The preview's duration is used unless a selected trim overrides it below.
        var duration = previewGroupTrim.anchor.duration
        val effectDrawAnchor = selectedTrim?.source?.effectDrawAnchor
        val effectDrawLayerType = effectDrawAnchor?.effectDrawLayerType
            ?: EffectDrawAnchor.defaultLayerType(previewGroupTrim.needDetection())
        val anchor = EffectDrawAnchor(effectDrawLayerType, effectDrawAnchor?.mediaHashId)
        // An existing trim is replaced in place: take over its start time and duration
        if (selectedTrim != null) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)
            // Matching Kuru scene trims removes every trim with the same type and id. Otherwise
            // only the trim with that id is removed.
            if (previewGroupTrim.equalKuruSceneTrims(selectedTrim)) {
                mediaViewModel.removeTrims { it.type == selectedTrim!!.type && it.id == selectedTrim!!.id }
            } else {
                mediaViewModel.removeTrimById(selectedTrim!!.id, true)
            }
            duration = selectedTrim!!.anchor.duration
            (navigator as MediaLayerNavigatorBridge).removeTrim(selectedTrim)
        }
        setModified(true)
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
        chooserViewModel.addToHistory(
            previewGroupTrim.analyticsItemId!!,
            previewGroupTrim.source.categoryId,
            EffectCategory.EFFECT.value
        )
        (navigator as MediaLayerNavigatorBridge).addTrim(trim, true)
        applyTrimSelection(trim)
        // Groups the ids of every trim added for an analytics item under that item's id.
        var trimIds = analyticsTrimIds[previewGroupTrim.analyticsItemId!!]
        if (trimIds == null) {
            trimIds = ArrayList()
            analyticsTrimIds[previewGroupTrim.analyticsItemId!!] = trimIds
        }
        trimIds.add(trim.id)
        mediaViewModel.seekTo(trim.anchor.startPresentationTimeUsInWorld)
        scrollTimelineTo(trim.anchor.startPresentationTimeUsInWorld)
        // Passes one past the trim's end time, e.g. an end of 5_000_000 gives 5_000_001.
        startPlayback(trim.anchor.endPresentationTimeUs + 1L)
        onTrimChanged.emit(true)
        mediaViewModel.saveProjectTrimAsync()
        // -1L is written back once the trim is placed, matching the field's initial value.
        setCurrentPresentationTime(-1L)
    }

    private fun onEffectAppliedError(e: Throwable) {
        e.printStackTrace()
    }

    private fun clearEffectSelection() {
        val category = EffectCategory.EFFECT
        chooserViewModel.setPackSelection(category.value, -1L, 0L)
        chooserViewModel.refreshPackData(category.value)
    }

    private fun onSegmentationError(unit: Unit) {
        mediaViewModel.showMessage(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
    }

    /**
     * The chooser shows only when expanded, visible, and autoplay is explicitly false; a null
     * autoplay value also hides it.
     */
    private fun shouldShowChooser(state: ChooserState, isChooserFragmentVisible: Boolean): Boolean {
        return state.isExpanded() && isChooserFragmentVisible &&
            chooserViewModel.autoPlaySubject.currentValue() == false
    }

    private fun restoreAdjustmentStickerState() {
        if (childFragmentManager.findFragmentByTag(TAG_EFFECT_ADJUSTMENT_FRAGMENT) != null) {
            // Requires a non-empty trim list whose first entry is a KuruSceneTrim. first() throws
            // on an empty list and the cast throws on any other type.
            val stickerId =
                (previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerId
            val stickerSliderStrengthList =
                (previewGroupTrim.groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList
            if (stickerId != null) {
                effectAdjustViewModel.saveStickerAdjust(stickerId, stickerSliderStrengthList)
            }
        }
    }

    private fun onSegmentationErrorFailed(e: Throwable) {
        e.printStackTrace()
    }

    private fun onDisableToastChanged(showDisableToast: Boolean) {
        if (showDisableToast) {
            mediaViewModel.showMessage(StuckyiApplication.instance().getString(R.string.effect_seg_error_desc))
        } else {
            mediaViewModel.toastEvents().post(ToastDisplay(false, ToastDisplay.Position.TOP))
        }
    }

    private fun selectEffectItem(packList: List<ItemsProvider<ElementContract>>, packId: Long?, itemId: Long?) {
        // A navigator that is not a MediaLayerNavigatorBridge gives a null bridge, and the time
        // then falls back to 0.
        val timelineNavigatorBridge: VideoTrimNavigator? = navigator as? MediaLayerNavigatorBridge

        setCurrentPresentationTime(timelineNavigatorBridge?.currentTimeUs() ?: 0L)
        binding.effectAdjustStub?.gone()
        view?.findViewById<CartoonTooltipLayout>(com.quavetia.stuckyi.R.id.tooltip)?.gone()
        hideDetectionIfNeeded(true)
        showStickerChooser()

        onTrimChanged.select(EditorLabel.EffectLabel.Button.EffectButtonLabel)

        val packAndItem: Pair<ItemsProvider<ElementContract>?, ElementContract?>
        if (packId == null) {
            if (itemId == null) {
                null to null
            }
            // Without a pack id, look the item up in every pack except the history pack
            var foundPack: ItemsProvider<ElementContract>? = null
            var foundItem: ElementContract? = null
            for (pack in packList.filter { it.id != HistoryStickerPack.FACTORY.id() }) {
                foundItem = pack.items.firstOrNull { it.id == itemId }
                if (foundItem != null) {
                    foundPack = pack
                    break
                }
            }
            packAndItem = foundPack to foundItem
        } else {
            val pack = packList.firstOrNull { it.id == packId }
            // With a pack id, the item may be missing from that pack. The pack is still selected,
            // with -1 as the item id.
            packAndItem = pack to pack?.items?.firstOrNull { it.id == itemId }
        }
        val (currentPack, currentItem) = packAndItem

        if (currentPack != null) {
            chooserViewModel.selectPack(EffectCategory.EFFECT.value, currentPack.id, currentItem?.id ?: -1L, true)
            if (currentItem != null) {
                chooserViewModel.selectedItem().post(currentItem)
            }
        } else {
            // When no pack matches, the effect selection is cleared instead.
            chooserViewModel.clearSelection(EffectCategory.EFFECT.value, true)
        }
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        resetPlayback()
    }

    private fun onDisableToastError(e: Throwable) {
        e.printStackTrace()
    }

    companion object {

        private val EXTRA_FOCUS_TRIM_ID = "focusTrimId"

        private val EXTRA_IS_LANDING_MODE = "isLandingMode"

        private val EXTRA_IS_FROM_TIMELINE = "isFromTimelineLayer"

        private val TAG_EFFECT_ADJUSTMENT_FRAGMENT = "EffectAdjustmentFragment"

        /**
         * Held in the companion object, so one instance is created lazily and shared by every
         * EffectTrimFragment.
         */
        private val previewGroupTrim: PreviewGroupTrim by lazy { PreviewGroupTrim() }

        fun newInstance(focusTrimId: Int?, isFromTimelineLayer: Boolean, isLandingMode: Boolean): EffectTrimFragment {
            val fragment = EffectTrimFragment()
            val bundle = Bundle()
            // A Bundle int cannot be null, so a missing focus trim id is stored as -1.
            bundle.putInt(EXTRA_FOCUS_TRIM_ID, focusTrimId ?: -1)
            bundle.putBoolean(EXTRA_IS_FROM_TIMELINE, isFromTimelineLayer)
            bundle.putBoolean(EXTRA_IS_LANDING_MODE, isLandingMode)
            fragment.arguments = bundle
            return fragment
        }

    }

}
