package unnamed

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.StickerDownloader
import com.quavetia.stuckyi.common.view.navigator.LayerNavigatorView
import com.quavetia.stuckyi.common.view.navigator.MediaLayerNavigatorBridge
import com.quavetia.stuckyi.extension.fadeIn
import com.quavetia.stuckyi.extension.fadeOut
import com.quavetia.stuckyi.extension.hide
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustFragment
import com.quavetia.stuckyi.presentation.toast.ToastEvent
import com.quavetia.stuckyi.stack.StackEvent
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class EffectTrimFragment : BaseFragment<TrimEditorBinding>(), FrameListener {

    companion object {
        fun newInstance(
            focusTrimId: Int?,
            isFromTimelineLayer: Boolean,
            isLandingMode: Boolean
        ): EffectTrimFragment {
            return EffectTrimFragment().apply {
                arguments = Bundle().apply {
                    // A Bundle cannot hold a null Int, so a missing focus trim is stored as -1.
                    putInt("focusTrimId", focusTrimId ?: -1)
                    putBoolean("isFromTimelineLayer", isFromTimelineLayer)
                    putBoolean("isLandingMode", isLandingMode)
                }
            }
        }

        private val previewGroupTrim by lazy {
            PreviewGroupTrimInitializer.create()
        }
    }

    private var isInteracting = false

    private var hasPendingSeek = false

    private var selectedTrim: GroupTrim? = null

    private var pendingStickerId: Long? = null

    private var pendingAction: (() -> Unit)? = null

    private var activeDisposable: ei5? = null

    private fun applyTrimSelection(selectedTrimInfo: GroupTrim?) {
        val pipLayerOn: Long
        // A null selection clears the draw layer and dims the layer button to 0.4 alpha. A
        // non-null one restores full alpha.
        if (selectedTrimInfo == null) {
            if (selectedTrim != null) {
                (navigator as MediaLayerNavigatorBridge).clearSelection()
            }

            menuViewModel.clearDrawLayer()
            pipLayerOn = (navigator as MediaLayerNavigatorBridge).getCurrentTimeUs()
            chooserViewModel.layerButtonAlpha.k(0.4f)
        } else {
            chooserViewModel.layerButtonAlpha.k(1f)

            // When the source has no draw anchor, the default layer type is chosen from
            // needDetection().
            menuViewModel.setDrawLayer(
                selectedTrimInfo.source.effectDrawAnchor?.effectDrawLayerType ?: EffectDrawAnchor.defaultLayerType(
                    selectedTrimInfo.needDetection()
                ),
                selectedTrimInfo.needDetection()
            )

            // The playhead moves only when the selection changes to a different trim id.
            // Reselecting the same trim keeps the current time.
            if (selectedTrim?.id != selectedTrimInfo.id) {
                if (!selectedTrimInfo.anchor.contains(mediaViewModel.currentTimeUs.get())) {
                    // Jump to whichever end of the trim is nearer to the current time.
                    val currentPlaybackTime = mediaViewModel.currentTimeUs.get()
                    // With the playhead at 5_000_000 us and a trim at 2_000_000..4_000_000 us,
                    // startDelta is 3_000_000 and endDelta is 1_000_000, so it jumps to the end. A
                    // tie also goes to the end because the comparison is strict.
                    val startDelta = abs(currentPlaybackTime - selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                    val endDelta = abs(currentPlaybackTime - selectedTrimInfo.anchor.endPresentationTimeUs)
                    if (startDelta < endDelta) {
                        navigator?.scrollTo(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        activityBinding.timelineView.setCurrentTime(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        mediaViewModel.seekRequest.d(selectedTrimInfo.anchor.startPresentationTimeUsInWorld)
                        mediaViewModel.seekTo(selectedTrimInfo.anchor.startPresentationTimeUsInWorld, fromTrimUpdater = true)
                    } else {
                        mediaViewModel.seekRequest.d(selectedTrimInfo.anchor.endPresentationTimeUs)
                        mediaViewModel.seekTo(selectedTrimInfo.anchor.endPresentationTimeUs, fromTrimUpdater = true)
                        activityBinding.timelineView.setCurrentTime(selectedTrimInfo.anchor.endPresentationTimeUs)
                        navigator?.scrollTo(selectedTrimInfo.anchor.endPresentationTimeUs + LayerNavigatorView.endOffsetUs)
                    }
                }
                // When the selection changes, the menu and trim state use the trim start, even
                // when the playhead stayed inside the trim or was moved to its end.
                pipLayerOn = selectedTrimInfo.anchor.startPresentationTimeUsInWorld
            } else {
                pipLayerOn = (navigator as MediaLayerNavigatorBridge).getCurrentTimeUs()
            }
        }

        // The assignment comes after the null check above, which compares against the previous
        // selection, and before the refresh and state updates below, which read the new one.
        selectedTrim = selectedTrimInfo
        refreshAnchors()
        setCurrentPresentationTimeInternal(pipLayerOn)
        updateMenuState(pipLayerOn)
        updateTrimState(pipLayerOn)

        updateStrengthMenu()
    }

    private fun onTrimsUpdateError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * The panel is shown only when the loading flag is exactly false.
     */
    private fun shouldShowAdjustLayout(state: EffectMenuState, isChooserFragmentVisible: Boolean): Boolean =
        state.isAdjustable() && isChooserFragmentVisible && chooserViewModel.isLoading.Y0() == false

    private fun updateControlAreaHeight2() {
        val expandHeight = requireContext().resources.getDimension(
            R.dimen.control_area_height_expand
        ).toInt()
        val collapseHeight = requireContext().resources.getDimension(
            R.dimen.control_area_height_collapse
        ).toInt()
        (binding.frameLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = if (mediaViewModel.isControlAreaExpanded()) {
                expandHeight
            } else {
                collapseHeight
            }
            // Assigning the params back makes the new height take effect on the next layout.
            binding.frameLayout.layoutParams = this
        }
    }

    private fun onTrimListChanged(list: List<*>) {
        setCurrentPresentationTimeInternal((navigator as MediaLayerNavigatorBridge).getCurrentTimeUs())
        updateMenuState((navigator as MediaLayerNavigatorBridge).getCurrentTimeUs())
        updateTrimState((navigator as MediaLayerNavigatorBridge).getCurrentTimeUs())
        mediaViewModel.refreshPreview()
    }

    private fun hideAdjustLayoutIfShown(visible: Boolean) {
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            binding.adjustLayoutFragment.hide()
        }
    }

    private fun showFavoriteToast(isSegError: Boolean) {
        if (isSegError) {
            mediaViewModel.showToast(StuckyiApplication.instance.getString(R.string.effect_seg_error_desc))
        } else {
            mediaViewModel.toastEvent.d(ToastEvent(false, ToastEvent.Position.TOP))
        }
    }

    private fun onDownloadError(e: Throwable) {
        e.printStackTrace()
    }

    private fun onSegmentationToastError(e: Throwable) {
        e.printStackTrace()
    }

    private fun showAdjustmentPanel(currentMenu: Int, groupTrim: GroupTrim) {
        hideAdjustFragment()

        // The trim must hold at least one trim, the first of which must be a KuruSceneTrim with at
        // least one sticker item. Otherwise first() or the cast throws.
        val sticker = (groupTrim.source.trimList.first() as KuruSceneTrim).source.stickerItems.first().owner
        binding.adjustLayoutFragment.show()

        val adjustFragment = EffectAdjustFragment.newInstance(
            currentMenu,
            sticker.stickerId,
            mediaViewModel.isControlAreaExpanded()
        )

        // sliderConfigs takes precedence. The sliderMeta pair is used only when it is null.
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
        // The view model always gets the items, whichever branch ran above.
        adjustViewModel.setAdjustItems(items)

        val transaction = childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200, R.anim.slide_from_bottom_200, R.anim.slide_to_bottom_200)
            .add(binding.adjustLayoutFragment.id, adjustFragment, "EffectAdjustmentFragment")

        // The back stack entry has the same name as the tag, so one pop removes this panel.
        transaction.addToBackStack("EffectAdjustmentFragment")
        transaction.commit()
    }

    private fun isControlAreaVisible(event: StickerDownloader.Event): Boolean {
        return binding.frameLayout.visibility == View.VISIBLE
    }

    private fun onLayerRefreshRequested(unit: Unit) {
        (navigator as MediaLayerNavigatorBridge).refreshLayers()
    }

    private fun showLayerChooser() {
        // An existing chooser is popped first, so the stack never gains a second one from here.
        if (childFragmentManager.findFragmentByTag("EffectLayerChooserFragment") != null) {
            childFragmentManager.popBackStack()
            popSubMenu()
        }

        binding.layerFragmentLayout.show()
        // This requires a selected trim and throws when there is none.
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

    private fun hasDownloadPath(event: StickerDownloader.Event): Boolean {
        val (pair) = event
        return pair.first.isNotEmpty()
    }

    private fun onStackChanged(event: Pair<StackEvent.Action, List<*>>) {
        val (action, trims) = event
        val groupTrims = trims.filterIsInstance<GroupTrim>()
        // Events without any GroupTrim are ignored entirely.
        if (groupTrims.isEmpty()) {
            return
        }
        when (action) {
            StackEvent.Action.ADD_REPLACE -> {
                // The last GroupTrim in the event is taken as the one just added or replaced.
                val trim = groupTrims.lastOrNull()
                if (trim != null) {
                    if (selectedTrim != null) {
                        // Keep the current selection when it still exists after the change.
                        val updatedTrim = mediaViewModel.findTrim(selectedTrim!!.id)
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

    private var currentPresentationTime = -1L
    private fun setCurrentPresentationTime(timeUs: Long) {
        when {
            timeUs < 0 -> currentPresentationTime = timeUs
            else -> currentPresentationTime = timeUs
        }
    }

    private val collapsedHeight = 0

    private fun setEffectEnabled(enabled: Boolean) {
        if (enabled) {
            chooserViewModel.adjustButtonAlpha.k(1f)
        } else {
            chooserViewModel.adjustButtonAlpha.k(0.4f)
        }
        hasPendingSeek = enabled
    }

    private fun isPendingStickerDownloaded(event: StickerDownloader.Event): Boolean {
        val (pair) = event
        val (path, sticker) = pair
        // This matches only the sticker being waited for, and only when the event carries a
        // non-empty path.
        return path.isNotEmpty() && pendingStickerId == sticker.stickerId
    }

    private fun containsFavoritePack(packList: List<PackItem<*>>): Boolean =
        packList.any { it.id != StickerPackCategory.favoriteId() }

    private val disposables7 = ci5()
    private fun scheduleBannerFadeOut() {
        val isStickerFavorite = chooserViewModel.shouldShowFavoriteBanner()
        if (isStickerFavorite) {
            // The banner is marked as shown before the animation starts.
            chooserViewModel.onFavoriteBannerShown()
            // Show the banner, then fade it out again after four seconds.
            is5.a(
                binding.favoriteBannerLayout.fadeIn()
                    .e(4L, TimeUnit.SECONDS)
                    .k(ch5.d())
                    .g {
                        is5.a(binding.favoriteBannerLayout.fadeOut().l(), disposables7)
                    }
                    .l(),
                disposables7
            )
        }
    }
}
