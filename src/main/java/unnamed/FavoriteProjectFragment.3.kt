package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.common.downloader.DownloadRequest
import com.quavetia.stuckyi.common.downloader.MediaDownloadManager
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.ui.decoration.data.DecorationAction
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecoEvent
import com.quavetia.stuckyi.ui.decoration.view.DecoEventStatus
import dagger.android.support.DaggerFragment
import java.util.concurrent.atomic.AtomicLong
import kotlin.Lazy
import kotlin.Pair
import kotlin.Triple

class FavoriteProjectFragment :
    DaggerFragment(),
    KeyboardHeightPopup.KeyboardHeightListener {

    private var filterDisposable: ei5? = null
    private var lastX = 0f
    private var lastY = 0f
    private var touchDownY = 0f
    private var baseOffset = 0f
    private var audioController: AudioController? = null
    private var applyDisposable: ei5? = null
    lateinit var bridge: BridgeViewModel
    lateinit var configProvider: ConfigProvider
    lateinit var navigator: Navigator
    private var previewController: PreviewController? = null
    private val disposables = ci5()
    private var requestCounter = AtomicLong(0L)

    // Assigned when the fragment is constructed.
    private val lazyHelper: Lazy<EffectCalculator>
    private val viewModelLazy: Lazy<*>
    private val stickerSubject: zs5<Triple<Pair<String, Sticker>, Boolean, Long>>
    private val soundDisposables: ci5
    private val durationSubject: zs5<Long>
    private val soundSubject: zs5<Pair<CommonSoundData, MediaDownloadManager.DownloadState>>
    private val bindingDisposables: ci5
    private val durationSubject2: zs5<Long>
    private val keyboardVisibleSubject: zs5<Boolean>

    /**
     * The calculator is created on first access and reused after that.
     */
    private val effectCalculator
        get() = lazyHelper.value

    private fun logPreviewEffectSubscribe(result: Boolean) {
        Log.d("FavoriteProjectFragment", "previewEffect subscribe")
    }

    private fun logPreviewEffectError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "previewEffect error:${error.message}")
        error.printStackTrace()
    }

    private fun subscribeEffectEvents() {
        // Adjust events pass only for effect items while a group trim exists.
        favoriteViewModel.onAdjustChanged
            .K(::isEffectItem)
            .K(::hasGroupTrim)
            .i0(ch5.d())
            .x0(
                { item -> handleEffectEvent(item) },
                Throwable::printStackTrace
            )
            .let { is5.a(it, disposables) }

        effectAdjustViewModel.effectFlow
            .i0(ch5.d())
            .x0(
                { triple -> onEffectAdjusted(triple) },
                { error -> logEffectError(error) }
            )
            .let { is5.a(it, disposables) }

        effectAdjustViewModel.maskFlow
            .i0(ch5.d())
            .x0(
                { applyAdjustChanges() },
                { error -> logEffectAdjustError(error) }
            )
            .let { is5.a(it, disposables) }

        effectAdjustViewModel.confirmFlow
            .i0(ch5.d())
            .x0(
                { onEffectSelectionChanged() },
                { error -> logEffectSelectionError(error) }
            )
            .let { is5.a(it, disposables) }

        effectAdjustViewModel.cancelFlow
            .i0(ch5.d())
            .x0(
                { onEffectPreviewChanged() },
                { error -> logEffectPreviewError(error) }
            )
            .let { is5.a(it, disposables) }
    }

    private fun isEffectItem(item: StoreSelectionItem): Boolean {
        return item.type == StoreItemType.EFFECT
    }

    private fun hasGroupTrim(item: StoreSelectionItem): Boolean {
        return favoriteViewModel.getGroupTrim() != null
    }

    private fun restoreEffectAdjustment() {
        // Adjustments are saved only while the adjustment fragment is attached; a group trim
        // without a sticker id saves nothing.
        if (childFragmentManager.findFragmentByTag("EffectAdjustmentFragment") == null) {
            return
        }
        val trim = favoriteViewModel.getGroupTrim() ?: return
        // first() throws on an empty trim list, and the cast fails unless the first trim is a
        // KuruSceneTrim.
        val trimSource = (trim.source.trimList.first() as KuruSceneTrim).source
        val stickerId = trimSource.stickerId ?: return
        effectAdjustViewModel.saveStickerAdjust(stickerId, trimSource.stickerSliderStrengthList)
    }

    private fun dispatchDecorationEvent(
        onSelect: (DecoEvent) -> Unit,
        onDelete: (DecoEvent) -> Unit,
        onSelectAgain: (DecoEvent) -> Unit,
        onEdit: (DecoEvent) -> Unit,
        onDeselect: (DecoEvent) -> Unit,
        onMoveStart: (DecoEvent) -> Unit,
        event: DecoEvent
    ) {
        // Statuses other than these six are ignored.
        when (event.status) {
            DecoEventStatus.SELECT -> onSelect(event)
            DecoEventStatus.DELETE -> onDelete(event)
            DecoEventStatus.SELECT_AGAIN -> onSelectAgain(event)
            DecoEventStatus.EDIT -> onEdit(event)
            DecoEventStatus.DESELECT -> onDeselect(event)
            DecoEventStatus.MOVE_START -> onMoveStart(event)
            else -> {}
        }
    }

    private fun isMoveAction(triple: Triple<DecorationItem, Any?, DecorationAction>): Boolean {
        return triple.third == DecorationAction.MOVE
    }

    private fun updatePlayPosition(position: Long? = null) {
        // With no position given, it re-seeks to the current position.
        editViewModel.getSeekRequest().d(position ?: editViewModel.getCurrentPosition().get())
    }

    private fun isDownloadSuccess(result: MediaDownloadManager.DownloadResult): Boolean {
        return result.isSuccess()
    }

    /**
     * Per its log tag this runs when the preview is disposed; it clears the previewing flag and
     * forgets applyDisposable so the next preview starts fresh.
     */
    private fun dismissSubscriptions() {
        Log.d("FavoriteProjectFragment", "bridge preview doOnDispose")
        setBridgePreviewing(false)
        editViewModel.stopTimelinePreview()
        applyDisposable = null
    }

    private fun toStickerPair(
        item: StickerV2View,
        version: Long
    ): Pair<StickerV2View, Long> {
        return item to version
    }

    private fun prepareStickerDownload(pair: Pair<StickerV2View, Long>): rh5<MediaDownloadManager.DownloadResult> {
        val sticker = pair.first
        val version = pair.second
        // The store lookup is recorded only for a sticker version not yet on disk; the download
        // below runs either way.
        if (!downloader.isStickerDownloaded(sticker.stickerId, sticker.version)) {
            sticker.stickerId?.let { favoriteViewModel.setFindStore(it, version) }
        }
        return downloader.downloadStickerWithVersion(
            sticker,
            true,
            false,
            version,
            DownloadRequest.Origin.NONE
        ).Q(::isDownloadSuccess)
            .S()
            .l { markStickerFailed(sticker) }
    }

    private fun markStickerFailed(item: StickerV2View) {
        item.stickerId?.let {
            favoriteViewModel.setMarkFailed(
                it,
                StoreSelectionItem.DownloadStatus.FAILED
            )
        }
    }

    private fun setBridgePreviewing(value: Boolean) {
        editViewModel.getFavoriteProjectProgress().d(value)
    }

    private fun onMoveStack(
        moveStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        triple: Triple<DecorationItem, Any?, DecorationAction>
    ) {
        val first = triple.first
        // Any pending selection is cleared before the move is handled, as onDecorationStack also
        // does.
        editViewModel.setPendingSelection(null)
        // A fil-type text item outside edit mode selects its trim and enters edit mode. Otherwise,
        // with no trim selected yet, the trim found by the item's tag is selected and playback
        // re-seeks to the current position.
        if (first is DecorationTextItem && first.isFilType && !binding.decorationView.isEditMode()) {
            editViewModel.selectTrim(first.tag, TrimExpressionType.VIEW)
            binding.decorationView.enterEditMode()
        } else if (editViewModel.getSelectedTrimId() == null) {
            editViewModel.setSelectedTrimId(editViewModel.findDecorationTrim(first.tag)?.id)
            updatePlayPosition()
        }
        // MOVE_END never reaches moveStack; onDecorationStack sends it to its own onMoveEndStack
        // handler instead.
        if (binding.decorationView.stackSender.currentAction() == DecorationAction.MOVE_END) {
            return
        }
        moveStack(triple.first, triple.second, triple.third)
    }

    private fun onDecorationStack(
        onCreateStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onUpdateStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onDeleteStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        onMoveEndStack: (DecorationItem, Any?, DecorationAction) -> Unit,
        triple: Triple<DecorationItem, Any?, DecorationAction>
    ) {
        val third = triple.third
        Log.d("FavoriteProjectFragment", "decorationStack status:$third")
        editViewModel.setPendingSelection(null)
        when (third) {
            DecorationAction.CREATE -> onCreateStack(triple.first, triple.second, triple.third)
            DecorationAction.UPDATE -> onUpdateStack(triple.first, triple.second, triple.third)
            DecorationAction.DELETE -> onDeleteStack(triple.first, triple.second, triple.third)
            DecorationAction.MOVE_END -> onMoveEndStack(triple.first, triple.second, triple.third)
            else -> {}
        }
    }

    /**
     * Throws if the list is empty; the caller lets only non-empty lists reach here.
     */
    private fun onBridgePreviewReady(list: List<MediaPlayInfo>) {
        setBridgePreviewing(true)
        val item = list.first()
        favoriteViewModel.setMediaPlayInfo(item)
        val start = item.getOffsetTimeUs()
        // The range ends one frame before the clip's world end, so the timeline stops inside the
        // clip.
        val end = item.getWorldEndTimeUs() - TrimConstant.ONE_FRAME_DURATION
        applyDisposable?.dispose()
        editViewModel.prepareTimeline(start, end)
    }

    /**
     * The wave is swept from the sync start on every termination; the start position moves there
     * only when auto play is on.
     */
    private fun onBridgePreviewTerminate() {
        Log.d("FavoriteProjectFragment", "bridge preview doOnTerminate")
        applyDisposable?.dispose()
        applyDisposable = null
        if (editViewModel.isAutoPlay()) {
            editViewModel.updateStart(favoriteViewModel.getSyncStart())
        }
        editViewModel.sweepWave(favoriteViewModel.getSyncStart())
    }

    private fun subscribeBridgeView(item: StoreSelectionItem.BridgeSelection) {
        // Nothing is subscribed when there is no view item or it has no bridge.
        val viewItem = item.viewItems.firstOrNull() ?: return
        val bridgeView = viewItem.bridge ?: return
        ph5.y(bridgeView)
            .v { view -> createBridgeLoad(item, view) }
            .v { pair -> loadBridgeTrim(pair) }
            .v { pair -> applyBridgeDisplay(bridgeView, pair) }
            .M(ws5.c())
            .J({ result -> handleBridgeResult(result) }, Throwable::printStackTrace)
            .let { is5.a(it, bindingDisposables) }
    }

    private fun loadStickerPreview(item: StoreSelectionItem.PackageSelection) {
        // Only a first selected item that is a StickerV2View starts a preview.
        val view = item.getItems().firstOrNull()?.selectedItem?.item as? StickerV2View ?: return
        ph5.y(view)
            .v { stickerView -> resolveStickerPreview(stickerView, item) }
            .v { pair -> downloadPackageSticker(pair) }
            .J({ result -> handleDownloadResult(result) }, Throwable::printStackTrace)
            .let { is5.a(it, disposables) }
    }

    private fun resolveStickerPreview(
        item: StickerV2View,
        selection: StoreSelectionItem.PackageSelection
    ): rh5<Pair<StickerV2View, Long>> {
        // A sticker without an id gets version -1. Otherwise a version already held for this
        // selection type is used as is; if there is none, it is looked up by category id and
        // cached.
        return if (item.stickerId != null) {
            val version = favoriteViewModel.getSelectedVideoVersion(
                selection.type,
                item.stickerId!!
            )
            if (version != null) {
                ph5.y(item to version)
            } else {
                downloader.getStickerCategoryId(item.stickerId!!)
                    .q { cacheStickerVersion(selection, item, it) }
                    .z { toVersionedStickerPair(item, it) }
            }
        } else {
            ph5.y(item to -1L)
        }
    }

    private fun applyStickerItem(item: StoreSelectionItem.PackageSelection, view: StickerV2View, version: Long) {
        favoriteViewModel.addStickerPack(
            item.type,
            view.stickerId!!,
            version,
        )
    }

    private fun applyStrength(item: Long, isApply: Boolean): Boolean {
        // The return value tells the caller whether a bridge preview was started; false when not
        // applying, when no bridge group is selected, or when no view item has this bridge id.
        if (!isApply) {
            return false
        }
        val selectedBridgeItem =
            favoriteViewModel.getSelectedGroupItem() as? StoreSelectionItem.BridgeSelection ?: return false
        val viewItem = selectedBridgeItem.viewItems?.firstOrNull { it.bridge.id == item } ?: return false
        prepareBridgePreview()
        val preview = bridge.toVideoItem(viewItem)
        val previewStart = favoriteViewModel.getSyncStart()
        val previewEnd = favoriteViewModel.getSyncStart() + preview.duration * 1000L - TrimConstant.ONE_FRAME_DURATION
        applyDisposable?.dispose()
        // Any earlier preview is disposed first, so only one bridge preview feeds the timeline at
        // a time.
        applyDisposable = editViewModel.updateVideoItems(listOf(preview), favoriteViewModel.getSyncStart())
            .u { it.isNotEmpty() }
            .q { list -> onBridgePreviewReady(list) }
            .m(::dismissSubscriptions)
            .r(::onBridgePreviewTerminate)
            .J(
                { list -> logBridgePreviewSubscribe(list) },
                { error -> logBridgePreviewError(error) }
            )
        return true
    }

    private fun logBridgePreviewSubscribe(list: List<MediaPlayInfo?>) {
        Log.d("FavoriteProjectFragment", "bridge preview subscribe")
    }

    private fun logBridgePreviewError(error: Throwable) {
        Log.e("FavoriteProjectFragment", "bridge preview error")
        setBridgePreviewing(false)
        error.printStackTrace()
    }

    private fun onDownloadResult(result: MediaDownloadManager.DownloadResult) {
        // A result with a cell is passed to stickerSubject; without one, its slot is marked
        // FAILED.
        if (result.getCell() != null) {
            stickerSubject.d(result.getCell()!!)
        } else {
            favoriteViewModel.setMarkFailed(result.getSlot(), StoreSelectionItem.DownloadStatus.FAILED)
        }
    }

    private fun updateTextFontSize(text: String) {
        // Runs only when both lastX and lastY are above zero; zero or negative bounds leave the
        // font size unchanged.
        if (!(lastX <= .0f) && !(lastY <= .0f)) {
            val helper = decorationViewModel.getTextLayoutHelper()
            val decoItem = decorationViewModel.getSelectDecoItem()
            if (decoItem != null && decoItem.getTextStyle() is SnowTextStyle) {
                // A style with no typeface rebuilds its span first, so fitTextSize gets the
                // typeface the span sets.
                if (decoItem.getTextStyle().getTypeface() == null) {
                    decoItem.getTextStyle().updateSpan()
                }
                val sizePixel = helper.fitTextSize(
                    text,
                    touchDownY,
                    decoItem.getTextStyle().getTypeface(),
                    baseOffset,
                    lastX,
                    lastY,
                    (decoItem.getTextStyle() as SnowTextStyle).getTextSticker()
                        .getTextDirection().isVertical,
                    decoItem.getTextStyle().getBaseTextSticker().getLetterSpacing(),
                    decoItem.getTextStyle().getBaseTextSticker().getLineSpacingPx(),
                    true
                )
                decoItem.getTextStyle().setPixelFontSize(sizePixel)
            }
        }
    }

    companion object Factory2 {
        fun create(): FavoriteProjectFragment {
            return FavoriteProjectFragment()
        }
    }

}
