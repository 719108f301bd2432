package unnamed

import android.util.Log
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.common.component.util.KeyboardHeightPopup
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.ui.decoration.DecorationDisplayObjectFactory
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import dagger.android.support.DaggerFragment
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import unnamed.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicLong

class FavoriteProjectFragment : DaggerFragment(), KeyboardHeightPopup.KeyboardHeightListener {

    private var translationOffset = 0f
    private var audioController: AudioController? = null
    private var keyboardHeightPopup: KeyboardHeightPopup? = null
    private var isKeyboardVisible = false
    private var lastKeyboardHeight: Int? = null
    lateinit var analyticsExecutor: AnalyticsExecutor
    private var _binding: EditorBinding? = null
    private var previewController: PreviewController? = null
    private val disposables = CompositeDisposable()
    private var lastRequestTime = AtomicLong(0L)

    private fun subscribeViewModels() {
        editorTextViewModel.showContentsAlertEvent
            .subscribe({ showToast(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        mediaViewModel.submenuSaveEvent
            .subscribe({ onPopDone(this, it) }, Throwable::printStackTrace)
            .addDisposable(disposables)

        // share() gives both subscribers below a single upstream subscription, so each emission
        // reaches the list and the one-time menu positioning together.
        favoriteViewModel.favoriteMenuItemsSubject
            .share()
            .also { menuItemShare ->
                menuItemShare
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { hasBindingForList(this, it) }
                    .subscribe({ onEffectListChanged(this, it) }, { it.printStackTrace() })
                    .addDisposable(disposables)

                // take(1) positions the menu from the first list only. If the preview is not ready
                // then, the filter drops it and the menu is never positioned from this stream.
                menuItemShare
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { isPreviewReady(this, it) }
                    .subscribe({ updateMenuPosition(this, it) }, { it.printStackTrace() })
                    .addDisposable(disposables)
            }

        favoriteViewModel.favoriteViewItemsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStoreItemsLoaded(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        favoriteViewModel.storeTypeSelectEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFavoriteClicked(this, it) }, { it.printStackTrace() })

        favoriteViewModel.pauseAudioEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStartSignal(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        favoriteViewModel.appliedState
            .observable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateKeyboardAlpha(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        favoriteViewModel.clearSelectionEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemsLoaded(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        // With LATEST, only the newest selection is kept when downstream demand lags, so stale
        // taps can be skipped while a store item is still resolving.
        favoriteViewModel.selectItemEvent
            .toFlowable(BackpressureStrategy.LATEST)
            .filter { isNotHidden(it) }
            .flatMapSingle { resolveStoreItem(this, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ selectItem(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        favoriteViewModel.reselectItemEvent
            .filter { canReselect(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onItemReselected(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        // Order matters: every attached entry with non-empty text is marked downloaded before the
        // selected-sticker filter, so downloads are recorded even for stickers that are not
        // selected. Only the match goes on to the io thread for handling, then back to the main
        // thread for view work.
        stickerDownloadSubject
            .filter { isAttachedForTriple(this, it) }
            .filter { hasNonEmptyText(it) }
            .doOnNext { markStickerDownloaded(this, it) }
            .filter { isSelectedStickerMatch(this, it) }
            .observeOn(Schedulers.io())
            .doOnNext { handleStickerSelected(this, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .filter { hasBridgeView(this, it) }
            .doOnNext { refreshStickerStrength(this, it) }
            .subscribe({ onStickerSelected(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        filterDownloadSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onFilterDownloaded(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        soundDownloadSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSoundDownloaded(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        bridgeDownloadSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onBridgeDownloaded(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)

        favoriteViewModel.clearSelectedTypeEvent
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onClearTypes(this, it) }, { it.printStackTrace() })
            .addDisposable(disposables)
    }

    private fun bindStickerPreview(item: StoreItem.FavoriteListItem) {
        val model = item.viewItems.firstOrNull() ?: return
        val stickerView = model.data?.item as? StickerV2View ?: return

        // Wrapping the view in Single.just lets source resolution and upload run as one chain
        // whose subscription is disposed with the fragment.
        Single.just(stickerView)
            .flatMap { resolveStickerSource(this, item, it) }
            .flatMap { uploadSticker(this, it) }
            .subscribe(
                { handleStickerDownload(this, it) },
                { it.printStackTrace() },
            )
            .addDisposable(disposables)
    }

    /**
     * By default the refresh is posted and the method returns. Only updateMode = false adds a trim
     * synchronously, and that trim is also flagged as an update.
     */
    private fun refreshTextItem(updateMode: Boolean = true) {
        val item = editorTextViewModel.selectedTextItem ?: return

        if (updateMode) {
            // post runs the refresh later on the UI thread instead of inside this call.
            binding.layoutDeco.post { refreshDecorationItem(this, item) }
            return
        }

        // If the decoration view for this tag is not in the layout, no trim is added.
        val decoView = binding.layoutDeco.findItemView(item.tag)
            ?: return

        // Maps the view from the layout's view size to the original media size. A null result
        // means no trim is added.
        val displayObject = DecorationDisplayObjectFactory.fromContainer(
            decoView,
            mediaViewModel.originalSize.width,
            mediaViewModel.originalSize.height,
            binding.layoutDeco.viewWidth,
            binding.layoutDeco.viewHeight,
        )

        if (displayObject != null) {
            mediaViewModel.addDecorationTrim(
                displayObject,
                item,
                thumbnail = Pair(null, true),
                drawingThumbnail = Pair(null, true),
                defaultColor = null,
                expressionType = TrimExpressionType.DRAWER,
                isUser = true,
                isMulti = false,
                isAddLayer = false,
                isUpdateMode = true
            )
        }
    }

    companion object Factory {

        fun create(): FavoriteProjectFragment = FavoriteProjectFragment()

        /**
         * A non-empty list resets the syncer. An empty one falls back to the favorite or pending
         * effect item, then syncs against the favorite view's current state.
         */
        private fun handleSelectionList(c: FavoriteProjectFragment, list: List<*>) {
            if (list.isNotEmpty()) {
                c.favoriteViewModel.favoriteSyncer.reset()
            } else {
                c.favoriteViewModel.selectFavoriteOrPending { c.favoriteViewModel.pendingEffectItem }
                c.favoriteViewModel.favoriteSyncer.sync(c.binding.favoriteView.isFavorite)
            }
        }

        /**
         * Adds a non-user trim starting at the pending sync start.
         */
        private fun applyTextDecoration(c: FavoriteProjectFragment, item: DecorationTextItem) {
            val decoView = c.binding.layoutDeco.findItemView(item.tag)
                ?: return
            val displayObject = DecorationDisplayObjectFactory.fromContainer(
                decoView,
                c.mediaViewModel.originalSize.width,
                c.mediaViewModel.originalSize.height,
                c.binding.layoutDeco.viewWidth,
                c.binding.layoutDeco.viewHeight,
            )

            if (displayObject != null) {
                c.mediaViewModel.addDecorationTrim(
                    displayObject,
                    item,
                    thumbnail = Pair(AnimationModel.createDefault(), false),
                    drawingThumbnail = null,
                    defaultColor = null,
                    inOutIndex = -1,
                    startTime = c.favoriteViewModel.pendingSyncStart,
                    endTime = 3_000_000L,
                    expressionType = c.resolveExpressionType(item),
                    isUser = false,
                    updateCallback = { trim ->
                        c.favoriteViewModel.setDecorationTrim(trim as? DecorationTrim)
                        c.onSeekTo(c.favoriteViewModel.pendingSyncStart)
                    }
                )
            }
        }

        /**
         * Only non-empty selections are passed on for reselection.
         */
        private fun canReselect(a1: FavoriteViewModel.ItemSelection): Boolean {
            return !a1.isEmpty()
        }

        /**
         * When the result is not updated, the favorite view is hidden with setGone instead of
         * showing a stale state.
         */
        private fun updateFavoriteView(this0: FavoriteProjectFragment, a1: FavoriteUpdater.FavoriteUpdateResult) {
            if (a1.isUpdated()) {
                this0.binding.favoriteView.setFavorite(a1.isFavorite)
                this0.binding.favoriteView.show()
            } else {
                this0.binding.favoriteView.setGone()
            }
        }

        /**
         * Gives -1 when the sticker has no id. A mapped id is used directly without a request.
         * Only an unmapped id fetches a category id, and that result is recorded before pairing.
         */
        private fun resolveStickerSource(
            mw: FavoriteProjectFragment,
            item: StoreItem.FavoriteListItem,
            view: StickerV2View,
        ): Single<Pair<StickerV2View, Long?>> {
            if (view.stickerId != null) {
                return when (val mappedId = mw.favoriteViewModel.getIdMapping(item.type, view.stickerId!!)) {
                    null -> mw.downloader.getStickerCategoryId(view.stickerId!!)
                        .doOnSuccess { recordStickerDownload(mw, item, view, it) }
                        .map { pairWithStickerId(view, it) }
                    else -> Single.just(Pair(view, mappedId.toLong()))
                }
            }
            return Single.just(Pair(view, -1L))
        }

        private fun refreshOnResume(this0: FavoriteProjectFragment) {
            this0.focusKeyboard()
        }

        /**
         * The syncer is stopped first so it cannot reselect while the item is being deselected.
         * Each type clears its own selection and sends DESELECT only when an item id resolves.
         */
        private fun onItemReselected(this0: FavoriteProjectFragment, a1: FavoriteViewModel.ItemSelection) {
            this0.favoriteViewModel.favoriteSyncer.stop()
            val hx = a1.item
            val i1 = a1.subPosition
            when (hx.type) {
                StoreItemType.EFFECT -> {
                    this0.clearSticker()
                    val id = (hx as StoreItem.FavoriteListItem).getItemId(i1)?.toLong()
                    if (id != null) this0.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.EFFECT,
                        id, StoreItem.SelectionAction.DESELECT
                    )
                }

                StoreItemType.STICKER -> {
                    if (hx is StoreItem.FavoriteListItem) {
                        // A null sub-position becomes -1, so getOrNull yields null and nothing is
                        // selected.
                        val storeItem = hx.viewItems.getOrNull(i1 ?: -1) ?: return
                        val selectedDecoration = this0.favoriteViewModel.decorationTrimQueue.current()

                        // Reselecting a sticker only re-focuses its decoration when it is the one
                        // currently at the head of the trim queue.
                        if (selectedDecoration?.stickerId == storeItem.id) {
                            this0.selectDecorationTag(selectedDecoration!!.viewTag)
                        }
                    } else {
                        Log.e("FavoriteProjectFragment", "reselectItem sticker. not support item type:$hx")
                    }
                }

                StoreItemType.TEXT -> {
                    this0.clearTextSelection(false)
                    val id = (hx as StoreItem.FavoriteListItem).getItemId(i1)?.toLong()
                    if (id != null) this0.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.TEXT, id, StoreItem.SelectionAction.DESELECT)
                }

                StoreItemType.FILTER -> {
                    this0.clearFilterSelection()
                    val id = (hx as StoreItem.FavoriteFilterItem).getItemId(i1)?.toLong()
                    if (id != null) this0.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.FILTER, id, StoreItem.SelectionAction.DESELECT)
                }

                StoreItemType.SOUND -> {
                    this0.clearSound()
                    val id = (hx as StoreItem.FavoriteSoundItem).getItemId(i1)?.toLong()
                    if (id != null) this0.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.SOUND, id, StoreItem.SelectionAction.DESELECT)
                }

                StoreItemType.BRIDGE -> {
                    this0.clearBridgeSubscription()
                    val id = (hx as StoreItem.BridgeItem).getItemId(i1)?.toLong()
                    if (id != null) this0.favoriteViewModel.updateFavoriteStatusByType(StoreItemType.BRIDGE, id, StoreItem.SelectionAction.DESELECT)
                }

                else -> {}
            }
        }
    }
}
