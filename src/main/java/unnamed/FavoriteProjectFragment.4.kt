package unnamed

import android.util.Log
import android.view.View
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.component.util.KeyboardUtils
import com.quavetia.stuckyi.common.downloader.DownloadRequest
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.extension.gone
import com.quavetia.stuckyi.extension.invisible
import com.quavetia.stuckyi.extension.visible
import com.quavetia.stuckyi.media.model.EffectDrawAnchor
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem
import com.quavetia.stuckyi.presentation.viewmodel.DecorationTextState
import com.quavetia.stuckyi.presentation.viewmodel.DecorationViewModel
import dagger.android.support.DaggerFragment
import java.util.concurrent.atomic.AtomicLong

class FavoriteProjectFragment :
    DaggerFragment(),
    KeyboardHeightPopup.KeyboardHeightListener {

    private var filterDisposable: RxDisposable? = null
    private var baseOffset: Float = 0f
    private var touchDownY: Float = 0f
    private var audioController: AudioPlayer? = null
    private var hasEditorData: Boolean = false
    lateinit var filterViewModel: FilterViewModel
    lateinit var decorationViewModel: DecorationViewModel
    lateinit var bridgeViewModel: BridgeViewModel
    lateinit var projectRepository: ProjectRepository
    lateinit var preferences: AppPreferences
    private var _binding: FragmentFavoriteProjectBinding? = null
    private var previewController: ClipPageAdapter? = null
    private val requestCounter = AtomicLong(0L)
    private val bottomInset: Int
    private val viewModelLazy: Lazy<*>
    private val stickerSubject: EventRelay<Triple<Pair<String, Sticker>, Boolean, Long>>
    private val bindingDisposables: DisposableGroup
    private val decorationEvents: StateRelay<DecorationTextState>
    private val stickerDisposables: DisposableGroup
    private val soundSubject: EventRelay<Pair<CommonSoundData, MediaDownloadManager.SoundSourceData>>
    private val soundDisposables: DisposableGroup
    private val keyboardVisibleSubject: EventRelay<Boolean>

    private fun applySticker(
        stickerId: String,
        sticker: Sticker,
        seek: Long
    ): Boolean {
        // Any previously applied sticker is cleared before the new trims are built.
        clearSticker()

        effectCalculator.applyStickerValues(sticker, false)
        val adjustItems = if (sticker.sliderConfigs != null) {
            effectAdjustViewModel.createAdjustItems(sticker.sliderConfigs)
        } else {
            effectAdjustViewModel.createSliderItems(sticker.sliderMeta, sticker.sliderMeta2)
        }
        val restoredItems = effectAdjustViewModel.restoreItemValues(sticker.stickerId, adjustItems)

        // The speed is null when restoring returned null or no SPEED item exists, and 1.0f is used
        // in that case.
        val speed = restoredItems?.firstOrNull { it.type == EffectAdjustItem.Type.SPEED }?.value
        val trims = GroupTrim.createTrims(
            stickerId,
            sticker.items,
            adjustItems = restoredItems
        )
        val groupSource = GroupTrim.Source(trims, seek)
        val drawAnchor = if (groupSource.needDetection) {
            EffectDrawAnchor(EffectDrawAnchor.EffectDrawLayerType.MEDIA_FIT)
        } else {
            // This branch runs only when needDetection is false, so layerTypeFor always receives
            // false here.
            EffectDrawAnchor(EffectDrawAnchor.layerTypeFor(groupSource.needDetection))
        }
        // Sequences shorter than one second play for three seconds.
        val duration = (sticker.maxSequenceDurationMs * 1000L).let { if (it < 1000000L) 3000000L else it }
        // The duration is maxSequenceDurationMs times 1000. For example, 500 becomes 500000, which
        // is under the 1000000 floor, so 3000000 is passed instead; 2500 passes 2500000 unchanged.
        val groupTrim = editViewModel.addEffectTrim(
            trims,
            favoriteViewModel.nextTrimKey(),
            stickerNameProvider.getStickerName(sticker.stickerId),
            duration,
            true,
            true,
            speed ?: 1.0f,
            drawAnchor,
            seek,
            groupSource.needDetection
        )
        // On a null result nothing becomes the primary trim and nothing plays, although the
        // previous sticker was already cleared.
        return if (groupTrim == null) {
            Log.e("FavoriteProjectFragment", "applyEffect null groupTrim")
            false
        } else {
            favoriteViewModel.setPrimaryGroupTrim(groupTrim)
            playEffect(sticker, groupTrim)
            true
        }
    }

    private fun hideAdjustFragment() {
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") != null) {
            // The back stack is popped only when the adjust fragment exists, but the container is
            // hidden in either case.
            childFragmentManager.popBackStackImmediate()
        }
        binding.adjustLayoutFragment.invisible()
    }

    private fun onAdjustButtonClicked(item: FavoriteGroupItem) {
        val fragment = childFragmentManager.findFragmentByTag("EffectAdjustmentFragment")
        if (fragment != null) {
            // When the adjust fragment already exists, a click only toggles its container instead
            // of creating it again.
            if (binding.adjustLayoutFragment.visibility == View.VISIBLE) {
                binding.adjustLayoutFragment.invisible()
            } else {
                binding.adjustLayoutFragment.visible()
            }
        } else {
            // This requires primaryGroupTrim to be set; the !! throws otherwise.
            showEffectAdjust(0, favoriteViewModel.primaryGroupTrim!!)
        }
    }

    private fun resolveBridgeRequestId(
        item: FavoriteGroupItem.BridgeGroup,
        view: BridgeView
    ): RxSingleSource<Pair<BridgeView, Long>> {
        // A cached id mapping skips the lookup; a fetched id is stored so later calls for the same
        // view hit the cache.
        return favoriteViewModel.getIdMapping(item.storeItemType, view.id)?.let {
            RxSingle.just(view to it)
        } ?: downloader.getLiveStickerId(view.id)
            .doOnSuccess { saveBridgeRequestId(item, view, it) }
            .map { pairBridge(view, it) }
    }

    private fun saveStickerRequestId(
        item: FavoriteGroupItem.StickerGroup,
        view: StickerV2View,
        requestId: Long
    ) {
        favoriteViewModel.putIdMapping(item.storeItemType, view.stickerId!!, requestId)
    }

    private fun applyFilterIfMatch(stickerId: Long): Boolean {
        val groupItem = favoriteViewModel.selectedGroupItem ?: return false
        val item = (groupItem as? FavoriteGroupItem.FilterGroup)
            ?.filterItems
            ?.firstOrNull()
            ?.item
            ?: return false
        if (stickerId != item.id) return false

        clearFilter(true)
        // Disposing the previous subscription stops an earlier filter download from still reaching
        // onFilterTrimCreated after a newer one has started.
        filterDisposable?.dispose()
        filterDisposable =
            filterViewModel.downloadStickerFlow(item.id, item.version ?: 0L)
                .map { readFilterStrength(it) }
                .flatMap { createFilterTrim(it) }
                .doOnSuccess { pauseAfterFilterTrim(it) }
                .observeOn(UiSchedulers.main())
                .subscribe({ onFilterTrimCreated(it) }, Throwable::printStackTrace)
        // True means a download was started for the first item of the selected filter group, not
        // that the filter is already applied.
        return true
    }

    private fun hideKeyboardLayout() {
        // Returning early keeps a second call from hiding the keyboard again or emitting a
        // duplicate false.
        if (binding.keyboardLayout.visibility != View.VISIBLE) return
        binding.keyboardLayout.gone()
        KeyboardUtils.hideKeyboard(binding.editText)
        keyboardVisibleSubject.onNext(false)
    }

    private fun onSliderValueChanged(triple: Triple<String, Float, Boolean>) {
        val trim = favoriteViewModel.primaryGroupTrim ?: return
        trim.updateStickerSliderValueWithKey(triple.first, triple.second)
        // The third value tells whether the slider controls playback speed.
        if (triple.third) {
            trim.source.changeSpeed(triple.second)
        } else {
            // This assumes the trim list is non-empty and that its first element is a
            // KuruSceneTrim; otherwise first() or the cast throws.
            val stickerSliderStrengthList =
                (trim.source.trimList.first() as KuruSceneTrim).source.stickerSliderStrengthList
            editViewModel.sliderStrengthRelay.onNext(stickerSliderStrengthList)
        }
    }

    private fun saveBridgeRequestId(
        item: FavoriteGroupItem.BridgeGroup,
        view: BridgeView,
        requestId: Long
    ) {
        favoriteViewModel.putIdMapping(item.storeItemType, view.id, requestId)
    }

    private fun readFilterStrength(pair: Pair<String, Sticker>): Triple<String, Sticker, Float> {
        val (path, sticker) = pair
        val filterValue = sticker.filterValue
        if (filterValue != null) {
            val back = filterValue.enableIntensity?.back ?: 0
            // A missing or zero back value counts as full intensity: 0 gives 100, and 70 stays 70.
            val intensity = if (back == 0) 100 else back
            val enabled = filterValue.enableIntensity?.enabled ?: false
            filterViewModel.filterValueContainer.setState(sticker.stickerId, intensity, enabled)
        }
        val strength = filterViewModel.filterValueContainer.getStrengthForStrategy(
            sticker.stickerId,
            editViewModel.strategyIndex!!
        )
        return Triple(path, sticker, strength)
    }

    private fun downloadSticker(pair: Pair<StickerV2View, Long>): RxSingleSource<MediaDownloadManager.DownloadResult> {
        val (sticker, requestId) = pair
        // Only a sticker that is not yet downloaded and has an id is logged as a favourite
        // download.
        if (!downloader.isStickerDownloaded(sticker.stickerId, sticker.version) && sticker.stickerId != null) {
            favoriteViewModel.logFavoriteDownload(sticker.stickerId!!, requestId)
        }
        val isInitialTransform = decorationViewModel.selectedTextItem?.isInitialTransform ?: true
        return downloader.requestStickerDownload(
            sticker,
            isInitialTransform,
            false,
            requestId,
            DownloadRequest.Origin.NONE
        )
            .filter { isDownloadFinished(it) }
            .firstElement()
            .doOnComplete { markStickerFailed(sticker) }
    }

    private fun createFilterTrim(triple: Triple<String, Sticker, Float>): RxSingleSource<Trim> {
        val (path, sticker, strength) = triple
        val playInfo = editViewModel.selectedPlayInfo
        return if (path.isNotEmpty() && sticker != Sticker.EMPTY) {
            editViewModel.refreshFromInfo(path, sticker.items, strength, playInfo, callback = null)
                .map { logAppliedFilter(it) }
        } else {
            RxSingle.just<Trim>(EmptyTrim())
        }
    }

    private fun onAdjustItemsChanged(unit: Unit) {
        val trim = favoriteViewModel.primaryGroupTrim ?: return
        val items = ArrayList<EffectAdjustItem>()
        effectAdjustViewModel.currentAdjustItems?.map { items.add(it.copy()) }
        // Slider values are kept in percent, the trim takes fractions.
        items.map {
            // For example, a slider at 50 becomes 0.5.
            if (it.type == EffectAdjustItem.Type.SLIDER) {
                it.value = it.value / 100
            }
        }
        if (items.isNotEmpty()) {
            // When a SPEED item is present, only the speed is applied, and slider values are not
            // pushed in this call.
            if (items.firstOrNull { it.type == EffectAdjustItem.Type.SPEED } != null) {
                items.firstOrNull { it.type == EffectAdjustItem.Type.SPEED }?.value?.let {
                    trim.source.changeSpeed(it)
                }
            } else {
                trim.updateStickerSliderValueHashMap(items)
                editViewModel.sliderStrengthRelay.onNext(items)
            }
        }
        // This is reached only when a primary trim exists, even if there were no items to apply.
        effectAdjustViewModel.adjustAppliedRelay.onNext(Unit)
    }

    private fun checkBridgeDownloaded(pair: Pair<BridgeView, Long>): RxSingleSource<Pair<BridgeView, Long>> {
        val (bridge, requestId) = pair
        return downloader.isBridgeDownloaded(bridge.id, bridge.version)
            .firstOrError()
            .doOnSuccess { onBridgeDownloadChecked(bridge, requestId, it) }
            .map { pairBridgeWithRequestId(bridge, requestId, it) }
    }

    private fun onBridgeDownloadChecked(bridge: BridgeView, requestId: Long, downloaded: Boolean) {
        // Only bridges that still need downloading are logged.
        if (!downloaded) {
            favoriteViewModel.logFavoriteDownload(bridge.id, requestId)
        }
    }

    private fun markStickerFailed(sticker: StickerV2View) {
        sticker.stickerId?.let {
            favoriteViewModel.updateItemStatus(it, FavoriteGroupItem.DownloadStatus.FAILED)
        }
    }

    private fun pauseAfterFilterTrim(trim: Trim) {
        // Playback is locked only once the player reports ready.
        if (editViewModel.isPlayerReady()) {
            editViewModel.setPlaybackLocked()
        }
    }

    private fun pauseAfterAdjust(unit: Unit) {
        if (editViewModel.isPlayerReady()) {
            editViewModel.setPlaybackLocked()
        }
    }

    private fun onStickerDownloadResult(result: MediaDownloadManager.DownloadResult) {
        // A result without data marks the item failed by its id.
        if (result.data != null) {
            stickerSubject.onNext(result.data!!)
        } else {
            favoriteViewModel.updateItemStatus(result.id, FavoriteGroupItem.DownloadStatus.FAILED)
        }
    }

    private fun onFilterTrimCreated(trim: Trim) {
        // An empty path or Sticker.EMPTY produces EmptyTrim in createFilterTrim, and it ends here
        // without touching the UI.
        if (trim is EmptyTrim) return
        val playInfo = editViewModel.selectedPlayInfo ?: return
        (trim as? GroupTrim)?.let { favoriteViewModel.setGroupTrim(it) }

        binding.filterSliderLayout.visible()
        resetFilterUi()

        // A trim that is not a GroupTrim throws at the cast below.
        filterViewModel.filterValueContainer.putStickerId(
            playInfo.hash,
            (trim as GroupTrim).stickerId ?: -1L
        )

        if (filterViewModel.filterValueContainer.isEnabled(
                filterViewModel.filterValueContainer.getStickerId(playInfo.hash)
            )
        ) {
            // The stored strength is a fraction scaled to slider progress, so 0.75 becomes 75.
            binding.filterStrengthSlider.progress =
                (filterViewModel.filterValueContainer.getFilterStrength(playInfo.hash) * 100).toInt()
            binding.filterStrengthSlider.setRecommendProgress(
                filterViewModel.filterValueContainer.getStrength(
                    filterViewModel.filterValueContainer.getStickerId(playInfo.hash)
                )
            )
            binding.filterStrengthSlider.visible()
            binding.filterStrengthSlider.showBubble()
        } else {
            binding.filterStrengthSlider.gone()
        }

        // Trims of the filter that was applied before this one go back to the editor.
        val previousTrim = filterViewModel.filterValueContainer.getTrim(playInfo.hash)
        // The previous trim must be read and handed back before putTrim below replaces it under
        // the same hash.
        if (previousTrim is GroupTrim) {
            editViewModel.updateTrimsAsync(previousTrim.source.trimList)
        }

        filterViewModel.filterValueContainer.putTrim(playInfo.hash, trim)

        if (favoriteViewModel.isSessionActive()) {
            val currentPlayInfo = editViewModel.currentPlayInfo
            if (currentPlayInfo != null) {
                applyFilterToAll(currentPlayInfo, favoriteViewModel.isSessionActive(), false)
            }
        }
    }

    companion object {
        fun newInstance(): FavoriteProjectFragment {
            return FavoriteProjectFragment()
        }

        private fun pairSticker(view: StickerV2View, requestId: Long): Pair<StickerV2View, Long> {
            return view to requestId
        }

        private fun onSliderValueError(e: Throwable) {
            e.printStackTrace()
        }

        private fun pairBridge(view: BridgeView, requestId: Long): Pair<BridgeView, Long> {
            return view to requestId
        }

        private fun isDownloadFinished(result: MediaDownloadManager.DownloadResult): Boolean {
            return result.isFinished
        }

        private fun logAppliedFilter(trim: Trim): Trim {
            Log.d("FavoriteProjectFragment", "applyFilter $trim")
            return trim
        }

        private fun onAdjustItemsError(e: Throwable) {
            e.printStackTrace()
        }

        private fun pairBridgeWithRequestId(
            view: BridgeView,
            requestId: Long,
            downloaded: Boolean
        ): Pair<BridgeView, Long> {
            // The downloaded flag is dropped here; it is used only for logging in
            // onBridgeDownloadChecked.
            return view to requestId
        }
    }
}
