package unnamed

import android.os.Bundle
import androidx.core.view.isVisible
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PreviewGroupTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.editor.b612sticker.B612StickerViewItem
import com.quavetia.stuckyi.presentation.editor.decoration.viewData.StickerB612ViewItem
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class EffectTrimFragment : MediaSubMenuFragment<TrimEditorBinding>(), FrameListener {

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

    private var adjustController: FavoriteSyncer? = null

    /**
     * Created on first use and reused, sharing this fragment's disposables.
     */
    private fun getAdjustController(): FavoriteSyncer {
        if (adjustController == null) {
            adjustController = FavoriteSyncer(
                stickerTrimViewModel.itemFavoriteRepository,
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
        val focusGroupTrims = mediaViewModel.getEffectGroupTrims()
            .filter { selectedTrim?.needDetection() == true }

        // Keeps trims overlapping the window from durationUs to durationUs + minimumSpanUs.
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

        // Any overlapping trim that needs detection fails the check before the navigator is asked
        // for bounds.
        val outcome: Outcome = if (closestLabeledTrim != null) {
            Outcome.Failure(MenuLabelProvider.ErrorLabelProvider.EXCEED_LABELED_ITEM_COUNT)
        } else {
            (videoTrimNavigator!! as MediaLayerNavigatorBridge).buildTrimBounds(
                durationUs,
                minimumSpanUs,
                TrimType.Effect,
            )
        }

        val menuItem: MenuItem = MenuItem.CopyTabButton()

        // On success the copy tab button is removed. On failure it is shown with the label for the
        // failure reason.
        if (outcome.isSuccess()) {
            menuViewModel.removeMenu(menuItem)
        } else {
            val failure = outcome as Outcome.Failure
            menuItem.withLabel(failure.reason.getLabel(EditorMenuType.EFFECT))
            menuViewModel.addMenu(menuItem)
        }

        return outcome.isSuccess()
    }

    /* ---------------------- 상태 ---------------------- */
    override val itemHeight: Int = DisplayUtil.dipToPx(70f).toInt()
    override val itemPadding: Int = DisplayUtil.dipToPx(15f).toInt()

    private val lastPlayTime = AtomicLong(-1)
    /**
     * -1 means no time has been recorded yet. Both values are compared against -1 before use.
     */
    private var currentPresentationTime = -1L

    private var selectedTrim: GroupTrim? = null
    private var focusTrimId: Long? = null
    private var pendingDisposable: Disposable2? = null

    private fun hideAdjustFragment() {
        // Pop only when the adjuster is present, so no other back stack entry is popped.
        if (childFragmentManager.findFragmentByTag(EFFECT_ITEM_ADJUSTER_TAG) != null) {
            childFragmentManager.popBackStack()
        }
        binding.adjustLayoutFragment.setInvisible()
    }

    /* 슬라이더 동기화/적용 로직 */
    private var sliderController: StickerSliderSyncer? = null
    /**
     * Created on first use and reused afterwards.
     */
    private fun getSliderController(): StickerSliderSyncer {
        if (sliderController == null) {
            sliderController = StickerSliderSyncer(
                stickerTrimViewModel.effectContainer,
                stickerTrimViewModel.filterValueContainer,
            )
        }
        return sliderController!!
    }
    private var previewController: VibrationHelper? = null

    private var onDismiss: (() -> Unit)? = null

    override fun popSubMenu() {
        super.popSubMenu()
        (videoTrimNavigator as MediaLayerNavigatorBridge).clearSelection()
        // Clears both the navigator selection and this fragment's selected trim.
        applyTrimSelection(null)
    }

    /** 선택 시 스티커 다운로드 */

    private fun onStickerSelected(dn: StickerB612ViewItem) {
        val viewItem = dn.data as B612StickerViewItem
        // The download event is logged only for an unselected item that has a sticker id.
        if (viewItem.isSelected().not()) {
            val stickerId = viewItem.item.stickerId
            if (stickerId != null) {
                analyticsExecutor.logEvent(
                    EventTracker.EventType.EFFECT_DOWNLOAD,
                    AnalyticsParam(
                        itemId = stickerId.toLong(),
                        tabName = dn.getCategoryId()
                    ),
                )
            }
        }
        focusTrimId = viewItem.size
        stickerDownloadManager.download(viewItem.item, true, false, dn.getCategoryId())
    }

    /** 이펙트 편집 상태 초기화 */
    private fun resetEffectState(
        isPlayerReady: Boolean = true,
        removePreview: Boolean = true,
    ) {
        setEffectEnabled(false)
        mediaViewModel.setPlaybackLocked()
        onDismiss = null

        // Dispose the pending subscription before clearing it, so it cannot deliver into the reset
        // state.
        pendingDisposable?.dispose()
        pendingDisposable = null

        lastPlayTime.set(-1)

        focusTrimId = null

        // true removes only the preview trim. false removes every trim, because the predicate
        // accepts all of them.
        if (removePreview) {
            mediaViewModel.removeTrimById(previewGroupTrim.id, true)
        } else {
            mediaViewModel.removeTrims { true }
        }

        mediaViewModel.disposeExportSubscription()
        stickerViewModel.changeCategory(EffectCategory.EFFECT.value)

        // Seek order: the selected trim's start, then the saved time. The player is released when
        // no time was recorded.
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
    private fun onAdjustDismissed(dn: StickerB612ViewItem) {
        stickerViewModel.stickerProgress.update(0.4f)
        getSliderController().emitDefaultState()
        getAdjustController().sync()
        // Reset removes only the preview trim, after the slider and favorites are restored to
        // defaults.
        resetEffectState(true, true)
        clearEffectSelection()
    }

    private fun onHideAdjustLayer(dn: StickerB612ViewItem) {
        hideAdjustFragment()
    }

    private fun resetToDefault(
        isPlayerReady: Boolean = true,
        removePreview: Boolean = true,
    ) {
        resetEffectState(isPlayerReady, removePreview)
        hideDetectionIfNeeded(false)
        hideFrameLayout()
        binding.tabEffect.callOnClick()
    }

    private fun onPreviewUpdated(unit: Unit) {
        // Playback is locked only when the player reports ready.
        if (mediaViewModel.isPlayerReady2()) {
            mediaViewModel.setPlaybackLocked()
        }
    }

    private fun onPlaybackRangeChanged(unit: Unit) {
        if (mediaViewModel.isPlayerReady2()) {
            mediaViewModel.setPlaybackLocked()
        }
        // Effects are enabled before the range is computed and applied.
        setEffectEnabled(true)
        // The range is computed only while either time is still -1, meaning after resetEffectState
        // or before the first computation. Later calls reuse the stored times.
        if (selectedTrim != null && (currentPresentationTime == -1L || lastPlayTime.get() == -1L)) {
            setCurrentPresentationTime(selectedTrim!!.anchor.startPresentationTimeUsInWorld)

            val maxEffectDuration =
                (selectedTrim!!.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner.maxSequenceDurationMs * 1000L

            // maxEffectDuration이 1초 미만이면 3초를 기본값으로 지정.
            val duration =
                if (maxEffectDuration < TimeUnit.MILLISECONDS.toMicros(1000)) {
                    TimeUnit.SECONDS.toMicros(3)
                } else {
                    maxEffectDuration
                }

            // Inclusive end of the playback range. Example: start 2,000,000 µs with a 500 ms
            // sequence gives 500,000 µs, under one second, so 3,000,000 µs is used and the end is
            // 5,000,000 µs minus one frame.
            lastPlayTime.set(currentPresentationTime + duration - TrimConstant.ONE_FRAME_DURATION)
        }
        mediaViewModel.setPlaybackRange(currentPresentationTime, lastPlayTime.get())
    }

    private fun asStickerItem(en: ElementContract): StickerB612ViewItem = en as StickerB612ViewItem

    private fun asStickerItemView(en: ElementContract): StickerB612ViewItem =
        en as StickerB612ViewItem

    private fun castToStickerItem2(en: ElementContract): StickerB612ViewItem = en as StickerB612ViewItem

    private fun isStickerItem(en: ElementContract): Boolean = en is StickerB612ViewItem

    private fun isStickerItemView(en: ElementContract): Boolean = en is StickerB612ViewItem

    private fun isStickerItemTap(en: ElementContract): Boolean = en is StickerB612ViewItem

    private fun updateAdjustLayoutVisibility(dn: StickerB612ViewItem) {
        val fragment = childFragmentManager.findFragmentByTag(EFFECT_ITEM_ADJUSTER_TAG)

        if (fragment != null) {
            val currentStickerId = dn.id
            val fragmentStickerId = previewGroupTrim.getGroupTrim().stickerId
            // Tapping the same sticker toggles the panel. A different sticker, or no panel yet,
            // opens it for the preview trim.
            if (currentStickerId == fragmentStickerId) {
                if (binding.adjustLayoutFragment.isVisible) {
                    binding.adjustLayoutFragment.setInvisible()
                } else {
                    binding.adjustLayoutFragment.show()
                }
            } else {
                showAdjustmentPanel(0, previewGroupTrim.getGroupTrim())
            }
        } else {
            showAdjustmentPanel(0, previewGroupTrim.getGroupTrim())
        }
    }

    private fun onSliderValuesChanged(triple: Triple<String, Number, Boolean>) {
        previewGroupTrim.getGroupTrim()
            .updateStickerSliderValueWithKey(triple.first, triple.second.toFloat())

        // A true third flag means the value is a speed. Otherwise the current slider strengths are
        // re-emitted.
        if (triple.third) {
            previewGroupTrim.getGroupTrim().source.changeSpeed(triple.second.toFloat())
        } else {
            val kuruSceneTrim =
                previewGroupTrim.getGroupTrim().source.trimList.first() as KuruSceneTrim
            val adjustItems = kuruSceneTrim.source.stickerSliderStrengthList
            mediaViewModel.effectAdjustItems.emit(adjustItems)
        }
    }

    private fun onAdjustItemsChanged(unit: Unit) {
        // Items are copied first because the loop below changes value in place.
        val newAdjustItemList =
            getEffectAdjustViewModel().getAdjustItems()?.map { it.copy() }?.toMutableList() ?: mutableListOf()

        newAdjustItemList.map {
            // Slider values are scaled down by 100, so 50 becomes 0.5. Speed items keep their
            // value.
            if (it.type == EffectAdjustItem.ItemType.SLIDER) it.value = it.value / 100
        }

        if (newAdjustItemList.isNotEmpty()) {
            // Speed is applied to the source before the slider map is updated and the list is
            // emitted.
            if (newAdjustItemList.any { it.type == EffectAdjustItem.ItemType.SPEED }) {
                newAdjustItemList.find { it.type == EffectAdjustItem.ItemType.SPEED }?.value?.let {
                    previewGroupTrim.getGroupTrim().source.changeSpeed(it)
                }
            }
            previewGroupTrim.getGroupTrim().updateStickerSliderValueHashMap(newAdjustItemList)
            mediaViewModel.effectAdjustItems.emit(newAdjustItemList)
        }

        // Emitted even when the list is empty.
        getEffectAdjustViewModel().getCancelSubject().emit(Unit)
    }

    private fun buildEffectTrims(
        itemCategoryId: String,
        stickerItems: List<StickerItem>,
        time: Float? = null,
        speed: Float? = null,
        adjustItems: List<EffectAdjustItem>? = null,
    ): List<Trim<*>> = GroupTrim.createTrims(
        category = itemCategoryId,
        stickerItems = stickerItems,
        time = time,
        speed = speed,
        adjustItems = adjustItems,
    )

    private fun onStoreItemClicked(dn: StickerB612ViewItem) {
        val data = dn.data
        // Without data nothing happens, including no vibration or toast.
        val dnSize = data?.size ?: return

        previewController?.vibrate()

        val favorite = dn.favorite
        // The toast shows the state after the toggle.
        showFavoriteToast(!favorite)
        stickerViewModel.hideNotice()
        if (favorite) {
            stickerViewModel.itemFavoriteRepository.removeFavorite(dnSize, StoreItemType.EFFECT)
        } else {
            stickerViewModel.itemFavoriteRepository.addFavorite(dnSize, StoreItemType.EFFECT)
        }
    }

    /**
     * 주어진 id의 트림을 레이어에서 선택하고 포커스한다.
     */
    private fun focusTrim(integer: Int?) {
        val itemId = integer ?: return
        val trim = mediaViewModel.findTrimById(itemId) ?: return

        (videoTrimNavigator as MediaLayerNavigatorBridge).setLayerSelection(trim.id)
        (videoTrimNavigator as MediaLayerNavigatorBridge).clearMosaicSelection()
        val groupTrim = trim as? GroupTrim
        applyTrimSelection(groupTrim)
        // Checks for room starting one microsecond after the focused trim ends.
        reserveEffectSpan(trim.anchor.endPresentationTimeUs + 1L)
    }

    companion object {
        /**
         * Held in the companion, so one preview trim is shared by every instance of this fragment.
         */
        private val previewGroupTrim by lazy { PreviewGroupTrim() }
        private const val EFFECT_ITEM_ADJUSTER_TAG = "EffectAdjustmentFragment"

        fun newInstance(
            focusTrimId: Int?,
            isFromTimelineLayer: Boolean,
            isLandingMode: Boolean,
        ): EffectTrimFragment {
            return EffectTrimFragment().apply {
                arguments = Bundle().apply {
                    // A Bundle cannot hold a null Int, so a null id is stored as -1.
                    putInt("focusTrimId", focusTrimId ?: -1)
                    putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                    putBoolean("isLandingMode", isLandingMode)
                }
            }
        }
    }
}
