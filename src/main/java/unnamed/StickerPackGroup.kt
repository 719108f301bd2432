package unnamed

import android.util.Log
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy

class StickerPackGroup(
    stickerRepository: StickerRepository,
    storeFavoriteRepository: StoreFavoriteManager,
    itemFavoriteRepository: StoreFavoriteManager2,
    storeRepository: StoreRepository,
    decoType: Int,
    stickerPack: Relay<List<PackData<StickerViewItem>>>
) : StickerItemBuilder(stickerRepository, storeFavoriteRepository, itemFavoriteRepository, storeRepository, decoType, stickerPack) {

    init {
        // LATEST keeps only the newest pack list when downstream lags. An error is logged and ends
        // this subscription.
        stickerPack
            .toFlowable(BackpressureStrategy.LATEST)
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
            ).addDisposable(disposables)

        // Download checks run on io and the refresh runs on the main thread. Items already
        // downloaded get hidden set to true.
        observeAutoDone()
            .observeOn(Schedulers.io())
            .map { (isFavoriteExposed, list) ->
                val stickerInfoList = stickerRepository.getStickerInfoFlow(DecoType.from(decoType)).orElse(listOf())
                list.forEach { packData ->
                    packData.items.forEachIndexed { _, item ->
                        if (item is StickerViewItem2) {
                            item.data?.apply {
                                val downloaded = stickerRepository.isDownloaded(id, version, stickerInfoList)
                                // Changes the item objects in place, so the lists holding them see
                                // the new flag.
                                hidden = downloaded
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
            ).addDisposable(disposables)
    }

    private fun addPacks(stickerPacks: List<PackData<StickerViewItem>>) {
        // Copies into a new list so setItems never holds the emitted list itself.
        val packs = mutableListOf<PackData<StickerViewItem>>()
        packs.addAll(stickerPacks)
        setItems(packs)
    }

    private fun refreshPacks(stickerPacks: List<PackData<StickerViewItem>>) {
        setItems(stickerPacks)
    }
}
