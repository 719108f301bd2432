package unnamed

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.data.scheme.SchemeAction
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.setVisible
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.quavetia.stuckyi.presentation.viewmodel.DecorationChangeType
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.fendezo.vitacn.R
import dagger.android.support.DaggerFragment
import kotlin.Lazy
import kotlin.Pair
import kotlin.Triple

class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    private var touchDownY = 0f
    private var baseOffset = 0f

    private var lastX = 0f
    private var lastY = 0f

    private var audioController: AudioPlayer? = null

    private var applyDisposable: ei5? = null

    private var hasEditorData: Boolean = false

    private var selectedIndex: Int? = null

    lateinit var viewModelFactory: ViewModelFactory
    lateinit var decorationViewModel: TextEditorViewModel
    lateinit var bridgeViewModel: BridgeViewModel
    lateinit var eventLogger: EventLogger

    private var _binding: FragmentFavoriteProjectBinding? = null

    private var previewController: ClipPageAdapter? = null

    private var effectDisposable: ei5? = null

    private val disposables = ci5()

    private val maxItemCount: Int
    private val favoriteViewModelLazy: Lazy<EffectFragment>
    private val editViewModelLazy: Lazy<EditorViewModel2>
    private val stickerSubject: zs5<Triple<Pair<String, Sticker>, Boolean, Long?>>
    private val filterDisposables: ci5
    private val filterIdSubject: zs5<Long>
    private val decorationChangeSubject: ys5<DecorationTextState>
    private val viewDisposables: ci5
    private val soundSubject: zs5<Pair<CommonSoundData, MediaDownloadManager.DownloadInfo>>
    private val bridgeIdSubject: zs5<Long>

    private fun clearAppliedEffect() {
        val disposable = ph5.x {
            binding.stickerStrengthSliderLayout.setGone()
        }.M(ch5.d())
            .J({ }, { })
        is5.a(disposable, disposables)

        effectDisposable?.dispose()
        // Without a primary group trim there is nothing to remove, but the slider is still hidden
        // and the effect subscription still disposed.
        val groupTrim = favoriteViewModel.primaryGroupTrim ?: return

        editViewModel.removeTrim(groupTrim.id)
        // Nulled after removal so a repeated call stops at the early return instead of removing
        // the same id twice.
        favoriteViewModel.primaryGroupTrim = null

        // Seeks with hard and cache set so the preview lands on the pending sync start once the
        // trim is gone.
        editViewModel.seekTo(favoriteViewModel.pendingSyncStart, hard = true, cache = true)
        Log.d(TAG, "clear success")
    }

    private fun onLandingScheme(it: Pair<*, SchemeAction>){
        // Only a CategoryTarget landing maps to a store type; any other action, or an unmapped
        // landing, returns here.
        val type = StoreItemType.typeByLandingPosition((it.second as? CategoryTarget)?.landing) ?: return

        // When landing on stickers while already on the sticker tab, the queued sticker is
        // deselected and stickers cleared before the menu is reselected.
        if (type == StoreItemType.STICKER && favoriteViewModel.getCurrentStoreType() == StoreItemType.STICKER){
            favoriteViewModel.decorationTrimQueue.value?.stickerId?.toLong()?.let { stickerId ->
                favoriteViewModel.updateItemStatus(stickerId, StoreSelectionItem.SelectionStatus.DESELECT)
            }
            clearStickers()
        }

        // indexOfFirst gives -1 when no menu item has this type, and that -1 is passed on as is.
        val index = favoriteViewModel.menuItemSubject.Y0().indexOfFirst {
            it.type == type
        }
        favoriteViewModel.selectMenuItem(index)
    }

    companion object {
        private const val TAG = "FavoriteProjectFragment"

        fun newInstance() = FavoriteProjectFragment()
    }

    private fun isFilterScheme(schemeData: Pair<*, SchemeAction>) = schemeData.second is CategoryTarget

    private fun toUnit(info: MediaPlayInfo): Unit = Unit

    /**
     * The argument is ignored; this is true only while the view binding is still set.
     */
    private fun hasBridgeView(triple: Triple<*, *, *>) = _binding != null

    private fun handleStickerDownload(downloadData: MediaDownloadManager.DownloadResult<Triple<Pair<String, Sticker>, Boolean, Long?>>) {
        // A null payload counts as a failed download, so the item is marked FAILED by the download
        // id.
        downloadData.data?.let { data ->
            this.stickerSubject.d(data)
        } ?: run {
            favoriteViewModel.updateItemStatus(downloadData.id, StoreSelectionItem.SelectionStatus.FAILED)
        }
    }

    private fun onTextChanged(event: cp) {
        val item = decorationViewModel.getSelectedTextItem() ?: return
        // Same text as before means no change event and no font or position update.
        if (item.text == event.a()) {
            return
        }
        val text = event.a().toString()
        // Empty input shows the default text and hides the delete button, while inputText keeps
        // the empty string.
        if (event.a().isEmpty()) {
            item.text = DecorationConstants.getDefaultText()
            binding.deleteLayout.setGone()
        } else {
            item.text = text
            binding.deleteLayout.setVisible()
        }
        item.inputText = text
        // Font size is set from the displayed text before the centre is recomputed, since the
        // centre depends on the new size.
        updateTextFontSize(item.text)
        item.updateCenterPosition()
        decorationChangeSubject.d(DecorationTextState(item, DecorationChangeType.TEXT_CHANGED))
    }

    private fun refreshStickerStrength(triple: Triple<*, *, *>) {
        val tag = "EffectAdjustmentFragment"
        // Nothing to refresh unless the adjustment fragment is currently attached.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            return
        }

        val primaryGroupTrim = favoriteViewModel.primaryGroupTrim ?: return

        // Only the first trim of the group decides whether the strength panel is shown.
        if ((primaryGroupTrim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList != null) {
            showEffectAdjust(0, primaryGroupTrim)
        } else {
            hideAdjustFragment()
        }
    }

    private fun onFilterIdDownloaded(filterId: Long) {
        // -1 stands for no filter, so no status or favourite state changes.
        if (filterId != -1L) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, filterId, StoreSelectionItem.SelectionStatus.DOWNLOADED)
            val group = favoriteViewModel.favoriteViewItemsSubject.Y0()[StoreItemType.FILTER] as StoreSelectionItem.GroupSelection?
            val favorite = group?.items?.filterIsInstance<StoreSelectionItem.FilterSelection>()
                ?.firstOrNull { item -> item.getFilterId() == filterId }
            // Favourite is false when the filter group or the matching item is absent.
            favoriteViewModel.favoriteSyncer.update(favorite?.isFavorite ?: false, filterId)
            // SELECT and the store type list update follow only if the filter was applied;
            // otherwise the item stays DOWNLOADED.
            if (applyFilterIfMatch(filterId)) {
                favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, filterId, StoreSelectionItem.SelectionStatus.SELECT)
                favoriteViewModel.storeTypeListSubject.d(StoreItemType.values().filter {
                    it != StoreItemType.FILTER
                })
            }
        }
    }

    private fun onStickerSelected(selectSticker: Triple<Pair<String, Sticker>, Boolean, Long?>) {
        val (selectStickerResult, applyWithCenter, withBridgeDuration) = selectSticker
        val (url, sticker) = selectStickerResult
        // Outside the package menu the favourite flag comes from the package holding this sticker;
        // with packages the syncer is cleared.
        if (favoriteViewModel.isStickerMenuWithPackages.not()) {
            val clickEvent = favoriteViewModel.clickEventSubject.Y0()
            val item = favoriteViewModel.favoriteViewItemsSubject.Y0()[clickEvent.item.type] as StoreSelectionItem.GroupSelection?
            val isFavorite = item?.items?.filterIsInstance<StoreSelectionItem.PackageSelection>()
                ?.firstOrNull { pack -> pack.stickers.any { it.id == sticker.stickerId} }?.isFavorite ?: false
            favoriteViewModel.favoriteSyncer.update(isFavorite, sticker.stickerId)
        } else {
            favoriteViewModel.favoriteSyncer.clear()
        }

        when (favoriteViewModel.clickEventSubject.Y0().item.type) {
            StoreItemType.STICKER -> {
                // A null bridge duration is passed as -1.
                if (applySticker2(url, sticker, withBridgeDuration ?: -1L)) {
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.STICKER, sticker.stickerId, StoreSelectionItem.SelectionStatus.SELECT)
                    favoriteViewModel.storeTypeListSubject.d(StoreItemType.values().filter {
                        it != StoreItemType.STICKER
                    })
                }
            }
            StoreItemType.TEXT -> {
                if (applyStickerFilter(url, sticker, withBridgeDuration ?: -1L, applyWithCenter)){
                    favoriteViewModel.updateFavoriteStatusByType(StoreItemType.TEXT, sticker.stickerId, StoreSelectionItem.SelectionStatus.SELECT)
                    favoriteViewModel.storeTypeListSubject.d(StoreItemType.values().filter {
                        it != StoreItemType.TEXT
                    })
                }
            }
            else -> {}
        }

    }

    /**
     * Only success seeks back to the pending sync start; both paths clear the media play info.
     */
    private fun onClearBridgeSuccess(result: MediaPlayInfo) {
        Log.d(TAG, "clearBridge success")
        editViewModel.seekTo(favoriteViewModel.pendingSyncStart)
        favoriteViewModel.setMediaPlayInfo(null)
    }

    private fun onClearBridgeError(e: Throwable) {
        Log.d(TAG, "clearBridge error:${e.message}")
        favoriteViewModel.setMediaPlayInfo(null)
        e.printStackTrace()
    }

    private fun onSoundDownloaded(pair: Pair<CommonSoundData, MediaDownloadManager.DownloadInfo>) {
        val data = pair.first
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, data.id, StoreSelectionItem.SelectionStatus.DOWNLOADED)
        // Sounds reset the favourite syncer instead of updating it by id.
        favoriteViewModel.favoriteSyncer.reset()
        if (applySound(data)) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, data.id, StoreSelectionItem.SelectionStatus.SELECT)
            favoriteViewModel.storeTypeListSubject.d(StoreItemType.values().filter {
                it != StoreItemType.SOUND
            })
        }
    }

    private fun showEmptyTextToastIfNeeded(unit: Unit) {
        // Runs only while the text edit layout is not fully opaque and the text tab is current.
        if (binding.textEditLayout.alpha != 1f && favoriteViewModel.getCurrentStoreType() == StoreItemType.TEXT) {
            val item = favoriteViewModel.selectedDecorationTrim?.decorationItem as? DecorationTextItem
            // inputText is checked, not text, because text holds the default placeholder when
            // input is empty.
            if (DecorationConstants.isEmptyText(item?.inputText)) {
                editViewModel.toastSubject.d(
                    ToastDisplay(true, ToastDisplay.Position.CENTER, getString(R.string.enter_text_toast_desc))
                )
            }
        }
    }

    private fun onBridgeIdDownloaded(bridgeId: Long) {
        favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, bridgeId, StoreSelectionItem.SelectionStatus.DOWNLOADED)
        val group = favoriteViewModel.favoriteViewItemsSubject.Y0()[StoreItemType.BRIDGE] as StoreSelectionItem.GroupSelection?
        val favorite = group?.items?.filterIsInstance<StoreSelectionItem.BridgeSelection>()
            ?.firstOrNull { item -> item.getFilterId() == bridgeId }
        favoriteViewModel.favoriteSyncer.update(favorite?.isFavorite ?: false, bridgeId)
        // Unlike filters, an id of -1 still marks the bridge DOWNLOADED and is applied with the
        // flag false.
        if (applyStrength(bridgeId, bridgeId != -1L)) {
            favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, bridgeId, StoreSelectionItem.SelectionStatus.SELECT)
            favoriteViewModel.storeTypeListSubject.d(StoreItemType.values().filter {
                it != StoreItemType.BRIDGE
            })
        }
    }

    private fun onCloseEvent(unit: Unit) {
        finishTextEdit()
        hideAdjustFragment()
    }

    private fun applyFilterSelection(filterSelection: StoreSelectionItem.FilterSelection) {
        // Only the first filter view is used; with none, nothing is downloaded.
        val filterView = filterSelection.filterViews.firstOrNull()?.item ?: return
        // Reuses a known filter id, else fetches one and remembers it
        val disposable = ph5.y(filterView).v { view: SpecialFilterView ->
            val filterId = favoriteViewModel.getDownloadedFilterId(filterSelection.type, view.id)
            // A stored id is reused without a fetch; a fetched id is saved before being paired
            // with its view.
            if (filterId != null) ph5.y(view to filterId.toLong())
            else downloader.fetchFilterId(view.id).q { id ->
                favoriteViewModel.saveFilterId(filterSelection.type, view.id, id)
            }.z { id ->
                pairFilterWithId(view, id)
            }
        }.v { pair: Pair<SpecialFilterView, Long> ->
            val (view, filterId) = pair
            // An outdated version requests an update, but the download still goes ahead with the
            // same id.
            if (!downloader.isLatestVersion(view.id, view.version)) {
                favoriteViewModel.requestFilterUpdate(view.id, filterId)
            }
            downloader.downloadFilter(filterView, filterId).Q { filterData ->
                isDownloadSucceeded(filterData)
            }.S().l {
                onFilterFailed(view)
            }
        }.J({ filterData ->
            onFilterDownloaded(filterData)
        }, { throwable ->
            throwable.printStackTrace()
        })
        // Held in filterDisposables, apart from the general disposables.
        is5.a(disposable, filterDisposables)
    }

    private fun pairFilterWithId(view: SpecialFilterView, filterId: Long) = view to filterId

    /**
     * A result counts as succeeded once isFinished is true.
     */
    private fun isDownloadSucceeded(downloadResult: MediaDownloadManager.DownloadResult<*>) = downloadResult.isFinished

    private fun getAdapterPosition(it: RecyclerView.d0) = it.l()
}
