/*
 * Builds the filter picker's state: a category strip and a flat, ordered list of filter items,
 * published through resultSubject. After injection, loadRecentFilters prunes old history and then
 * starts observeFilterData. That method combines filters and groups, store and item favorites,
 * history and refreshSubject. On each emission it rebuilds the state on an IO thread through
 * mapToState, mergeFavorites, buildFilterLists and buildFilterItems. Each rebuild reads the
 * previous state back from resultSubject so that category flags and item objects carry over
 * between emissions.
 */
package unnamed

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.SingleSource
import io.reactivex.Single
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.plugin.media.common.HashUtils
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.data.api.model.FilterType
import com.quavetia.stuckyi.data.api.model.SpecialFilterGroupView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.model.FilterHistory
import com.quavetia.stuckyi.data.local.model.StickerInfo
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite
import com.quavetia.stuckyi.data.sticker.Sticker
import com.fendezo.vitacn.R
import java.util.concurrent.TimeUnit
import kotlin.math.max
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * CATEGORY marks a filter pack from the group list, STORE marks the fixed store entry, and MY
     * marks the combined favorites and recents group that buildFilterLists creates under id 901.
     */
    enum class FilterGroupType {
        CATEGORY,
        STORE,
        MY,
    }

    /**
     * Common shape of one entry in the category strip; position is the index in the flat filter
     * list where this entry's filters begin.
     */
    interface FilterListItem {
        val itemType: FilterGroupType
        val category: SpecialFilterGroupView
        val filters: List<FilterRepository.FilterCategoryRef>
        var isNew: Boolean
        var isExpanded: Boolean
        val position: Int
        val id: Long
    }

    class CategoryItem(
        override val itemType: FilterGroupType,
        override val category: SpecialFilterGroupView,
        override val filters: List<FilterRepository.FilterCategoryRef>,
        override var isExpanded: Boolean,
        override val position: Int,
        override var isNew: Boolean,
    ) : FilterListItem {
        override val id: Long
            get() = category.id
    }

    /**
     * categories feeds the category strip; filters is the flat item list, in which each item
     * carries its categoryId and a flag for the first item of its category.
     */
    class FilterListState(
        val categories: List<FilterListItem>,
        val filters: List<FilterViewItem>,
    )

    @Inject
    lateinit var filterRepository: FilterRepository
    @Inject
    lateinit var stickerRepository: StickerRepository
    @Inject
    lateinit var filterValueContainer: FilterStrengthManager
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager
    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2

    @Inject
    lateinit var noticeRepository: ProjectNoticeManager

    /**
     * Holds a pair that mergeFavorites reads as an id and a timestamp, so that this entry ranks
     * among recent filters even when it is not a favorite.
     */
    private var selectedRange: Pair<Long, Long>? = null

    private val disposables = CompositeDisposable()

    /**
     * Starts with a value so the combineLatest in observeFilterData can emit at once; pushing Unit
     * forces a full rebuild with the current data.
     */
    val refreshSubject = BehaviorSubject.createDefault(Unit)

    /**
     * Holds the latest built state; mapToState also reads it back to keep isNew flags and reuse
     * existing item objects.
     */
    val resultSubject = BehaviorSubject.create<FilterListState>()

    /**
     * In-memory history, keyed by filter id, filled by recordHistory and written out by
     * persistHistoryOrder.
     */
    private val historyByFilterId: MutableMap<Int, FilterHistory> = mutableMapOf()

    var lastUpdateTime = 0L

    /**
     * timeStamp stays mutable so mergeFavorites can raise it when the same id shows up again;
     * isFavorite is false only for the entry added from selectedRange.
     */
    class FavoriteSticker(
        val stickerId: Long,
        var timeStamp: Long,
        val isFavorite: Boolean,
    )

    /**
     * Fixed first entry of the category strip; it has no filters, and its id is a hash of a
     * constant string, so the id is the same on every build.
     */
    class StoreItem : FilterListItem {
        override val itemType: FilterGroupType = FilterGroupType.STORE
        override val category: SpecialFilterGroupView = SpecialFilterGroupView()
        override val filters: List<FilterRepository.FilterCategoryRef> = emptyList()
        override var isNew: Boolean = false
        override var isExpanded: Boolean = false
        override val position: Int = 0
        override val id: Long = STORE_ITEM_ID.toLong()

        companion object {
            private val STORE_ITEM_ID = HashUtils.hashString("FilterStoreViewItem")
        }
    }

    /**
     * Either sentinel, start of -1 or end of 0, clears the entry, so mergeFavorites adds nothing
     * extra.
     */
    fun setSelectedRange(start: Long, end: Long) {
        selectedRange = if (start == -1L || end == 0L) null else Pair(start, end)
    }

    /**
     * Runs once on injection. It deletes history older than ten days (1000*60*60*24*10 =
     * 864,000,000 ms before now), then starts observing whatever the delete's outcome, since all
     * three callbacks call observeFilterData.
     */
    @Inject
    fun loadRecentFilters() {
        val useLocalFont = DebugSettings.isNeverDebug()

        filterRepository.deleteHistoryBefore(System.currentTimeMillis() - (1_000 * 60 * 60 * 24 * 10L)).toMaybe<Unit>().subscribeBy(
            onError = {
                observeFilterData(useLocalFont)
                it.printStackTrace()
            },
            onComplete = {
                observeFilterData(useLocalFont)
            },
            onSuccess = {
                observeFilterData(useLocalFont)
            },
        )
    }

    fun dismissNotice() {
        noticeRepository.incrementProjectFavoriteBannerSkipCountIfNeeded()
    }

    /**
     * Passes the id and version to the downloader's sticker loader and returns its Maybe
     * unchanged.
     */
    fun downloadStickerFlow(
        id: Long,
        version: Long,
    ): Maybe<Pair<String, Sticker>> {
        return stickerDownloader.stickerLoader.invoke(id, version)
    }

    fun showNotice() {
        noticeRepository.markProjectFavoriteBannerSeen()
    }

    fun onNoticeAction() {
        noticeRepository.markNoticeActionDone()
    }

    fun onNoticeConfirm() {
        noticeRepository.markNoticeConfirmed()
    }

    fun selectFilter(filterId: Long) {
        filterRepository.selectFilter(filterId)
    }

    fun logCategoryClick(categoryId: Long) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.FILTER_CATEGORY,
            AnalyticsParam(categoryId),
        )
    }

    /**
     * These three methods pass the banner and notice checks straight through to noticeRepository.
     */
    fun isNoticeVisible() = noticeRepository.shouldShowProjectFavoriteBanner()

    fun isNoticeRequired() = noticeRepository.isNoticeRequired()

    fun isNoticeEnabled() = noticeRepository.isNoticeEnabled()

    /**
     * Writes nothing when no history was recorded. Entries with id -1 are dropped, and for a
     * repeated id the newer timestamp wins. On equal timestamps the entry seen first stays,
     * because takeIf keeps the old one when the new timestamp is less than or equal to it.
     */
    fun persistHistoryOrder() {
        if (historyByFilterId.values.isNotEmpty()) {
            // Keep only the newest entry per filter id
            val damages =
                mutableMapOf<Long, FilterHistory>().also {
                    for (history in historyByFilterId.values) {
                        if (history.id == -1L) continue
                        it[history.id]?.takeIf { past -> history.timeStamp <= past.timeStamp } ?: run { it[history.id] = history }
                    }
                }
            filterRepository.saveHistory(damages.values.toList())
        }
    }

    /**
     * Unpacks one combined emission: filters with groups, favorites with the refresh tick, and
     * history. The tick, the third part of the inner Triple, is ignored. This method builds both
     * lists and pushes a new FilterListState, so it runs on the IO thread that observeFilterData
     * subscribes on.
     */
    private fun Triple<
        Pair<List<SpecialFilterView>, List<SpecialFilterGroupView>>,
        Triple<List<StoreFavoriteResult<*, *>>, List<FilterItemFavorite>, *>,
        List<FilterHistory>,
    >.mapToState(useLocalFont: Boolean) {
        val (filterData, favoriteData, history) = this

        val (favoriteGroups, favoriteItems) = favoriteData
        val (favoriteFilters, favoriteFilterGroups) = filterData

        val favorites = mergeFavorites(favoriteGroups, favoriteItems, history)
        val currentCategories = resultSubject.getValue()?.categories ?: emptyList()
        val (flatItems, categories) =
            buildFilterLists(
                favorites,
                favoriteFilters,
                favoriteFilterGroups,
                history,
                useLocalFont,
                currentCategories,
            )
        val currentFilters = resultSubject.getValue()?.filters
        val items = buildFilterItems(favorites, flatItems, currentFilters)

        resultSubject.onNext(FilterListState(categories, items))
    }

    /**
     * Merges store favorites, item favorites and the selected entry into one list keyed by id,
     * newest first. Example: a store favorite with id 5 at 100 and history for 5 at 300 gives 5 at
     * 300. A second store favorite with id 5 at 400 then raises it to 400.
     */
    private fun mergeFavorites(
        stickers: List<StoreFavoriteResult<*, *>>,
        filters: List<FilterItemFavorite>,
        history: List<FilterHistory>,
    ): List<FavoriteSticker> {
        val favoritesById = HashMap<Long, FavoriteSticker>()

        for (sticker in stickers) {
            if (favoritesById[sticker.stickerId] == null) {
                val historyTimeStamp = history.find { it.id == sticker.stickerId }?.timeStamp ?: 0L
                favoritesById[sticker.stickerId] =
                    FavoriteSticker(
                        sticker.stickerId,
                        timeStamp = max(sticker.timeStamp, historyTimeStamp),
                        true,
                    )
            } else {
                favoritesById[sticker.stickerId]?.let { it.timeStamp = max(it.timeStamp, sticker.timeStamp) }
            }
        }

        // Item favorites replace any store entry with the same id outright, so their timestamp
        // wins even when it is lower than the store one.
        for (filter in filters) {
            val historyTimeStamp = history.find { it.id == filter.stickerId }?.timeStamp ?: 0L
            favoritesById[filter.stickerId] =
                FavoriteSticker(
                    filter.stickerId,
                    timeStamp = max(filter.timeStamp, historyTimeStamp),
                    true,
                )
        }

        // The selected entry's timestamp is max(history, stamp), and it overwrites an existing
        // favorite's timestamp even when it is lower.
        if (selectedRange != null) {
            val (key, stamp) = selectedRange!!
            val historyTimeStamp = history.find { it.id == key }?.timeStamp ?: 0L
            val timeStamp = max(historyTimeStamp, stamp)
            if (favoritesById[key] == null) {
                favoritesById[key] =
                    FavoriteSticker(
                        key,
                        timeStamp,
                        false,
                    )
            } else {
                favoritesById[key]!!.timeStamp = timeStamp
            }
        }

        return favoritesById.values.sortedWith(FavoriteTimeComparator())
    }

    /**
     * Turns the ordered refs into view items. Refs without a thumbnail are skipped, so viewId is
     * the index after that filtering. Items already present in currentFilters, matched on category
     * and filter id, are updated in place; all others are created new.
     */
    private fun buildFilterItems(
        favorites: List<FavoriteSticker>,
        filters: List<FilterRepository.FilterCategoryRef>,
        currentFilters: List<FilterViewItem>?,
    ): MutableList<FilterViewItem> {
        var lastCategory = -1L

        // blockingGet waits for the sticker info list on the calling thread and gives an empty
        // list when the source completes empty.
        val downloadedIds: List<StickerInfo> = stickerRepository.getAllStickerInfos().blockingGet(emptyList())
        val apiUrl = stickerRepository.apiPrefs.filterCdnPrefix().get()
        val list =
            filters
                .filter { it.filter.thumbnail != null }
                .mapIndexed { index, item ->
                    val current = if (currentFilters == null) null else currentFilters.find {
                        it.categoryId == item.categoryId && it.item.id == item.filter.id
                    }
                    if (current != null) {
                        // lastCategory carries across iterations, so only the first ref after a
                        // change of category id is flagged. Example: category ids 901, 901, 12
                        // give true, false, true.
                        current.isFirstItemInCategory = lastCategory != item.categoryId
                        current.isEnabled =
                            favorites.find { sticker -> sticker.stickerId == current.item.id && sticker.isFavorite } !=
                                null
                        current.isHidden =
                            filterRepository.isHidden(
                                item.filter.id,
                                item.filter.version ?: 0L,
                                downloadedIds,
                            )
                        // A reused item has its selection cleared on every rebuild.
                        current.isSelected = false
                        current.viewId = index.toLong()
                        lastCategory = item.categoryId

                        current
                    } else {
                        FilterViewItem(
                            item = item.filter,
                            remoteThumbnailUrl = item.filter.getThumbnailUrl(apiUrl),
                            isDownloaded =
                                filterRepository.isHidden(
                                    item.filter.id,
                                    item.filter.version ?: 0L,
                                    downloadedIds,
                                ),
                            categoryId = item.categoryId,
                            isFirstItemInCategory = lastCategory != item.categoryId,
                            viewId = index.toLong(),
                            localThumbnailPath = filterRepository.localThumbnailPathFor(item.filter),
                            isPro = filterRepository.isPro(item.filter),
                        ).also {
                            it.isEnabled =
                                favorites.find { sticker -> sticker.stickerId == it.item.id && sticker.isFavorite } !=
                                    null
                            lastCategory = it.categoryId
                        }
                    }
                }

        return list.toMutableList()
    }

    /**
     * Builds the flat ref list and the category strip in one pass. The strip holds the store
     * entry, then the 901 group if it has filters, then each pack that has visible filters.
     * Favorites come first, followed by history ids that are not favorites. Both sets are ranked
     * by timestamp, newest first, before the packs are appended.
     */
    private fun buildFilterLists(
        favorites: List<FavoriteSticker>,
        featuredFilters: List<SpecialFilterView>,
        filterGroups: List<SpecialFilterGroupView>,
        history: List<FilterHistory>,
        useLocalFont: Boolean,
        currentCategories: List<FilterListItem>,
    ): Pair<List<FilterRepository.FilterCategoryRef>, List<FilterListItem>> {
        val flatItems = mutableListOf<FilterRepository.FilterCategoryRef>()
        val categories = mutableListOf<FilterListItem>()

        categories.add(
            0,
            StoreItem(),
        )

        val recentFilters = mutableListOf<Pair<Long, Long>>()
        val displayedFilters = mutableListOf<FilterRepository.FilterCategoryRef>()

        favorites.forEach { favorite ->
            featuredFilters
                .find { it.id == favorite.stickerId }
                ?.takeIf { it.displayType != SpecialFilterView.DisplayType.HIDDEN }
                ?.let {
                    flatItems.add(FilterRepository.FilterCategoryRef(it, 901L))
                    displayedFilters.add(FilterRepository.FilterCategoryRef(it, 901L))
                    recentFilters.add(Pair(favorite.stickerId, favorite.timeStamp))
                }
        }

        // A history id that is already among favorites is skipped, so each id enters the 901 group
        // at most once from these two loops.
        history.forEach { item ->
            val favoriteItem =
                featuredFilters
                    .find { it.id == item.id && favorites.none { sticker -> sticker.stickerId == item.id } }
                    ?.takeIf { it.displayType != SpecialFilterView.DisplayType.HIDDEN }

            favoriteItem?.let {
                flatItems.add(FilterRepository.FilterCategoryRef(it, 901L))
                displayedFilters.add(FilterRepository.FilterCategoryRef(it, 901L))
                recentFilters.add(Pair(item.id, item.timeStamp))
            }
        }

        if (recentFilters.size > 1) {
            recentFilters.sortWith(PairSecondComparator())
        }

        // Maps each id to its rank. Example: (5,300), (7,100), (9,200) sort to 5, 9, 7, giving
        // {5:0, 9:1, 7:2}. If an id appears twice, associate keeps the later rank.
        val sortOrderScoreById = recentFilters.mapIndexed { idx, item -> Pair(item.first, idx) }.associate { it }

        // At this point flatItems holds only 901 refs, so every ref has a rank; the pack refs are
        // added after this sort and keep their group order.
        if (flatItems.size > 1) {
            flatItems.sortWith(ItemOrderComparator(sortOrderScoreById))
        }

        if (displayedFilters.size > 1) {
            displayedFilters.sortWith(GroupOrderComparator(sortOrderScoreById))
        }

        if (displayedFilters.isNotEmpty()) {
            val item =
                SpecialFilterGroupView().apply {
                    id = 901L
                    name = StuckyiApplication.instance.getString(R.string.text_font_favorites_recents)
                }

            // categories already holds the store entry, so categories.isEmpty() gives false and
            // this group starts collapsed, at position 0 of the flat list.
            categories.add(
                CategoryItem(
                    FilterGroupType.MY,
                    item,
                    displayedFilters,
                    categories.isEmpty(),
                    0,
                    false,
                ),
            )
        }

        var start = true
        val packs =
            buildList {
                filterGroups.forEach {
                    // With useLocalFont set, every group is kept; otherwise excluded ids and
                    // TEMPLATE groups are dropped.
                    if (useLocalFont || (
                            !FilterRepository.EXCLUDED_FILTER_GROUP_IDS.contains(
                                it.id,
                            ) && it.type != FilterType.TEMPLATE
                        )
                    ) {
                        add(it)
                    }
                }
            }

        packs.forEach { pack ->
            val ids = mutableListOf<FilterRepository.FilterCategoryRef>()
            pack.filterIds?.forEach { id ->
                val featuredItem =
                    featuredFilters
                        .find { it.id == id.toLong() }
                        ?.takeIf { it.displayType != SpecialFilterView.DisplayType.HIDDEN }

                featuredItem?.let {
                    flatItems.add(FilterRepository.FilterCategoryRef(it, pack.id))
                    ids.add(FilterRepository.FilterCategoryRef(it, pack.id))
                }
            }

            // Packs that have no visible filters get no strip entry. The position is the index of
            // the pack's first ref in flatItems; for example, 3 refs before and 4 added gives 3.
            // Only the first pack that is kept starts expanded and is never marked new. Later
            // packs keep their previous isNew, falling back to the pack's own flag and then to
            // false.
            if (ids.isNotEmpty()) {
                val currentItem = currentCategories.find { pack.id == it.id }
                categories.add(
                    CategoryItem(
                        FilterGroupType.CATEGORY,
                        category = pack,
                        ids,
                        start,
                        flatItems.size - ids.size,
                        if (!start) currentItem?.isNew ?: (pack.isNew ?: false) else false,
                    ),
                )
                start = false
            }
        }

        return Pair(flatItems, categories)
    }

    fun recordHistory(
        id: Int,
        timeStamp: Long,
    ) {
        // A later call with the same id replaces the earlier entry.
        historyByFilterId[id] = FilterHistory(id.toLong(), timeStamp)
    }

    fun clearHistory() {
        historyByFilterId.clear()
    }

    /**
     * BUILT_IN filters download by resourceId; other types, and a null type, use the filter id. A
     * null version becomes 0.
     */
    fun downloadFilterFlow(filter: SpecialFilterView): Maybe<Long> {
        val id = filter.type?.let { if (it == FilterType.BUILT_IN) filter.resourceId else filter.id } ?: filter.id
        return stickerDownloader.downloadSpecialFilter(id, filter.version ?: 0L, { }, null, null)
    }

    /**
     * throttleLast passes on only the newest favorites or refresh value in each 10 ms window, so
     * bursts cause one rebuild. share lets the single subscriber below use one upstream
     * subscription per source. The subscription is kept in disposables until onCleared.
     */
    private fun observeFilterData(useLocalFont: Boolean) {
        val storeFavorites =
            storeFavoriteRepository
                .getStoreFavoriteList2(StoreItemType.FILTER)
        val itemFavorites =
            itemFavoriteRepository
                .observeFilterItemFavorites()

        val flowable =
            Flowables
                .combineLatest(
                    storeFavorites,
                    itemFavorites,
                    refreshSubject.toFlowable(BackpressureStrategy.LATEST),
                ).throttleLast(10, TimeUnit.MILLISECONDS)
                .share()

        val filtersWithGroups =
            Flowables
                .combineLatest(
                    filterRepository.localSource().observeFilters(),
                    filterRepository.localSource().observeFilterGroups(),
                ).share()

        val history =
            filterRepository
                .observeHistory()
                .share()

            Flowables
                .combineLatest(
                    filtersWithGroups,
                    flowable,
                    history,
                ).subscribeOn(Schedulers.io())
                .map {
                    it.mapToState(useLocalFont)
                }.subscribe(
                    { },
                    Throwable::printStackTrace,
                ).addTo(disposables)
    }

    /**
     * On each loaded value, this re-reads the local filters; a read error counts as an empty list.
     * It emits true only when no filters exist and loading has not finished, and repeated values
     * are dropped.
     */
    fun checkEmptyState(): Flowable<Boolean> =
        filterRepository
            .observeLoaded()
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(Schedulers.io())
            .flatMapSingle { loaded ->
                filterRepository
                    .localSource()
                    .getFilters()
                    .onErrorResumeNext { t: Throwable -> emptyListSingle(t) }
                    .map { isEmptyAndNotLoading(loaded, it) }
            }.distinctUntilChanged()

    private fun isEmptyAndNotLoading(
        loaded: Boolean,
        filters: List<Any>,
    ) = filters.isEmpty() && !loaded

    private fun <T> emptyListSingle(it: Throwable): SingleSource<List<T>> = Single.just(emptyList<T>())

    /**
     * Sorts ascending by rank from sortOrderScoreById; compareValues places ids without a rank
     * first.
     */
    class ItemOrderComparator(val orders: Map<Long, Int>) : Comparator<FilterRepository.FilterCategoryRef> {
        override fun compare(
            p0: FilterRepository.FilterCategoryRef,
            p1: FilterRepository.FilterCategoryRef,
        ): Int {
            return compareValues(orders[p0.filter.id], orders[p1.filter.id])
        }
    }

    class GroupOrderComparator(val orders: Map<Long, Int>) : Comparator<FilterRepository.FilterCategoryRef> {
        override fun compare(
            p0: FilterRepository.FilterCategoryRef,
            p1: FilterRepository.FilterCategoryRef,
        ): Int {
            return compareValues(orders[p0.filter.id], orders[p1.filter.id])
        }
    }

    /**
     * Orders by timestamp, newest first, because the arguments are swapped.
     */
    class FavoriteTimeComparator : Comparator<FavoriteSticker> {
        override fun compare(
            p0: FavoriteSticker,
            p1: FavoriteSticker,
        ): Int {
            return compareValues(p1.timeStamp, p0.timeStamp)
        }
    }

    /**
     * Orders pairs by their second value, largest first; buildFilterLists uses it to rank by
     * timestamp.
     */
    class PairSecondComparator : Comparator<Pair<Long, Long>> {
        override fun compare(
            p0: Pair<Long, Long>,
            p1: Pair<Long, Long>,
        ): Int {
            return compareValues(p1.second, p0.second)
        }
    }

    /**
     * Ends the data subscription that observeFilterData started, so no rebuild runs after the view
     * model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /** The playhead (us) of the filter menu, kept when its view is made again. */
    private var timelineUs = 0L

    fun setTimeline(timeUs: Long) {
        timelineUs = timeUs
    }

    fun getTimeline(): Long = timelineUs
}
