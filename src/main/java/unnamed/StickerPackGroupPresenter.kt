/*
 * Builds the editor's sticker pack list, in which a recent pack is followed by the regular packs,
 * and keeps it in itemBuffer. One Rx pipeline recomputes the recent pack whenever histories,
 * stickers, store favorites, item favorites or a history-order request change, and pushes it into
 * recentStickerPackNotifier. A second pipeline joins that recent pack with the non-empty pack list
 * on the main thread to replace itemBuffer. A third pipeline refreshes sticker infos in pages
 * reported by failed auto-downloads and writes those pages back into itemBuffer. All subscriptions
 * go into compositeDisposable, so disposing it stops all three pipelines.
 */
package unnamed

import android.util.Log
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.itemFavorite.ItemFavorite
import com.quavetia.stuckyi.presentation.editor.decoration.data.PackData
import com.quavetia.stuckyi.presentation.editor.decoration.viewData.StickerViewItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit

class StickerPackGroupPresenter constructor(
    stickerRepository: StickerRepository,
    storeFavoriteRepository: StoreFavoriteManager,
    itemFavoriteRepository: ItemFavoriteRepository,
    storeRepository: StoreRepository,
    tab: Int,
    stickerPack: Subject<List<StickerPackItem>>
) :
    StickerItemBuilder(
        stickerRepository,
        storeFavoriteRepository,
        itemFavoriteRepository,
        storeRepository,
        tab,
        stickerPack
    ) {

    /**
     * A BehaviorSubject keeps the latest recent pack, so stickerItems can reuse its previous items
     * and the list pipeline gets a value as soon as it subscribes.
     */
    private val recentStickerPackNotifier = BehaviorSubject.create<RecentStickerPack2>()

    init {
        val storeItemType = EditorPivotType.storeItemType(editorCategory)
        // Without a store item type a single empty list stands in, because combineLatest emits
        // nothing until every source has produced a value.
        val favoritesFlowable: Flowable<List<StoreFavoriteResult<*, *>>> = if (storeItemType != null) {
            storeFavoriteRepository.getAllFavoritesByTypeObserver(storeItemType)
        } else {
            Flowable.just(emptyList())
        }
        Flowables.combineLatest(
            favoritesFlowable,
            itemFavoriteRepository.getItemFavorites(
                stickerPackGroupType,
            ),
            requestHistoryOrderChanged.toFlowable(BackpressureStrategy.LATEST).throttleWithTimeout(100, TimeUnit.MILLISECONDS)
        ).throttleLatest(10, TimeUnit.MILLISECONDS)
            .let { itemsCombinator ->
                Flowable.combineLatest(
                    stickerRepository.getStickerHistories(editorCategory),
                    stickerRepository.getStickers(
                        EditorPivotType.pairingTab(tab)
                    ),
                    itemsCombinator
                ) { historyStickers, stickers, stickerAttributes ->
                    val favorites = stickerAttributes.first
                    // The third element of the triple, the history-order signal, is not read; it
                    // only forces a recomputation.
                    val itemFavorites = stickerAttributes.second
                    val gallerySticker = listOf<GallerySticker>()
                    val stickerGroup = stickerRepository.stickerGroups[stickerPackGroupType]
                    // stickerItems returns nothing; its effect is the onNext into
                    // recentStickerPackNotifier, which is why the subscription below ignores
                    // emitted values.
                    stickerItems(
                        stickerHistories = historyStickers,
                        galleryStickers = gallerySticker,
                        stickers = stickers,
                        favorites = favorites,
                        itemFavorites = itemFavorites,
                        viewIndex = stickerGroup?.viewIndex,
                        preHistoryItems = recentStickerPackNotifier.value?.items ?: listOf()
                    )
                }
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
            .addTo(compositeDisposable)

        // Nothing is emitted until both a recent pack exists and the pack list is non-empty.
        Flowable.combineLatest(
            recentStickerPackNotifier.toFlowable(BackpressureStrategy.LATEST),
            stickerPack.toFlowable(BackpressureStrategy.LATEST).filter { it.isNotEmpty() },
        ) { recents, packViewItems ->
            mutableListOf<Any?>().apply {
                // When the group has a recent page, the final list reads header, recent pack, then
                // each regular pack, for example 1 + 1 + 5 = 7 entries for five packs.
                if (stickerPackGroupType.hasRecentPage()) {
                    add(
                        StickerPackHeader(
                            EditorPivotType.recentPage(editorCategory)
                        )
                    )
                }
                add(recents as PackData<StickerViewItem>)
                addAll(packViewItems as List<PackData<StickerViewItem>>)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                itemBuffer = it
            }, Throwable::printStackTrace)
            .addTo(compositeDisposable)

        // Runs on the io scheduler because the loop below blocks on the repository.
        getAutoDownloadFailObserver()
            .observeOn(Schedulers.io())
            .map { pair ->
                val (_, pages) = pair
                for (page in pages) {
                    val stickerInfos: List<StickerInfo> = stickerRepository.getStickerInfos(
                        EditorPivotType.pairingTab(tab)
                    ).blockingFirst(emptyList())
                    for ((_, item) in page.items.withIndex()) {
                        if (item is StickerViewItem2) {
                            val pack = item.stickerPack
                            if (pack != null) {
                                val id = pack.id
                                // Refresh the pack's sticker infos so failed downloads can be retried
                                item.stickerPack?.setItems(
                                    stickerRepository.findStickerInfos(
                                        id,
                                        item.stickerPack?.version,
                                        stickerInfos
                                    )
                                )
                            }
                        }
                    }
                }
                // The same page objects, with their packs updated in place, are emitted and become
                // the new itemBuffer.
                pages
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                itemBuffer = it
            }
            .subscribe({
            }, {
                Log.d("StickerPackGroup", "${it}")
            })
            .addTo(compositeDisposable)
    }

    fun stickerItems(
        stickerHistories: List<StickerHistory>,
        galleryStickers: List<GallerySticker>,
        stickers: List<StickerV2View>,
        favorites: List<StoreFavoriteResult<*, *>>,
        itemFavorites: List<ItemFavorite>,
        viewIndex: List<Long>?,
        preHistoryItems: List<StickerViewItem2>
    ) {
        val historyLimit: Int = EditorPivotType.historyLimit(editorCategory)
        // TRANSITION builds its recent items from histories and stickers only and ignores
        // favorites, gallery items and previous history items.
        val packItems: List<StickerViewItem2> = when (stickerPackGroupType) {
            EditorPivotType.TRANSITION -> sticker(
                stickerHistories, stickers, historyLimit, viewIndex
            )
            else ->
                combine(
                    stickerHistories,
                    galleryStickers,
                    stickers,
                    favorites,
                    itemFavorites,
                    historyLimit, viewIndex, preHistoryItems
                )
        }
        recentStickerPackNotifier.onNext(
            RecentStickerPack2(
                packItems,
                EditorPivotType.title(editorCategory),
                EditorPivotType.previewColor(editorCategory),
                EditorPivotType.previewData(editorCategory),
                EditorPivotType.titleColor(editorCategory)
            ).apply {
                // isReadyEnabled is only touched when selectedPackIndex is a valid position; it
                // becomes true exactly when the selected pack is the recent pack.
                if (selectedPackIndex in 0 until viewIndexBuffer.size) {
                    isReadyEnabled = viewIndexBuffer[selectedPackIndex].id == RecentStickerPack2.ID
                }
            }
        )
    }
}
