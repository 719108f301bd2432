package unnamed

import android.util.Log
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.Subject

/**
 * Item builder of the categories that keep a history (text, effect, transition, cover effect): it
 * shows the category's packs as the repository publishes them. (The recent-items pack that
 * buildItemList/buildTransitionItems can make is not built here yet.)
 */
class TextItemBuilder(
    stickerRepository: StickerRepository,
    storeFavoriteRepository: StoreFavoriteManager,
    itemFavoriteRepository: StoreFavoriteManager2,
    storeRepository: StoreRepository,
    decoType: Int,
    stickerPack: Subject<List<StickerPack>>
) : StickerItemBuilder(stickerRepository, storeFavoriteRepository, itemFavoriteRepository, storeRepository, decoType, stickerPack) {

    init {
        stickerPack
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    @Suppress("UNCHECKED_CAST")
                    items = it.toList() as List<ItemsProvider<ElementContract>>
                },
                {
                    Log.d("TextItemBuilder", it.toString())
                }
            ).addTo(disposables)
    }
}
