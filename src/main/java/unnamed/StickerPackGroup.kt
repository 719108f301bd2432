package unnamed

import android.util.Log
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.Subject
import com.quavetia.stuckyi.data.local.model.GallerySticker

class StickerPackGroup(
    stickerRepository: StickerRepository,
    storeFavoriteRepository: StoreFavoriteManager,
    itemFavoriteRepository: StoreFavoriteManager2,
    storeRepository: StoreRepository,
    decoType: Int,
    stickerPack: Subject<List<StickerPack>>
) : StickerItemBuilder(stickerRepository, storeFavoriteRepository, itemFavoriteRepository, storeRepository, decoType, stickerPack) {

    init {
        // LATEST keeps only the newest pack list when downstream lags. An error is logged and ends
        // this subscription.
        // markUpdated (an imported or deleted gallery sticker) builds the packs again, with the
        // gallery pack of the stored gallery stickers after the store's packs.
        Flowable.combineLatest(stickerPack.toFlowable(BackpressureStrategy.LATEST), timeSubject.toFlowable(BackpressureStrategy.LATEST), BiFunction { packs: List<StickerPack>, _: Long -> packs })
            .observeOn(Schedulers.io())
            .doOnNext {
                this.addPacks(it)
            }
            .subscribe(
                {
                    // do nothing
                },
                {
                    Log.d("StickerPackGroup", it.toString())
                }
            ).addTo(disposables)

        // Download checks run on io and the refresh runs on the main thread. Items already
        // downloaded get hidden set to true.
        observeAutoDone()
            .observeOn(Schedulers.io())
            .map { (isFavoriteExposed, list) ->
                val stickerInfoList = stickerRepository.getAllStickerInfos().blockingGet() ?: listOf()
                list.forEach { packData ->
                    packData.items.forEachIndexed { _, item ->
                        if (item is StickerViewItem2) {
                            item.data?.apply {
                                val downloaded = stickerRepository.isDownloaded(size, version, stickerInfoList)
                                // Changes the item objects in place, so the lists holding them see
                                // the new flag.
                                isHidden = downloaded
                            }
                        }
                    }
                }
                list
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(this::refreshPacks)
            .subscribe(
                {
                    // do nothing
                },
                {
                    Log.d("StickerPackGroup", it.toString())
                }
            ).addTo(disposables)
    }

    private fun addPacks(stickerPacks: List<StickerPack>) {
        // Copies into a new list so setItems never holds the emitted list itself.
        val packs = mutableListOf<StickerPack>()
        packs.addAll(stickerPacks)
        val galleryStickers = stickerRepository.stickerDao.loadGalleryStickers().blockingGet().orEmpty()
        val galleryPack = GalleryStickerPack(createGalleryItems(galleryStickers, galleryStickers.size), ViewTypeItem.BodyItem(ItemSize.NORMAL), 4, decoType)
        @Suppress("UNCHECKED_CAST")
        // The gallery pack joins the store's packs once they are in (the chooser waits for a first
        // list that is not empty).
        items = (if (packs.isEmpty()) packs else packs + galleryPack) as List<ItemsProvider<ElementContract>>
    }

    private fun refreshPacks(stickerPacks: List<ItemsProvider<ElementContract>>) {
        items = stickerPacks
    }

    /**
     * Builds the gallery items for newly imported stickers (after the empty gallery entry) and
     * hands them to the callback; the caller reloads the pack data.
     */
    fun applyGalleryStickers(galleryStickers: List<GallerySticker>, callback: (GalleryStickerResult) -> Unit) {
        callback(GalleryStickerResult(createGalleryItems(galleryStickers, galleryStickers.size)))
    }
}
