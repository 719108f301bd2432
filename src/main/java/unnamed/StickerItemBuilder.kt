/*
 * Builds the ordered cell lists an editor panel shows for one decoration category (stickers,
 * effects, text, transitions or motions) and tracks which cell is selected. The lists are
 * assembled from usage history, gallery stickers, favorites, store packages and the repository's
 * pack lists. Subclasses call the protected builders and assign the result to items, whose setter
 * publishes it on resultPackListSubject. The selection methods change the published cells in place
 * and re-emit the same list. selectedId and trimRange are read while a list is built, so they must
 * be set before a rebuild for the enabled flags and the forced entry to match.
 */
package unnamed

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.local.model.favorite.StickerFavorite
import com.quavetia.stuckyi.data.local.model.favorite.StickerStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.itemFavorite.ItemFavorite
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.media.model.TransitionTrim
import com.quavetia.stuckyi.media.model.TransitionView

/**
 * Shared base for the per-category builders; create in the companion chooses the concrete
 * subclass, and every subclass receives the same constructor arguments.
 */
abstract class StickerItemBuilder constructor(
    val stickerRepository: StickerRepository,
    storeFavoriteRepository: StoreFavoriteManager,
    itemFavoriteRepository: StoreFavoriteManager2,
    private val storeRepository: StoreRepository,
    val decoType: Int,
    stickerPack: Subject<List<StickerPack>>
) {

    /**
     * Decoded once from decoType at construction; each when over it below lists every category, so
     * adding a category means updating toItemType, observeAutoDone and create.
     */
    protected val stickerType: EffectCategory = EffectCategory.fromValue(decoType)

    /**
     * Cover effects are looked up in history under the plain effect value. Only the first,
     * non-store history pass uses typeValue; the store-package passes compare against decoType
     * itself.
     */
    protected val typeValue: Int =
        if (stickerType == EffectCategory.COVER_EFFECT) EffectCategory.EFFECT.value else stickerType.value

    /**
     * -1 means nothing is selected; updateSelection ignores -1 and resetSelection restores it.
     */
    var selectedId = -1L

    var focusedIndex = -1

    /**
     * Set by setTrimRange; buildItemList reads first as an item id that must appear in the result
     * and second as the timestamp that places it.
     */
    var trimRange: Pair<Long, Long>? = null

    val resultPackListSubject: BehaviorSubject<List<ItemsProvider<ElementContract>>> = BehaviorSubject.create()
    var items: List<ItemsProvider<ElementContract>> = listOf()
        set(value) {
            // The subject emits before field is stored, so an observer that reads items
            // synchronously inside onNext still sees the previous list.
            resultPackListSubject.onNext(value)
            field = value
        }

    /**
     * dispose() disposes everything added here; a CompositeDisposable that has been disposed also
     * disposes anything added to it afterwards.
     */
    val disposables = CompositeDisposable()

    /**
     * Starts at 0 and is pushed the wall-clock time by markUpdated; being a BehaviorSubject, it
     * hands its latest value to each new subscriber.
     */
    protected val timeSubject: BehaviorSubject<Long> = BehaviorSubject.createDefault(0L)

    /**
     * Maps the category to the cell type; cover effects share EFFECT and the three motion
     * categories all become TRACK_MOTION.
     */
    protected fun toItemType(): ElementContract.ItemType = when (stickerType) {
        EffectCategory.TEXT_PRESET -> ElementContract.ItemType.TEXT_PRESET
        EffectCategory.STICKER -> ElementContract.ItemType.STICKER
        EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> ElementContract.ItemType.EFFECT
        EffectCategory.TEXT -> ElementContract.ItemType.TEXT
        EffectCategory.TRANSITION -> ElementContract.ItemType.TRANSITION
        EffectCategory.MOTION_IN, EffectCategory.MOTION_OUT, EffectCategory.MOTION_DYNAMIC -> ElementContract.ItemType.TRACK_MOTION
    }

    /**
     * Returns a leading placeholder cell followed by at most limit gallery cells, so up to limit +
     * 1 entries. With limit 3 and 5 gallery stickers the result has 4 entries; with no gallery
     * stickers it holds only the placeholder.
     */
    protected fun createGalleryItems(galleryStickers: List<GallerySticker>, limit: Int): List<StickerViewItem2> {
        val items = mutableListOf<StickerViewItem2>()
        items.add(StickerViewItem2(data = StickerV2Item(), type = toItemType(), categoryId = GalleryStickerPack.packId))
        items.addAll(galleryStickers
            .asSequence()
            .map {
                val stickerV2 = StickerV2View().apply {
                    stickerId = it.stickerId
                }
                // Gallery cells carry the local thumbnail path, empty strings for the remaining
                // text fields and are pinned.
                StickerViewItem(
                    stickerV2,
                    it.getThumbnailPath(),
                    true,
                    "",
                    "",
                    ""
                ).apply {
                    isPinned = true
                }.run {
                    StickerViewItem2(data = this, type = toItemType(), categoryId = GalleryStickerPack.packId)
                }
            }
            .onEach {
                // The sequence is lazy, so this runs only for cells that take(limit) lets through;
                // it can only turn enabled on, never off.
                if (it.id == selectedId) {
                    it.isEnabled = true
                }
            }
            .take(limit)
            .toList())
        return items
    }

    /**
     * Merges every source into one map keyed by item id, then orders it by timestamp. Passes run
     * in this order: non-store history, favorites, item favorites, store-package parents for used
     * but unfavorited packages, store metadata fill, and the trimRange entry. A later pass that
     * writes an existing key replaces or refreshes that entry. Cells from preHistoryItems are
     * reused and mutated rather than copied, so the previous list changes too.
     */
    protected fun buildItemList(
        historyStickers: List<StickerHistory>,
        galleryStickers: List<GallerySticker>,
        stickers: List<StickerV2View>,
        favorites: List<StoreFavoriteResult<*, *>>,
        itemFavorites: List<ItemFavorite>,
        limit: Int,
        selectedItemList: List<Long>?,
        preHistoryItems: List<StickerViewItem2>
    ): List<StickerViewItem2> {
        // Item id to the cell and the timestamp used for ordering; the largest timestamp comes
        // first in the returned list.
        val result = mutableMapOf<Long, Pair<StickerViewItem2, Long>>()
        // This pass only uses history of typeValue that does not belong to a store package
        // (storePackageId -1).
        result.putAll(
            historyStickers
                .asSequence()
                .filter { it.decoType == typeValue }
                .filter { it.storePackageId == -1L }
                .map {
                    // Photo stickers reuse the previous cell's data, or else are built from the
                    // matching gallery sticker; selectedItemList does not filter them.
                    if (it.localStickerType == Sticker.LocalStickerType.PHOTO_STICKER) {
                        val historyItem = preHistoryItems.firstOrNull { item -> item.data?.size == it.mId }
                        val itemData = historyItem?.data
                        val historyItemData = if (historyItem != null && itemData != null) {
                            itemData
                        } else {
                            galleryStickers.firstOrNull { found ->
                                found.stickerId == it.mId
                            }?.let { gallerySticker ->
                                val stickerV2 = StickerV2View().apply {
                                    stickerId = gallerySticker.stickerId
                                }
                                StickerViewItem(
                                    stickerV2,
                                    gallerySticker.getThumbnailPath(),
                                    true,
                                    "",
                                    "",
                                    ""
                                ).apply {
                                    isPinned = true
                                }
                            }
                        }
                        Triple(
                            historyItemData,
                            it.categoryId,
                            it.timeStamp
                        )
                    } else if (!selectedItemList.isNullOrEmpty()) {
                        // With a non-empty selectedItemList only listed ids are resolved; for
                        // example with list [5], history entries for ids 5 and 7 keep 5, while 7
                        // becomes null and is dropped by the filter below.
                        if (selectedItemList.firstOrNull { selected -> selected == it.mId } != null) {
                            Triple(
                                findOrCreateStickerItem(it.mId, preHistoryItems, stickers),
                                it.categoryId,
                                it.timeStamp
                            )
                        } else {
                            Triple(
                                null,
                                it.categoryId,
                                it.timeStamp
                            )
                        }
                    } else {
                        Triple(
                            findOrCreateStickerItem(it.mId, preHistoryItems, stickers),
                            it.categoryId,
                            it.timeStamp
                        )
                    }
                }
                .filter { it.first != null }
                .map {
                    val item = StickerViewItem2(
                        data = it.first as VersionedItem<Any>,
                        type = toItemType(),
                        categoryId = it.second
                    )
                    // take(limit) runs before toMap, so duplicate history ids use up the limit.
                    // With limit 2 and history ids [4, 4, 9] only one entry, 4, survives, and it
                    // carries the later duplicate's timestamp.
                    Pair(item.apply { isEnabled = item.id == selectedId }, it.third)
                }
                .take(limit)
                .map { it.first.data!!.size to it }
                .toMap().toMutableMap()
        )
        // Flattens every pack the repository holds for this category into one list; it stays empty
        // if the pack, its subject or the subject's value is missing.
        val stickerPack = stickerRepository.packsByType[stickerType]
        val packSubject = stickerPack?.packSubject
        val myStickersList = packSubject?.getValue()
        val myStickerPack = if (stickerPack != null && packSubject != null && myStickersList != null) {
            val list = mutableListOf<StickerViewItem2>()
            myStickersList.forEach {
                list.addAll(it.items)
            }
            list
        } else {
            emptyList()
        }
        val stickerStoreFavorites = mutableListOf<StickerViewItem2>()
        val selectedStoreIds = mutableListOf<Long>()
        // Writes the flag both ways: a pack item becomes favorite only if its data.size appears in
        // either favorites list, and any earlier true flag is cleared otherwise.
        myStickerPack.forEach { item ->
            item.isFavorite = favorites.firstOrNull { favorite ->
                favorite.stickerId == item.data?.size
            } != null || itemFavorites.firstOrNull { favorite ->
                favorite.stickerId == item.data?.size
            } != null
        }
        // A store-package favorite with a non-empty id list becomes a parent cell with children.
        // Every other favorite falls through with its stickerId as the key.
        favorites.forEach { favorite ->
            val favItem = if (favorite.storeFavorite != null && (favorite.storeFavorite is StickerFavorite) && (favorite.storeFavorite as? StickerFavorite)?.stickerIdList?.isNotEmpty() == true) {
                // Previous parent cells are matched by the hashed package id stored in their
                // data.size.
                val stickerId = StickerViewItem.hashPackageId((favorite.storeFavorite as StickerFavorite).storeId)
                val copyItem = preHistoryItems.firstOrNull { it.data?.size == stickerId }
                // Reuses the earlier parent: refreshes its children's enabled flags and stores the
                // store id in expireTime, which later matches store results. The parent itself
                // stays disabled.
                val storeItem = if (copyItem != null) {
                    copyItem.apply {
                        children?.forEach {
                            it.isEnabled = it.id == selectedId
                        }
                        expireTime = favorite.storeId
                        isFavorite = true
                        subtitle = (favorite as? StickerStoreFavoriteResult)?.storeTitle
                        isEnabled = false
                        // Recording the store id stops the history-grouping pass below from
                        // building a second parent for this package.
                        if (!selectedStoreIds.contains(favorite.storeId)) {
                            selectedStoreIds.add(favorite.storeId)
                        }
                        stickerStoreFavorites.add(this)
                    }
                } else {
                    // A package with none of its listed ids in myStickerPack is skipped.
                    val packItems = (favorite.storeFavorite as StickerFavorite).stickerIdList.mapNotNull { favId ->
                        myStickerPack.firstOrNull { favorite -> favorite.id == favId }
                    }
                    // Returns from this forEach lambda only, so just this favorite is skipped.
                    if (packItems.isEmpty()) return@forEach
                    // The parent is a copy of the first resolved item with its data rewritten as a
                    // package item; its children are new cells, enabled only for selectedId.
                    val parentItem = packItems.first().copy().apply {
                        ((data as? StickerViewItem)?.let { data = StickerViewItem.createPackageItem(it, favorite.storeId) })
                        children = packItems.map {
                            StickerViewItem2(
                                data = it.data,
                                type = it.type,
                                categoryId = it.categoryId,
                                isEnabled = it.isEnabled
                            ).apply {
                                expireTime = favorite.storeId
                                isEnabled = this.id == selectedId
                            }
                        }
                        expireTime = favorite.storeId
                        isFavorite = true
                        subtitle = (favorite as? StickerStoreFavoriteResult)?.storeTitle
                        if (!selectedStoreIds.contains(favorite.storeId)) {
                            selectedStoreIds.add(favorite.storeId)
                        }
                    }
                    stickerStoreFavorites.add(parentItem)
                    parentItem
                }
                // The entry's timestamp is the later of the favorite time and the package's newest
                // history. For example a favorite at 100 and history at 80 and 150 gives 150; with
                // no history, let still runs and the null becomes 0.
                historyStickers.filter {
                    (it.decoType == this.decoType && it.storePackageId == favorite.storeId)
                }.maxByOrNull { history ->
                    history.timeStamp
                }?.timeStamp.let {
                    result[storeItem.id] = Pair(storeItem, maxOf(favorite.timeStamp, it ?: 0L)) // 히스토리 시간을 비교하여 중복 될 경우 최신 값을 담음
                }
                return@forEach
            } else favorite.stickerId
            // For a plain favorite, the key is the favorite's own stickerId.
            val time = favorite.timeStamp
            // When the key is absent, the cell comes from the previous cells or else the pack; a
            // favorite found in neither is dropped.
            if (result[favItem] == null) {
                findItemById(favItem, preHistoryItems, myStickerPack)?.let {
                    result[it.id] = Pair(it.apply {
                        isEnabled = (this.id == selectedId)
                        isFavorite = true
                    }, time)
                }
                return@forEach
            }

            // When the key is already present, the cell is flagged favorite and keeps the larger
            // timestamp. For example history at 200 and a favorite at 150 stays 200.
            result[favItem]?.let {
                it.first.isFavorite = true
                result[favItem] = Pair(
                    it.first,
                    maxOf(it.second, time)
                )
            }
        }
        // Item favorites follow the same rules, keyed by their stickerId; the previous cells are
        // searched by data.size and the pack by id.
        itemFavorites.forEach { favorite ->
            if (result[favorite.stickerId] == null) {
                val time = favorite.timeStamp
                val favItem = preHistoryItems.firstOrNull { item -> item.data?.size == favorite.stickerId }
                    ?: myStickerPack.firstOrNull { item -> item.id == favorite.stickerId }?.also {
                        it.isFavorite = true
                    }
                favItem?.let {
                    it.isEnabled = (it.id == selectedId)
                    it.isFavorite = true
                    result[it.id] = Pair(it, time)
                }
                return@forEach
            }
            // Flags the pack item as well, so the favorite mark also shows where the pack list is
            // displayed.
            myStickerPack.firstOrNull { item -> item.id == favorite.stickerId }?.isFavorite = true
            result[favorite.stickerId]?.let {
                it.first.isFavorite = true
                result[favorite.stickerId] = Pair(
                    it.first,
                    maxOf(it.second, favorite.timeStamp)
                )
            }
        }
        // Store packages used in the history but not favorited become one parent item per package
        result.putAll(
            historyStickers
                .asSequence()
                .filter { it.decoType == this.decoType }
                .filter { it.storePackageId != -1L && !selectedStoreIds.contains(it.storePackageId) }
                .groupBy { it.storePackageId }
                .mapNotNull {
                    if (it.value.isEmpty()) return@mapNotNull null
                    val storeId = it.key
                    // Uses the same hashed key as store-package favorites to find an earlier
                    // parent, which is reused with its favorite flag cleared.
                    val stickerId = StickerViewItem.hashPackageId(storeId)
                    val copyItem = preHistoryItems.firstOrNull { item -> item.data?.size == stickerId }
                    if (copyItem != null) {
                        copyItem.apply {
                            children?.forEach {
                                it.isEnabled = it.id == selectedId
                            }
                            expireTime = storeId
                            isEnabled = false
                            isFavorite = false
                            stickerStoreFavorites.add(this)
                        }
                    } else {
                        // Otherwise a copy of the first history item found in the pack becomes the
                        // package parent; if none is found, the package is left out.
                        it.value.mapNotNull { history ->
                            myStickerPack.firstOrNull { item -> item.id == history.mId }
                        }.firstOrNull()?.copy()?.apply {
                            ((data as? StickerViewItem)?.let { data = StickerViewItem.createPackageItem(it, storeId) })
                            expireTime = storeId
                            isFavorite = false
                            isEnabled = false
                            stickerStoreFavorites.add(this)
                        } ?: return@mapNotNull null
                    }.let { storeItem ->
                        it.value
                            .maxByOrNull { hist -> hist.timeStamp }
                            ?.timeStamp.let {
                                // The entry is ordered by the package's newest history timestamp.
                                Pair(
                                    storeItem.id,
                                    Pair(storeItem, it ?: 0L)
                                ) // 히스토리 시간을 비교하여 중복 될 경우 최신 값을 담음
                            }
                    }
                }
                .toMap()
        )
        if (stickerStoreFavorites.isNotEmpty()) {
            // Only parents that have a store id in expireTime and no title yet are fetched. title
            // is then given the thumbnail URL and subtitle the store title.
            val filterRequiredId = stickerStoreFavorites.filter {
                it.expireTime != null && it.title == null
            }.mapNotNull {
                it.expireTime
            }
            // Fills in thumbnail, title and children of the store package items from the store
            storeRepository.getStorePackages(filterRequiredId).onErrorReturnItem(emptyList()).blockingGet().forEach { view ->
                stickerStoreFavorites.firstOrNull { item -> item.expireTime == view.id }?.apply {
                    title = storeRepository.resolveThumbnailUrl(view)
                    subtitle = view.title
                    // Children are built only for parents that have none yet; parents reused with
                    // children keep them.
                    if (children.isNullOrEmpty()) {
                        // With a category, the named pack supplies the children: the listed
                        // itemIds in order, or the whole pack when itemIds is null or empty.
                        // Listed ids that are all missing give an empty list, not the whole pack.
                        children = if (view.categoryId != null) {
                            val categoryId = view.categoryId!!.toLong()
                            val items = stickerRepository.packsByType[stickerType]?.packSubject?.getValue()?.firstOrNull { it.id == categoryId }?.items
                            (view.itemIds?.takeIf { it.isNotEmpty() }?.mapNotNull { itemId ->
                                items?.firstOrNull { it.id == itemId }
                            } ?: items)?.map {
                                StickerViewItem2(
                                    data = it.data,
                                    type = it.type,
                                    categoryId = it.categoryId,
                                    isEnabled = it.isEnabled
                                ).apply {
                                    expireTime = view.id
                                    isEnabled = this.id == selectedId
                                }
                            }
                        } else {
                            (view.itemIds?.mapNotNull { itemId ->
                                myStickerPack.firstOrNull { it.id == itemId }
                            })?.map {
                                // Without a category, itemIds are resolved against the flattened
                                // pack list, and null itemIds leave children null.
                                StickerViewItem2(
                                    data = it.data,
                                    type = it.type,
                                    categoryId = it.categoryId,
                                    isEnabled = it.isEnabled
                                ).apply {
                                    expireTime = view.id
                                    isEnabled = this.id == selectedId
                                }
                            }
                        }
                    }
                }
            }
        }
        // 선택된 아이템은 무조건 리스트에 포함
        trimRange?.let { range ->
            val rangeValue = range.first
            // This timestamp places the forced entry and replaces any timestamp the item already
            // had, larger or smaller.
            val rangeTimeStamp = range.second
            result[rangeValue].let {
                val item = it?.first
                if (item == null) {
                    // A missing item is taken from the previous cells or else copied from the
                    // pack; if neither holds it, nothing is added.
                    val copyItem = preHistoryItems.firstOrNull { item -> item.data?.size == rangeValue }
                    if (copyItem != null) {
                        result[copyItem.id] = Pair(copyItem.apply {
                            isEnabled = rangeValue == selectedId
                            isFavorite = false
                        }, rangeTimeStamp)
                    } else {
                        myStickerPack.firstOrNull { it.id == rangeValue }?.let {
                            val rangeItem = StickerViewItem2(
                                data = it.data,
                                type = it.type,
                                categoryId = it.categoryId,
                                isEnabled = false
                            ).apply {
                                isEnabled = rangeValue == selectedId
                                isFavorite = false
                            }
                            result[rangeItem.id] = Pair(rangeItem, rangeTimeStamp)
                        }
                    }
                } else {
                    // When present, only the enabled flag and the timestamp are refreshed; the
                    // entry stays under the same key.
                    item.apply {
                        isEnabled = rangeValue == selectedId
                        result[rangeValue] = Pair(this, rangeTimeStamp)
                    }
                }
            }
        }
        // Sorts newest first. For example timestamps 300, 100 and 200 come out as 300, 200, 100.
        // The sort is stable, so equal timestamps keep the map's insertion order.
        return result.values.sortedByDescending { it.second }.map { it.first }
    }

    /**
     * Turns transition history into cells, using a remote sticker when one matches and otherwise a
     * built-in local transition type. At most limit - 1 history cells are kept, and a NONE cell is
     * then put first. With limit 5 that gives at most 4 history cells plus NONE; with no usable
     * history the result is empty and has no NONE cell. Duplicate history ids are not merged.
     */
    protected fun buildTransitionItems(
        stickerHistories: List<StickerHistory>,
        stickers: List<StickerV2View>,
        limit: Int,
        selectedItemList: List<Long>?
    ): List<StickerViewItem2> {
        val result = stickerHistories
            .asSequence()
            .filter { it.decoType == this.decoType }
            .map {
                val sticker = stickers.firstOrNull { sticker ->
                    sticker.stickerId == it.mId
                }
                // True when there is no selection list or the list contains this id; only remote
                // stickers are dropped when it is false.
                val isDownloaded = selectedItemList.isNullOrEmpty() || selectedItemList.firstOrNull { selected -> selected == it.mId } != null
                if (sticker != null) {
                    Pair(
                        if (isDownloaded) transitionItemFor(sticker) else null,
                        it.categoryId
                    )
                } else {
                    // An id of -1 never matches a local transition type, and local types ignore
                    // selectedItemList.
                    val type = if (it.mId != -1L) TransitionTrim.TransitionType.values().firstOrNull { type ->
                        type.localStickerId == it.mId
                    } else null
                    if (type == null) Pair(null, it.categoryId) else {
                        Pair(
                            TransitionStickerViewItem(
                                TransitionView.createLocal(
                                    type
                                ), "", true, "", type.iconId, 0L, "", null
                            ),
                            it.categoryId
                        )
                    }
                }
            }
            .filter { it.first != null }
            .map {
                val view = StickerViewItem2(
                    data = it.first as VersionedItem<Any>,
                    type = toItemType(),
                    categoryId = it.second
                )
                view.apply {
                    if (id == selectedId) {
                        isEnabled = true
                    }
                }
            }
            .take(limit - 1)
            .toMutableList()
        if (result.isNotEmpty()) {
            // The NONE cell has category -1 and is enabled only if it is the selected id.
            val item = TransitionStickerViewItem(TransitionView.createLocal(TransitionTrim.TransitionType.NONE), "", true, "", TransitionTrim.TransitionType.NONE.iconId, 0L, "", null)
            val noneItem = StickerViewItem2(
                data = item,
                type = toItemType(),
                categoryId = -1L
            )
            noneItem.apply {
                if (id == selectedId) {
                    isEnabled = true
                }
            }
            result.add(0, noneItem)
        }
        return result
    }

    /**
     * Takes effect on the next buildItemList call.
     */
    fun setTrimRange(start: Long, end: Long) {
        trimRange = Pair(start, end)
    }

    /**
     * Clears the selected and hidden flags on matching top-level cells only, not on children, and
     * re-emits the same list. selectedId is updated after the emit, so observers run while it
     * still holds the old id. -1 changes nothing.
     */
    fun updateSelection(selectedId: Long) {
        if (selectedId == -1L) return
        items.forEach { item ->
            item.items.forEach { count ->
                if (count is StickerViewItem2) {
                    count.data?.let {
                        if (it.size == selectedId) {
                            it.isSelected = false
                            it.isHidden = false
                        }
                    }
                }
            }
        }
        resultPackListSubject.onNext(items)
        this.selectedId = selectedId
    }

    /**
     * Walks top-level cells and the children of parent cells. The match is hidden and marked
     * dirty, and is enabled unless keepBadge is set; every other cell is disabled. Parent cells
     * that have children keep their own flags. The list is emitted before selectedId is updated.
     */
    fun selectStickerItem(selected: Long, keepBadge: Boolean = false) {
        items.forEach { item ->
            item.items.forEach { count ->
                if (count is StickerViewItem2) {
                    if (count.hasChildren) {
                        count.children?.forEach {
                            if (it.data?.size == selected) {
                                if (!keepBadge) it.isEnabled = true
                                it.markDirty(keepBadge)
                                it.data?.isSelected = false
                                it.data?.isHidden = true
                            } else {
                                it.isEnabled = false
                                it.markDirty(false)
                            }
                        }
                    } else {
                        if (count.data?.size == selected) {
                            if (!keepBadge) count.isEnabled = true
                            count.markDirty(keepBadge)
                            count.data?.isSelected = false
                            count.data?.isHidden = true
                        } else {
                            count.isEnabled = false
                            count.markDirty(false)
                        }
                    }
                }
            }
        }
        resultPackListSubject.onNext(items)
        selectedId = selected
    }

    /**
     * Pushes the current time so that subscribers to timeSubject react.
     */
    fun markUpdated() {
        timeSubject.onNext(System.currentTimeMillis())
    }

    fun dispose() = disposables.dispose()

    /**
     * Only clears the id; the cell flags stay as they are and nothing is emitted.
     */
    fun resetSelection() {
        selectedId = -1
    }

    /**
     * Returns the position of the first group whose top-level cells contain the id; children are
     * not searched. With ignoreFooter the index counts positions in the filtered list. A missing
     * id returns 0, the same as a match in the first group.
     */
    fun findItemIndex(id: Long, ignoreBody: Boolean, ignoreFooter: Boolean): Int {
        val source = if (ignoreFooter) {
            items.filter { it.layout !is ViewTypeItem.FooterItem }
        } else items
        source.forEachIndexed { index, element ->
            if (ignoreBody) {
                if (element.layout is ViewTypeItem.BodyItem) return@forEachIndexed
            }
            element.items.forEach { count ->
                if (count is StickerViewItem2) {
                    if (count.data?.size == id) {
                        return index
                    }
                }
            }
        }
        return 0
    }

    /**
     * Emits once and completes, after the category's auto-download failure flag emits false and a
     * non-empty list has been published. The list subject replays its latest value, so a list
     * published before subscribing still counts, and the Boolean in the emitted pair is always
     * false.
     */
    protected fun observeAutoDone(): Observable<Pair<Boolean, List<ItemsProvider<ElementContract>>>> = when (stickerType) {
        EffectCategory.TEXT, EffectCategory.TEXT_PRESET -> Observables.combineLatest(
            stickerRepository.autoDownloadTextFailed.filter { !it },
            resultPackListSubject.filter { it.isNotEmpty() }
        ).take(1L)
        EffectCategory.STICKER -> Observables.combineLatest(
            stickerRepository.autoDownloadStickerFailed.filter { !it },
            resultPackListSubject.filter { it.isNotEmpty() }
        ).take(1L)
        EffectCategory.EFFECT, EffectCategory.COVER_EFFECT -> Observables.combineLatest(
            stickerRepository.autoDownloadEffectFailed.filter { !it },
            resultPackListSubject.filter { it.isNotEmpty() }
        ).take(1L)
        EffectCategory.TRANSITION -> Observables.combineLatest(
            stickerRepository.autoDownloadTransitionFailed.filter { !it },
            resultPackListSubject.filter { it.isNotEmpty() }
        ).take(1L)
        EffectCategory.MOTION_IN, EffectCategory.MOTION_OUT, EffectCategory.MOTION_DYNAMIC -> Observables.combineLatest(
            stickerRepository.autoDownloadMotionFailed.filter { !it },
            resultPackListSubject.filter { it.isNotEmpty() }
        ).take(1L)
    }

    /**
     * Returns the previous cell's data when one matches by data.size; otherwise builds a new item
     * from the matching sticker with repository thumbnails and file state; null when neither
     * source has the id.
     */
    private fun findOrCreateStickerItem(
        stickerId: Long,
        preHistoryItems: List<StickerViewItem2>,
        stickers: List<StickerV2View>
    ): VersionedItem<Any>? =
        (preHistoryItems.firstOrNull { item -> item.data?.size == stickerId }?.data ?: stickers.firstOrNull { item -> item.stickerId == stickerId }?.let {
            StickerViewItem(
                it,
                stickerRepository.thumbnailUrlFor(it),
                stickerRepository.isStickerFilesPresent(it.stickerId, it.version),
                stickerRepository.gifThumbnailUrlFor(it),
                stickerRepository.localThumbnailPathFor(it),
                stickerRepository.localGifThumbnailUrlFor(it),
                stickerRepository.getBackgroundColor(it)
            )
        })

    /** The cell of a downloaded transition sticker: its remote view, files and thumbnails from the repository. */
    private fun transitionItemFor(sticker: StickerV2View) = TransitionStickerViewItem(
        TransitionView.createRemote(sticker), stickerRepository.getLocalPath(sticker), true, stickerRepository.gifThumbnailUrlFor(sticker),
        localThumbnailPath = stickerRepository.localThumbnailPathFor(sticker), localGifThumbnailUrl = stickerRepository.localGifThumbnailUrlFor(sticker)
    )

    /**
     * Searches the previous cells by data.size first and the pack list by id second.
     */
    private fun findItemById(
        itemId: Long,
        preHistoryItems: List<StickerViewItem2>,
        myStickerPack: List<StickerViewItem2>
    ): StickerViewItem2? {
        return preHistoryItems.firstOrNull { item -> item.data?.size == itemId }
            ?: myStickerPack.firstOrNull { item -> item.id == itemId }
    }

    companion object {
        fun create(
            stickerRepository: StickerRepository,
            storeFavoriteRepository: StoreFavoriteManager,
            itemFavoriteRepository: StoreFavoriteManager2,
            storeRepository: StoreRepository,
            decoType: Int,
            stickerPack: Subject<List<StickerPack>>
        ): StickerItemBuilder {
            // STICKER gets StickerPackGroup; other categories get TextItemBuilder when hasHistory
            // is true and EffectItemBuilder otherwise.
            val category = EffectCategory.fromValue(decoType)
            return when (category) {
                EffectCategory.STICKER -> StickerPackGroup(
                    stickerRepository,
                    storeFavoriteRepository,
                    itemFavoriteRepository,
                    storeRepository,
                    decoType,
                    stickerPack
                )
                else -> if (category.hasHistory) TextItemBuilder(
                    stickerRepository,
                    storeFavoriteRepository,
                    itemFavoriteRepository,
                    storeRepository,
                    decoType,
                    stickerPack
                ) else EffectItemBuilder(
                    stickerRepository,
                    storeFavoriteRepository,
                    itemFavoriteRepository,
                    storeRepository,
                    decoType,
                    stickerPack
                )
            }
        }
    }
}
