/*
 * Tracks and edits favorite state for store items in the local database through RxJava streams.
 * observeFavoriteState first resolves an item's store links. It then combines store-level
 * favorites for those linked store IDs with the item's own favorites, and for some types a history
 * timestamp, into a flag and the latest timestamp. add writes a timestamped item favorite and
 * remove deletes favorites by the linked store IDs and the item id; both run detached on the io
 * scheduler. The remaining methods expose whole-table favorite streams, widened to ItemFavorite,
 * and every method needs field injection to have completed before it is called.
 */
package unnamed

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.ItemFavoriteDao
import com.quavetia.stuckyi.data.local.FavoriteDao
import com.quavetia.stuckyi.data.local.SpecialFilterDao
import com.quavetia.stuckyi.data.local.StickerDao
import com.quavetia.stuckyi.data.local.StoreLinkDao
import com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.ItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite
import com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreBridgeLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreEffectLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreFilterLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSfxLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSoundLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreStickerLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreTextLinkInfo
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * 로컬 스토어/DB에서 즐겨찾기 데이터 관리
 */
class StoreFavoriteManager2 @Inject constructor() {

    /**
     * Supplies each item's store links, whose storeId values key both the store-level favorite
     * queries and the deletes in remove.
     */
    @Inject
    lateinit var storeDao: StoreLinkDao

    /**
     * Read for sticker, text and effect usage histories; only the newest timestamp from them is
     * used, never a flag.
     */
    @Inject
    lateinit var stickerDao: StickerDao

    /**
     * Store-level favorites, always queried with the list of storeIds taken from an item's links.
     */
    @Inject
    lateinit var storeFavoriteDao: FavoriteDao

    /**
     * Only used by the FILTER branch of observeFavoriteState, as its source of history timestamps.
     */
    @Inject
    lateinit var filterDao: SpecialFilterDao

    /**
     * Per-item favorite tables: read by the observe methods, written by add and deleted from by
     * remove.
     */
    @Inject
    lateinit var favoriteDao: ItemFavoriteDao

    /**
     * Same source as the FILTER branch of observeItemFavorites, but keeps the concrete
     * FilterItemFavorite element type.
     */
    fun observeFilterItemFavorites(): Flowable<List<FilterItemFavorite>> {
        return favoriteDao.getAllFilterFavorites()
    }

    // 스토어 항목 즐겨찾기 상태 관찰
    fun observeFavoriteState(id: Long, type: StoreItemType): Flowable<Pair<Boolean, Long>> {
        // Each branch emits (is favorite, newest timestamp), with 0L when no row has a timestamp;
        // the flag and the timestamp come from different sets of rows in some branches, so a false
        // flag can carry a nonzero timestamp.
        return when (type) {
            // If the link query errors, a single placeholder link with only stickerId = id takes
            // its place, so the chain still reaches combineLatest; that link's storeId comes from
            // the link class's defaults. The Single emits once, so flatMap has one inner stream,
            // and combineLatest emits only after both DAO streams have emitted, then again on
            // every change to either.
            StoreItemType.SFX -> {
                // SFX 스토어 항목 즐겨찾기 항목 가공하여 조회
                storeDao.getSfxLinks(id)
                    .onErrorResumeNext {
                        Single.just(
                            listOf(
                                StoreSfxLinkInfo(
                                    stickerId = id
                                )
                            )
                        )
                    }
                    .toFlowable()
                    .flatMap { links ->
                        Flowables.combineLatest(
                            storeFavoriteDao
                                .observeSfxFavoritesByIds(links.map { it.storeId }),
                            favoriteDao.getSfxFavorites(id)
                        )
                    }
                    .map { (sfxFavorites, itemFavorites) ->
                        val storeFavoriteTimeStamp =
                            sfxFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // Example: store favorites stamped 100 and 250 with no item favorites give
                        // 250 and 0, so the result is true to 250; two empty lists give false to
                        // 0.
                        val itemFavoriteTimeStamp =
                            itemFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        (sfxFavorites.isNotEmpty() || itemFavorites.isNotEmpty()) to maxOf(
                            storeFavoriteTimeStamp,
                            itemFavoriteTimeStamp
                        )
                    }
            }

            // Same steps as SFX, using the sound link table and the sound favorite tables.
            StoreItemType.SOUND -> {
                storeDao.getSoundLinks(id)
                    .onErrorResumeNext {
                        Single.just(
                            listOf(
                                StoreSoundLinkInfo(
                                    stickerId = id
                                )
                            )
                        )
                    }
                    .toFlowable()
                    .flatMap { links ->
                        Flowables.combineLatest(
                            storeFavoriteDao
                                .observeSoundFavoritesByIds(links.map { it.storeId }),
                            favoriteDao.getSoundFavorites(id)
                        )
                    }
                    .map { (soundFavorites, itemFavorites) ->
                        val latestSoundFavoriteTimeStamp =
                            soundFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // As in SFX, the flag is true if either list has a row, and the timestamp
                        // is the larger of the two maxima.
                        val latestItemFavoriteTimeStamp =
                            itemFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        (soundFavorites.isNotEmpty() || itemFavorites.isNotEmpty()) to maxOf(
                            latestSoundFavoriteTimeStamp,
                            latestItemFavoriteTimeStamp
                        )
                    }
            }

            // Reads no store links: the flag depends only on item favorites, while histories,
            // loaded once per subscription, add to the timestamp only when their storePackageId is
            // -1L. Later history changes do not reach an existing subscription.
            StoreItemType.STICKER -> {
                stickerDao.loadStickerHistoriesByPackage(id, EffectCategory.STICKER.value)
                    .toFlowable()
                    .flatMap { stickerHistories ->
                        val latestHistoryTimeStamp =
                            stickerHistories.filter { it.storePackageId == -1L }
                                .maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // Re-maps on each item favorite emission with the fixed history value.
                        // Example: a -1L history at 500 and no favorites give false to 500.
                        favoriteDao.getStickerFavorites(id).map { itemFavorite ->
                            val favoriteTimeStamp =
                                itemFavorite.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L

                            (itemFavorite.isNotEmpty()) to maxOf(
                                favoriteTimeStamp,
                                latestHistoryTimeStamp
                            )
                        }
                    }
            }

            // Beyond SFX, the text history is read with blockingGet inside flatMap, on the thread
            // that delivers the links, and taken once per subscription.
            StoreItemType.TEXT -> {
                storeDao.getTextLinks(id)
                    .onErrorResumeNext {
                        Single.just(
                            listOf(
                                StoreTextLinkInfo(
                                    stickerId = id
                                )
                            )
                        )
                    }
                    .toFlowable()
                    .flatMap { links ->
                        val latestHistoryTimeStamp =
                            stickerDao.loadStickerHistoriesByPackage(id, EffectCategory.TEXT.value)
                                .blockingGet()
                                .maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // Each combined pair is tupled with the fixed history timestamp, so the
                        // next map sees all three inputs together.
                        Flowables.combineLatest(
                            storeFavoriteDao.observeTextFavoritesByIds(links.map { it.storeId }),
                            favoriteDao.getTextFavorites(id)
                        ).map { pair ->
                            pair to latestHistoryTimeStamp
                        }
                    }
                    .map { (favoritesPair, latestHistoryTimeStamp) ->
                        val (textFavorites, itemFavorites) = favoritesPair
                        // Unlike STICKER, histories are not filtered by storePackageId here.
                        val latestTextFavoriteTimeStamp =
                            textFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        val latestItemFavoriteTimestamp =
                            itemFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L

                        // Example: text favorite 300, no item favorites, history 900 give true to
                        // 900; the history raises the timestamp but never sets the flag.
                        val latestTimeStamp = maxOf(
                            maxOf(
                                latestTextFavoriteTimeStamp,
                                latestItemFavoriteTimestamp
                            ),
                            latestHistoryTimeStamp
                        )

                        (textFavorites.isNotEmpty() || itemFavorites.isNotEmpty()) to latestTimeStamp
                    }
            }

            // Same steps as TEXT, using effect links, EffectCategory.EFFECT histories and effect
            // favorite tables.
            StoreItemType.EFFECT -> {
                storeDao.getEffectLinks(id)
                    .onErrorResumeNext {
                        Single.just(
                            listOf(
                                StoreEffectLinkInfo(
                                    stickerId = id
                                )
                            )
                        )
                    }
                    .toFlowable()
                    .flatMap { links ->
                        val latestHistoryTimeStamp =
                            stickerDao.loadStickerHistoriesByPackage(id, EffectCategory.EFFECT.value)
                                .blockingGet()
                                .maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // The history timestamp rides along with every combined emission, as in
                        // TEXT.
                        Flowables.combineLatest(
                            storeFavoriteDao.observeEffectFavoritesByIds(links.map { it.storeId }),
                            favoriteDao.getEffectFavorites(id)
                        ).map { pair ->
                            pair to latestHistoryTimeStamp
                        }
                    }
                    .map { (favoritePair, latestHistoryTimeStamp) ->
                        val (effectFavorite, itemFavorite) = favoritePair
                        val latestEffectFavoriteTimeStamp =
                            effectFavorite.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        val latestItemFavoriteTimeStamp =
                            itemFavorite.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L

                        // Newest of the three sources; the flag still comes only from the two
                        // favorite lists.
                        val latestTimeStamp = maxOf(
                            maxOf(
                                latestEffectFavoriteTimeStamp,
                                latestItemFavoriteTimeStamp
                            ),
                            latestHistoryTimeStamp
                        )

                        (effectFavorite.isNotEmpty() || itemFavorite.isNotEmpty()) to latestTimeStamp
                    }
            }

            // Same shape as TEXT and EFFECT, but histories come from filterDao by id instead of
            // stickerDao by category.
            StoreItemType.FILTER -> {
                storeDao.getFilterLinks(id)
                    .onErrorResumeNext {
                        Single.just(
                            listOf(
                                StoreFilterLinkInfo(
                                    stickerId = id
                                )
                            )
                        )
                    }
                    .toFlowable()
                    .flatMap { links ->
                        val latestHistoryTimeStamp =
                            filterDao.getFilterHistoryById(id)
                                .blockingGet()
                                .maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        // The fixed filter history timestamp is attached to each combined
                        // emission.
                        Flowables.combineLatest(
                            storeFavoriteDao.observeFilterFavoritesByIds(links.map { it.storeId }),
                            favoriteDao.getFilterFavorites(id)
                        ).map { filterFavoritePair ->
                            filterFavoritePair to latestHistoryTimeStamp
                        }
                    }
                    .map { (pair, latestHistoryTimeStamp) ->
                        val (favorites, itemFavorites) = pair
                        // With the defaults of 0L, a filter with neither favorites nor history
                        // emits false to 0.
                        val latestFavoriteTimeStamp =
                            favorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L
                        val latestItemFavoriteTimeStamp =
                            itemFavorites.maxByOrNull { it.timeStamp }?.timeStamp ?: 0L

                        // Example: favorite 40, item favorite 70, history 20 give true to 70.
                        val latestTimeStamp = maxOf(
                           maxOf(
                                latestFavoriteTimeStamp,
                                latestItemFavoriteTimeStamp
                            ),
                            latestHistoryTimeStamp
                        )

                        (favorites.isNotEmpty() || itemFavorites.isNotEmpty()) to latestTimeStamp
                    }
            }

            else -> {
                // Covers BRIDGE and any other type: one false to 0L, then completion.
                Flowable.just(false to 0L)
            }
        }
    }

    // 선택된 항목을 favorite table에 추가
    fun add(id: Long, type: StoreItemType) {
        // Subscribed on io with no callbacks, so the method returns before the insert runs and
        // callers get no completion or error signal.
        Completable.fromCallable {
            // Each row is stamped with currentTimeMillis at write time; these are the values
            // observeFavoriteState takes the maximum of. Types other than the seven listed do
            // nothing.
            when (type) {
                StoreItemType.SFX -> {
                    // Only the item favorite table is written; store-level favorites are left as
                    // they are.
                    favoriteDao.insertSfxFavorite(
                        SfxItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                StoreItemType.SOUND -> {
                    favoriteDao.insertSoundFavorite(
                        SoundItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                // Sticker favorites are stored here, and observeFavoriteState reads them without
                // any store link lookup.
                StoreItemType.STICKER -> {
                    favoriteDao.insertStickerFavorite(
                        StickerItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                StoreItemType.TEXT -> {
                    favoriteDao.insertTextFavorite(
                        TextItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                StoreItemType.EFFECT -> {
                    favoriteDao.insertEffectFavorite(
                        EffectItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                StoreItemType.FILTER -> {
                    favoriteDao.insertFilterFavorite(
                        FilterItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                // BRIDGE is stored here, though observeFavoriteState reports false to 0L for this
                // type.
                StoreItemType.BRIDGE -> {
                    favoriteDao.insertBridgeFavorite(
                        BridgeItemFavorite(
                            stickerId = id,
                            timeStamp = System.currentTimeMillis()
                        )
                    )
                }

                else -> {

                }
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    // 선택된 항목의 연결 storeItem 목록을 favorite table에 반영
    fun remove(id: Long, type: StoreItemType) {
        // This uses the same fire-and-forget pattern as add. Each branch reads its
        // link list synchronously inside the callable, which already runs on the io thread. It
        // then passes the linked store IDs together with id to a favoriteDao delete call. Types
        // outside the seven listed do nothing.
        Completable.fromCallable {
            when (type) {
                StoreItemType.SFX -> {
                    // On a lookup error the placeholder link keeps the delete running, with the
                    // placeholder's storeId as the only entry in the list.
                    val filterStoreLinks = storeDao.getSfxLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreSfxLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    // Both the linked storeIds and the item id are passed, so the DAO can match
                    // store-level and item-level rows.
                    favoriteDao.deleteSfxFavorites(filterStoreLinks.map { it.storeId }, id)
                }

                // Same steps as SFX, with the sound link table.
                StoreItemType.SOUND -> {
                    val bgmStoreLinks = storeDao.getSoundLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreSoundLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteSoundFavorites(bgmStoreLinks.map { it.storeId }, id)
                }

                // Store links are looked up here for stickers, though observeFavoriteState reads
                // none for this type.
                StoreItemType.STICKER -> {
                    val bridgeStoreLinks = storeDao.getStickerLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreStickerLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteStickerFavorites(bridgeStoreLinks.map { it.storeId }, id)
                }

                // Same fallback and delete pattern, using text links.
                StoreItemType.TEXT -> {
                    val stickerStoreLinks = storeDao.getTextLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreTextLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteTextFavorites(stickerStoreLinks.map { it.storeId }, id)
                }

                // Same fallback and delete pattern, using effect links.
                StoreItemType.EFFECT -> {
                    val textStoreLinks = storeDao.getEffectLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreEffectLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteEffectFavorites(textStoreLinks.map { it.storeId }, id)
                }

                // Same fallback and delete pattern, using filter links.
                StoreItemType.FILTER -> {
                    val sfxStoreLinks = storeDao.getFilterLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreFilterLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteFilterFavorites(sfxStoreLinks.map { it.storeId }, id)
                }

                // BRIDGE has a link table and delete call here but has no branch in
                // observeFavoriteState.
                StoreItemType.BRIDGE -> {
                    val effectStoreLinks = storeDao.getBridgeLinks(id)
                        .onErrorResumeNext {
                            Single.just(
                                listOf(
                                    StoreBridgeLinkInfo(
                                        stickerId = id
                                    )
                                )
                            )
                        }
                        .blockingGet()

                    favoriteDao.deleteBridgeFavorites(effectStoreLinks.map { it.storeId }, id)
                }

                else -> {

                }
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Same source as the BRIDGE branch of observeItemFavorites, keeping the concrete element type.
     */
    fun getBridgeFavorites(): Flowable<List<BridgeItemFavorite>> {
        return favoriteDao.getAllBridgeFavorites()
    }

    /**
     * Each cast widens a typed list to List<ItemFavorite> so that all branches share one return
     * type; unlike observeFavoriteState, BRIDGE is covered.
     */
    fun observeItemFavorites(storeItemType: StoreItemType): Flowable<List<ItemFavorite>> {
        return when (storeItemType) {
            StoreItemType.SFX -> {
                favoriteDao.getAllSfxFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.SOUND -> {
                favoriteDao.getAllSoundFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.STICKER -> {
                favoriteDao.getAllStickerFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.TEXT -> {
                favoriteDao.getAllTextFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.EFFECT -> {
                favoriteDao.getAllEffectFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.FILTER -> {
                favoriteDao.getAllFilterFavorites()
                    .map { it as List<ItemFavorite> }
            }

            StoreItemType.BRIDGE -> {
                favoriteDao.getAllBridgeFavorites()
                    .map { it as List<ItemFavorite> }
            }

            else -> {
                // Types with no favorite table emit one empty list and complete.
                Flowable.just(listOf())
            }
        }
    }

    /**
     * Picks a table by EffectCategory instead of StoreItemType; only the sticker, text and effect
     * tables are reachable.
     */
    fun getItemFavorites(stickerCategoryType: EffectCategory): Flowable<List<ItemFavorite>> {
        // 스티커, 텍스트, 이펙트 탭 데이터 변경 관찰
        return when (stickerCategoryType) {
            EffectCategory.STICKER -> {
                favoriteDao.getAllStickerFavorites()
                    .map { it as List<ItemFavorite> }
            }

            EffectCategory.TEXT -> {
                favoriteDao.getAllTextFavorites()
                    .map { it as List<ItemFavorite> }
            }

            // COVER_EFFECT shares the effect favorite table, so both categories see the same rows.
            EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> {
                favoriteDao.getAllEffectFavorites()
                    .map { it as List<ItemFavorite> }
            }

            else -> {
                // Any other category emits one empty list and completes.
                Flowable.just(listOf())
            }
        }
    }

}
