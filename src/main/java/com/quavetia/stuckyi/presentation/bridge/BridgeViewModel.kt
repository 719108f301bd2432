/*
 * Builds the bridge clip picker's grouped list and publishes it through bridgePackListSubject: a
 * store group, a recent group that merges history, favourites and clips picked this session, and
 * one group per category. initialize deletes old history and then starts loadBridgePackList, which
 * rebuilds the whole list whenever categories, clips, history, favourites or
 * requestHistoryOrderChange emit. Each rebuild reuses item objects from the previous list, so
 * their flags and timestamps carry over. Selection lives in the packs' selected flags plus
 * pendingIndex and selectedIndex; handleScheme and resetSelection change those flags and republish
 * the same list object. The other methods turn clips into editor VideoItems, start downloads,
 * record history and log analytics, and subscriptions kept here are disposed together in
 * onCleared.
 */
package com.quavetia.stuckyi.presentation.bridge

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import com.quavetia.plugin.media.bridge.BridgeDataInfo
import com.quavetia.plugin.media.codec.common.MediaCodecHelper
import com.quavetia.plugin.media.common.FileCachePaths
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.BridgeBackgroundDownloader
import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.CommonPrefs
import com.quavetia.stuckyi.data.local.model.BridgeHistory
import com.quavetia.stuckyi.data.scheme.HostSchemeRouter
import com.quavetia.stuckyi.data.scheme.CategoryTarget
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.presentation.loader.MediaLoaderMode
import com.quavetia.stuckyi.presentation.loader.LoaderItem
import com.quavetia.stuckyi.presentation.loader.VideoViewItem
import com.quavetia.stuckyi.presentation.toast.ToastDisplay

import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import unnamed.AnalyticsDispatcher
import unnamed.AnalyticsParam
import unnamed.EventTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.subjects.BehaviorSubject
import unnamed.BridgeRepository
import io.reactivex.disposables.CompositeDisposable
import unnamed.DownloadFailedException
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import unnamed.StoreFavoriteManager2
import io.reactivex.Maybe
import unnamed.MediaPlayResult
import unnamed.ProjectNoticeManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import io.reactivex.subjects.Subject
import unnamed.ProgressDisplay
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject

/**
 * State is held per view model instance, so picks, toast flags and selection last as long as the
 * hosting screen's view model.
 */
class BridgeViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var bridgeRepository: BridgeRepository
    @Inject
    lateinit var localRepository: CommonPrefs
    @Inject
    lateinit var apiPrefs: ApiPrefs
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    /**
     * When its selectedIds are not empty, they set the category order and drop every category they
     * do not list (see sortCategoryList).
     */
    @Inject
    lateinit var bridgeCategoryIndiceContainer: BridgeSelectionStore
    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager
    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2
    @Inject
    lateinit var analyticsExecutor: AnalyticsDispatcher
    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var bridgeBackgroundDownloader: BridgeBackgroundDownloader
    @Inject
    lateinit var mediaSettings: FileCachePaths
    @Inject
    lateinit var storeRepository: StoreRepository

    /** Category id and bridge id requested by a scheme */
    var selectedCategory: Pair<Int, Long>? = null

    /**
     * Holds the history-pruning, pack-list, download-result and downloadIfAbsent subscriptions, so
     * clearing the view model stops all of them at once.
     */
    private val disposables = CompositeDisposable()

    // Default는 이벤트 값이 없기 때문에 빈값 넣어야지 이벤트가 발생함
    val bridgePackListSubject: BehaviorSubject<List<BridgePack>> = BehaviorSubject.createDefault(emptyList())

    val selectedBridgeIdSubject: Subject<Long> = PublishSubject.create()

    val itemSubject: Subject<LoaderItem.BridgeEntry> = PublishSubject.create()

    val playResultSubject: Subject<MediaPlayResult> = PublishSubject.create()

    val progressSubject: Subject<Float> = PublishSubject.create()

    val toastSubject: Subject<ToastDisplay> = PublishSubject.create()

    val messageSubject: Subject<String> = PublishSubject.create()

    val refreshSubject = PublishSubject.create<Unit>()

    /** Id of the category to select on the next pack list update, -1 if none */
    val pendingIndex = AtomicInteger(-1)

    /** Index of the default category in the pack list */
    val selectedIndex = AtomicInteger(-1)

    private var pendingItems: MutableList<VideoViewItem> = ArrayList()

    /**
     * Clips picked this session, read by the pack-list combiner on its own thread while
     * addToRecent and removeFromRecent change it, hence the synchronized wrapper and the locked
     * snapshot taken in loadBridgePackList.
     */
    var recentItems: MutableList<LoaderItem.BridgeEntry> = Collections.synchronizedList(ArrayList())
        private set

    /**
     * Ids of background downloads that finished successfully, added in initialize; a LinkedHashSet
     * keeps them in arrival order and ignores repeats.
     */
    var downloadedIds: MutableSet<Long> = LinkedHashSet()
        private set

    /**
     * Starts with a value so the favourite combineLatest can emit before anyone triggers it; every
     * later onNext forces a full rebuild of the pack list, which is how removeFromRecent refreshes
     * the recent group.
     */
    val requestHistoryOrderChange = BehaviorSubject.createDefault(Unit)

    private val _compositionEnd: Subject<Unit> = PublishSubject.create()

    private val _showStoreEvent: Subject<BridgeEvent> = PublishSubject.create()

    /**
     * Exposed as a Flowable with LATEST backpressure, so a slow subscriber only keeps the newest
     * pending event.
     */
    val compositionEnd: Flowable<Unit>
        get() = _compositionEnd.toFlowable(BackpressureStrategy.LATEST)

    val showStoreEvent: Flowable<BridgeEvent>
        get() = _showStoreEvent.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Fetches one clip on the io scheduler with a blocking call; a failed fetch becomes an empty
     * BridgeView instead of an error. The entry gets category id 0 and is delivered on the main
     * thread.
     */
    fun loadItem(itemId: Long): Single<LoaderItem.BridgeEntry> {
        return Single.just(itemId)
            .observeOn(Schedulers.io())
            .map { id ->
                val item = bridgeRepository.getBridgeView(id)
                    .onErrorResumeNext { _: Throwable -> Single.just(BridgeView()) }
                    .blockingGet()
                val url = resolveThumbnailUrl(item)
                val viewItem = BridgeViewItem(item, url)
                LoaderItem.BridgeEntry(viewItem, 0)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the CDN prefix preference on every call, so a changed prefix only reaches items built
     * afterwards; items reused from an earlier list keep their old URL.
     */
    private fun resolveThumbnailUrl(bridge: BridgeView): String {
        val cdnPrefix = apiPrefs.bridgeCdnPrefix().get()
        return bridge.getThumbnailUrl(cdnPrefix)
    }

    /** Builds the store, recent and category groups from the repositories and publishes them */
    private fun loadBridgePackList() {
        // Combines store favourites, item favourites and the order-change trigger. throttleLast(10
        // ms) emits only the last value in each window, so changes that arrive together cause one
        // rebuild instead of several.
        val favoriteFlowable = Flowables.combineLatest(
            storeFavoriteRepository.getStoreFavoriteList2(StoreItemType.BRIDGE),
            itemFavoriteRepository.getBridgeFavorites(),
            requestHistoryOrderChange.toFlowable(BackpressureStrategy.LATEST)
        ).throttleLast(10L, TimeUnit.MILLISECONDS)

        // Waits until categories and clips are non-empty and every source has emitted once; after
        // that, each emission rebuilds the entire list on the emitting thread, including blocking
        // checkDownloaded calls, and delivers the result on the main thread.
        Flowables.combineLatest(
            bridgeRepository.categories.filter { it.isNotEmpty() },
            bridgeRepository.bridgeViews.filter { it.isNotEmpty() },
            bridgeRepository.bridgeHistory,
            favoriteFlowable
        ) { categories, bridges, histories, favorites ->
            val storeFavorites = favorites.component1()
            // favorites is a Triple whose third part is only the refresh trigger and is ignored.
            val itemFavorites = favorites.component2()
            var categoryList = categories
            // An empty selectedIds keeps the repository's category order unchanged.
            val categoryIndex = bridgeCategoryIndiceContainer.selectedIds
            if (categoryIndex.isNotEmpty()) {
                categoryList = sortCategoryList(categoryIndex, categoryList)
            }
            val packList = ArrayList<BridgePack>()
            val recentCategory = BridgeCategory().apply { id = BridgeCategory.recentCategoryId }
            val recentBridgeList = HashMap<Long, BridgeViewItem>()
            // Starts as the empty default list, so on the first build nothing is reused and every
            // item is built fresh.
            val prePackList = bridgePackListSubject.value
            val preRecentItems = prePackList
                ?.firstOrNull { it.category.id == BridgeCategory.recentCategoryId }
                ?.bridgeList

            // History pass: a clip already in the previous recent group is reused as is, otherwise
            // it is built anew. A favourited clip is skipped here because the favourite passes
            // build it; a reused item is reset to non-favourite and the favourite passes set the
            // flag again.
            for (history in histories) {
                val preItem = preRecentItems?.firstOrNull { it.bridge.id == history.mId }
                if (preItem == null) {
                    bridges.firstOrNull { it.id == history.mId }?.let { bridge ->
                        if (storeFavorites.firstOrNull { it.stickerId == bridge.id } == null &&
                            itemFavorites.firstOrNull { it.stickerId == bridge.id } == null
                        ) {
                            // The clip's title comes from the last category in categoryList that
                            // contains its id, or stays empty when no category contains it.
                            val category = categoryList.lastOrNull { category ->
                                category.bridgeIds?.lastOrNull { id -> id == bridge.id } != null
                            }
                            val item = BridgeViewItem(bridge, resolveThumbnailUrl(bridge))
                            // A blocking repository call inside the combiner, so each new recent
                            // item costs a download check on the rebuild thread.
                            item.isDownloaded = bridgeRepository.checkDownloaded(bridge.id, bridge.version).blockingGet()
                            item.categoryTitle = category?.title ?: ""
                            item.timestamp = history.timeStamp
                            item.isFavorite = false
                            recentBridgeList[item.bridge.id] = item
                        }
                    }
                } else {
                    preItem.isFavorite = false
                    preItem.timestamp = history.timeStamp
                    recentBridgeList[preItem.bridge.id] = preItem
                }
            }

            // Store-favourite pass. A clip already taken from history is only marked favourite and
            // keeps the later of the two times; otherwise the previous item is reused or a new one
            // is built. Favourites whose clip is not in the clip list are dropped.
            for (favorite in storeFavorites) {
                if (recentBridgeList[favorite.stickerId] == null) {
                    val preItem = preRecentItems?.firstOrNull { it.bridge.id == favorite.stickerId }
                    if (preItem != null) {
                        val history = histories.firstOrNull { it.mId == preItem.bridge.id }
                        preItem.isFavorite = true
                        // Worked example: favourited at 500 with a history entry at 800 gives
                        // timestamp 800; with no history entry it gives 500.
                        preItem.timestamp = favorite.timeStamp.coerceAtLeast(history?.timeStamp ?: 0L)
                        recentBridgeList[preItem.bridge.id] = preItem
                        continue
                    }
                    val bridge = bridges.firstOrNull { it.id == favorite.stickerId }
                    if (bridge != null) {
                        val category = categoryList.lastOrNull { category ->
                            category.bridgeIds?.lastOrNull { id -> id == bridge.id } != null
                        }
                        val item = BridgeViewItem(bridge, resolveThumbnailUrl(bridge))
                        val history = histories.firstOrNull { it.mId == bridge.id }
                        item.isDownloaded = bridgeRepository.checkDownloaded(bridge.id, bridge.version).blockingGet()
                        item.isFavorite = true
                        item.categoryTitle = category?.title ?: ""
                        item.timestamp = favorite.timeStamp.coerceAtLeast(history?.timeStamp ?: 0L)
                        recentBridgeList[item.bridge.id] = item
                    }
                } else {
                    // Keeps the later of the favourite time and the time already set, e.g. 900 and
                    // 700 give 900.
                    recentBridgeList[favorite.stickerId]!!.isFavorite = true
                    recentBridgeList[favorite.stickerId]!!.timestamp =
                        Math.max(favorite.timeStamp, recentBridgeList[favorite.stickerId]!!.timestamp)
                }
            }

            // Same handling for item favourites; a clip that is favourited in both lists ends up
            // with the latest of all its times.
            for (favorite in itemFavorites) {
                if (recentBridgeList[favorite.stickerId] == null) {
                    val preItem = preRecentItems?.firstOrNull { it.bridge.id == favorite.stickerId }
                    if (preItem != null) {
                        val history = histories.firstOrNull { it.mId == preItem.bridge.id }
                        preItem.isFavorite = true
                        preItem.timestamp = favorite.timeStamp.coerceAtLeast(history?.timeStamp ?: 0L)
                        recentBridgeList[preItem.bridge.id] = preItem
                        continue
                    }
                    val bridge = bridges.firstOrNull { it.id == favorite.stickerId }
                    if (bridge != null) {
                        val category = categoryList.lastOrNull { category ->
                            category.bridgeIds?.lastOrNull { id -> id == bridge.id } != null
                        }
                        val item = BridgeViewItem(bridge, resolveThumbnailUrl(bridge))
                        val history = histories.firstOrNull { it.mId == bridge.id }
                        item.isDownloaded = bridgeRepository.checkDownloaded(bridge.id, bridge.version).blockingGet()
                        item.isFavorite = true
                        item.categoryTitle = category?.title ?: ""
                        item.timestamp = favorite.timeStamp.coerceAtLeast(history?.timeStamp ?: 0L)
                        recentBridgeList[item.bridge.id] = item
                    }
                } else {
                    recentBridgeList[favorite.stickerId]!!.isFavorite = true
                    recentBridgeList[favorite.stickerId]!!.timestamp =
                        Math.max(favorite.timeStamp, recentBridgeList[favorite.stickerId]!!.timestamp)
                }
            }

            // Session pass over a snapshot taken under the list's lock. A pick not in the map is
            // kept only if the previous recent group had it, and then as a non-favourite with the
            // pick's timestamp; picks of clips absent from both are dropped.
            for (entry in synchronized(recentItems) { recentItems.toList() }) {
                val itemId = entry.itemId
                val timestamp = entry.item.timestamp
                if (recentBridgeList[itemId] == null) {
                    val preItem = preRecentItems?.firstOrNull { it.bridge.id == itemId }
                    if (preItem != null) {
                        preItem.isFavorite = false
                        preItem.timestamp = timestamp
                        recentBridgeList[preItem.bridge.id] = preItem
                    }
                    continue
                }
                // Overwrites instead of taking the maximum, so a pick's timestamp wins over the
                // history and favourite times, and later picks of the same clip win over earlier
                // ones.
                recentBridgeList[itemId]?.timestamp = timestamp
            }

            // The store group always comes first and has no clips, and the recent group always
            // comes second, even when it is empty; category groups follow from index 2.
            val storeCategory = BridgeCategory().apply { id = BridgeCategory.storeCategoryId }
            packList.add(BridgePack(storeCategory, emptyList()))
            // Most recent first
            packList.add(
                BridgePack(recentCategory, recentBridgeList.values.sortedWith(RecentBridgeComparator()).reversed())
            )

            // The default is the first category flagged defaultCategory in the possibly reordered
            // list.
            var defaultCategoryId: Int? = null
            for (category in categoryList) {
                if (defaultCategoryId == null && category.defaultCategory) {
                    defaultCategoryId = category.id
                }
                // Items keep the category's bridgeIds order. An item from this category's previous
                // group is reused with its favourite flag recomputed, ids without a matching clip
                // are skipped, and categories left with no items are not added, so pack indices
                // need not match categoryList positions.
                val items = ArrayList<BridgeViewItem>()
                val prePack = prePackList.firstOrNull { it.category.id == category.id }
                category.bridgeIds?.forEach { bridgeId ->
                    val preItem = prePack?.bridgeList?.firstOrNull { it.bridge.id == bridgeId }
                    if (preItem != null) {
                        preItem.isFavorite = storeFavorites.firstOrNull { it.stickerId == bridgeId } != null ||
                            itemFavorites.firstOrNull { it.stickerId == bridgeId } != null
                        items.add(preItem)
                    } else {
                        val bridge = bridges.firstOrNull { it.id == bridgeId }
                        if (bridge != null) {
                            val item = BridgeViewItem(bridge, resolveThumbnailUrl(bridge))
                            item.isFavorite = storeFavorites.firstOrNull { it.stickerId == bridge.id } != null ||
                                itemFavorites.firstOrNull { it.stickerId == bridge.id } != null
                            item.isDownloaded = bridgeRepository.checkDownloaded(bridge.id, bridge.version).blockingGet()
                            item.categoryTitle = category.title ?: ""
                            items.add(item)
                        }
                    }
                }
                if (items.isNotEmpty()) {
                    packList.add(BridgePack(category, items))
                }
            }

            // Records where the default group sits in this list; it is -1 when no category is
            // default or the default group was left out for being empty.
            selectedIndex.set(packList.indexOfFirst { it.category.id == defaultCategoryId })
            // pendingIndex holds a category id set by handleScheme, not a position. If that id is
            // not in the list, selectIndex is -1 and the first pack, the store group, is selected;
            // e.g. pending id 7 with no group 7 selects the store group.
            val selectIndex = if (pendingIndex.get() != -1) {
                packList.indexOfFirst { it.category.id == pendingIndex.get() }
            } else {
                packList.indexOfFirst { it.category.id == defaultCategoryId }
            }
            if (selectIndex != -1) {
                packList[selectIndex].selected = true
            } else {
                packList.firstOrNull()?.selected = true
            }
            packList
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(bridgePackListSubject::onNext).addTo(disposables)
    }

    /**
     * Stamps the history entry with the current time in milliseconds, which the recent group later
     * sorts by.
     */
    private fun insertHistory(bridgeId: Long) {
        bridgeRepository.saveHistory(BridgeHistory(bridgeId, System.currentTimeMillis()))
    }

    /** Returns the categories in the order of [categoryIndex], skipping unknown ids */
    fun sortCategoryList(categoryIndex: List<Int>, categoryList: List<BridgeCategory>): List<BridgeCategory> {
        val list = ArrayList<BridgeCategory>()
        // Worked example: ids [3, 1] with categories 1, 2 and 3 give [3, 1], dropping category 2;
        // a repeated id yields the same category twice.
        for (index in categoryIndex) {
            val category = categoryList.firstOrNull { it.id == index }
            if (category != null) {
                list.add(category)
            }
        }
        return list
    }

    /** A request to scroll the bridge lists back to the top (the chooser's category tab tapped again). */
    val scrollToTop: Subject<Unit> = PublishSubject.create()

    /** A bridge picked while its page could not take it (app in the background, page hidden): the chooser selects it later. */
    val pendingBridgeId: Subject<Long> = PublishSubject.create()

    /**
     * These flags belong to this instance, so each toast shows at most once while the view model
     * lives.
     */
    private var favoriteOnToastShown = false
    private var favoriteOffToastShown = false

    /** A tap on a bridge clip that is not downloaded yet: logged as a download from its category. */
    fun onBridgeClick(bridgeId: Long, categoryId: Int) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.STOCK_DOWNLOAD,
            AnalyticsParam(itemId = bridgeId, categoryId = categoryId)
        )
    }

    /** A clip selected without waiting for its file: it goes to the recent list and downloads aside. */
    fun onBridgeSelected(bridge: BridgeView) {
        // Records the pick in history first, then asks the background downloader for the file
        // unless it reports the clip as available.
        addHistory(bridge.id)
        enqueueDownloadIfNeeded(bridge)
    }

    /** The picked clip replaces one clip (single choice): it joins the recent list. */
    fun onSingleChoice(item: LoaderItem.BridgeEntry) {
        addToRecent(item)
    }

    /** The picked clip joins the picker's selection: it joins the recent list. */
    fun onMultiChoice(item: LoaderItem.BridgeEntry) {
        addToRecent(item)
    }

    /** The favourite toasts are shown once per picker session. */
    fun canShowFavoriteOnToast(): Boolean = !favoriteOnToastShown

    fun onFavoriteOnToastShown() {
        favoriteOnToastShown = true
    }

    fun canShowFavoriteOffToast(): Boolean = !favoriteOffToastShown

    fun onFavoriteOffToastShown() {
        favoriteOffToastShown = true
    }

    /**
     * Disposes only this view model's subscriptions; the background downloader is released
     * separately through cancelBackgroundDownload.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun cancelBackgroundDownload() {
        bridgeBackgroundDownloader.dispose()
    }

    /**
     * A null id records nothing.
     */
    fun addHistory(bridgeId: Long?) {
        if (bridgeId != null) {
            insertHistory(bridgeId)
        }
    }

    /**
     * A PublishSubject does not replay, so only subscribers present at the call receive the event.
     */
    fun notifyCompositionEnd() {
        _compositionEnd.onNext(Unit)
    }

    /**
     * Delegates to the background downloader, which reports progress through onProgress as a
     * fraction.
     */
    fun downloadBridges(
        ids: List<Long>,
        onProgress: (Float) -> Unit
    ): Maybe<List<BridgeBackgroundDownloader.DownloadResult>> {
        return bridgeBackgroundDownloader.downloadAll(ids, onProgress)
    }

    /**
     * Each call deletes histories older than 10 days and only then starts a pack-list
     * subscription, so calling it twice starts a second rebuild pipeline.
     */
    fun initialize() {
        // Histories older than 10 days are removed
        val time = System.currentTimeMillis() - 864000000L
        // The pack list load starts once, after the deletion or its failure, so a failed deletion
        // still shows the list.
        bridgeRepository.deleteHistoriesBefore(time).subscribeBy(
            onError = {
                loadBridgePackList()
                it.printStackTrace()
            },
            onNext = {
                loadBridgePackList()
            }
        ).addTo(disposables)
        // Collects the ids of successful downloads; runCatching swallows any exception from the
        // add so one bad result does not end the stream.
        bridgeBackgroundDownloader.getDownloadResults()
            .subscribe({ list ->
                runCatching {
                    downloadedIds.addAll(list.filter { it.isSuccess }.map { it.id })
                }
            }, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Returns false only when the scheme targets another host; for the bridge host it returns true
     * even when the list is empty or nothing matches. A category id takes precedence over a bridge
     * id, and a bridge id resolves to the first category group that contains the clip.
     */
    fun handleScheme(action: CategoryTarget): Boolean {
        val host = action.hostId
        if (host == null || host != HostSchemeRouter.BRIDGE.id) {
            return false
        }
        // Store and recent groups are excluded, so indices below refer to this filtered list, and
        // the full list is what gets published.
        val fullPackList = bridgePackListSubject.value
        val packList = fullPackList.filter {
            it.category.id != BridgeCategory.storeCategoryId && it.category.id != BridgeCategory.recentCategoryId
        }
        if (packList.isEmpty()) {
            return true
        }
        val targetIndex = if (action.categoryId != null) {
            // The category id is compared as a Long, e.g. category 5 matches action.categoryId 5L.
            packList.indexOfFirst { it.category.id.toLong() == action.categoryId }
        } else if (action.bridgeId != null) {
            packList.indexOfFirst { group ->
                group.bridgeList.firstOrNull { it.bridge.id == action.bridgeId } != null
            }
        } else {
            -1
        }
        if (targetIndex != -1) {
            val currentIndex = packList.indexOfFirst { it.selected }
            // When the target is already selected, the list is not republished and pendingIndex
            // stays as it was.
            if (currentIndex != targetIndex) {
                fullPackList.forEach { it.selected = false }
                packList[targetIndex].selected = true
                packList[targetIndex].category.isNew = false
                // Storing the category id makes the next rebuild in loadBridgePackList keep this
                // group selected instead of falling back to the default.
                pendingIndex.set(packList[targetIndex].category.id)
                bridgePackListSubject.onNext(fullPackList)
            }
            if (action.bridgeId != null) {
                // Set even when the selection did not change, so the chooser can scroll to the
                // clip inside that category.
                selectedCategory = packList[targetIndex].category.id to action.bridgeId!!
            }
            return true
        }
        return true
    }

    /**
     * Stock info is attached only when the clip has a version. A video clip gets its size read
     * from the file and its duration from videoDuration, or 0 when that is missing; anything else
     * becomes an image item with size from the image and the fixed 60000 in the duration slot. The
     * id is the path's hash code, so the same path always yields the same id.
     */
    fun toVideoItem(bridgeViewItem: BridgeViewItem): VideoItem {
        val bridgeDataInfo = if (bridgeViewItem.bridge.version != null) {
            BridgeDataInfo(bridgeViewItem.bridge.id, bridgeViewItem.bridge.version!!)
        } else {
            null
        }
        val type = MediaItemType.VIDEO
        if (bridgeViewItem.bridge.getMimeType() == type) {
            val videoFile = File(bridgeViewItem.bridge.getVideoPath())
            val size: SizeCompat = MediaCodecHelper.readVideoSize(FileUri.getOrCreate(videoFile.path).uri, true)
            return VideoItem(
                videoFile.path,
                bridgeViewItem.bridge.videoDuration?.toLong() ?: 0L,
                size.width,
                size.height,
                videoFile.path.hashCode().toLong(),
                type,
                stockInfo = bridgeDataInfo
            )
        }
        val videoFile = File(bridgeViewItem.bridge.getVideoPath())
        val context: Context = PluginConfig.appContext
        val size: SizeCompat = MediaCodecHelper.getImageSize(context, FileUri.getOrCreate(videoFile.path).uri)
        return VideoItem(
            videoFile.path,
            60000L,
            size.width,
            size.height,
            videoFile.path.hashCode().toLong(),
            MediaItemType.IMAGE,
            stockInfo = bridgeDataInfo
        )
    }

    /**
     * Fire-and-forget: the subscription is not kept, so it is not disposed with the view model.
     */
    fun clearHistories() {
        bridgeRepository.deleteAllHistories().subscribe()
    }

    /**
     * Removes only the first session pick with that id. If the clip is shown in the recent group,
     * the trigger forces a rebuild so the group is recomputed without the pick's timestamp
     * override.
     */
    fun removeFromRecent(item: LoaderItem.BridgeEntry) {
        val index = recentItems.indexOfFirst { it.itemId == item.itemId }
        if (index != -1) {
            recentItems.removeAt(index)
        }
        val packList = bridgePackListSubject.value ?: return
        val recentGroup = packList.firstOrNull { it.category.id == BridgeCategory.recentCategoryId } ?: return
        if (recentGroup.bridgeList.firstOrNull { it.bridge.id == item.itemId } != null) {
            requestHistoryOrderChange.onNext(Unit)
        }
    }

    /**
     * Restores the default category using the position recorded at the last rebuild; when that is
     * -1, no group is selected. Clearing pendingIndex makes later rebuilds use the default as
     * well, and the session picks are dropped.
     */
    fun resetSelection() {
        val packList = bridgePackListSubject.value
        if (packList != null) {
            packList.forEach { it.selected = false }
            if (selectedIndex.get() != -1) {
                packList[selectedIndex.get()].selected = true
            }
            pendingIndex.set(-1)
            bridgePackListSubject.onNext(packList)
        }
        pendingItems.clear()
        recentItems.clear()
    }

    /**
     * Requires a version and a video; a missing one throws inside the flatMap and so reaches
     * subscribers as an error. A downloaded id of -1 means failure and becomes
     * DownloadFailedException; any other result is passed through as (id, flag).
     */
    fun downloadSticker(bridge: BridgeView): Single<Pair<Long, Boolean>> {
        return Single.just(bridge)
            .observeOn(Schedulers.io())
            .flatMap {
                stickerDownloader
                    .downloadBridge(bridge.id, bridge.version!!, bridge.video!!, null, null, null).toSingle()
                    .flatMap { pair ->
                        if (pair.first == -1L) {
                            Single.error<Pair<Long, Boolean>>(DownloadFailedException())
                        } else {
                            Single.just(pair.first to pair.second)
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
    }

    fun hideNotice() {
        noticeRepository.hideNotice()
    }

    fun hideGuide() {
        noticeRepository.hideGuide()
    }

    /**
     * Repeated picks are appended again. Copying the recent group's current timestamp onto the
     * pick means the override at the next rebuild leaves the clip where it already is; a clip not
     * yet in the group keeps the pick's own timestamp. Nothing here triggers a rebuild.
     */
    fun addToRecent(item: LoaderItem.BridgeEntry) {
        recentItems.add(item)
        val packList = bridgePackListSubject.value ?: return
        val recentGroup = packList.firstOrNull { it.category.id == BridgeCategory.recentCategoryId } ?: return
        val recentItem = recentGroup.bridgeList.firstOrNull { it.bridge.id == item.itemId }
        if (recentItem != null) {
            item.item.timestamp = recentItem.timestamp
        }
    }

    fun enqueueDownload(bridge: BridgeView) {
        bridgeBackgroundDownloader.enqueue(bridge)
    }

    fun logCategoryClick(categoryId: Int) {
        analyticsExecutor.logEvent(EventTracker.EventType.STOCK_CATEGORY_CLICK, AnalyticsParam(itemId = categoryId))
    }

    /**
     * Skips the enqueue when the downloader reports the clip as available.
     */
    fun enqueueDownloadIfNeeded(bridge: BridgeView) {
        if (bridgeBackgroundDownloader.isAvailable(bridge.id)) {
            return
        }
        bridgeBackgroundDownloader.enqueue(bridge)
    }

    fun logDownload(bridgeId: Long, position: Int) {
        analyticsExecutor.logEvent(
            EventTracker.EventType.STOCK_DOWNLOAD,
            AnalyticsParam(itemId = bridgeId, position = position)
        )
    }

    /**
     * Searches the groups in list order, so a clip that is also in the recent group is returned
     * with the recent category's id rather than its own category's.
     */
    fun findItem(bridgeId: Long): LoaderItem.BridgeEntry? {
        val packList = bridgePackListSubject.value ?: return null
        for (group in packList) {
            val item = group.bridgeList.firstOrNull { it.bridge.id == bridgeId }
            if (item != null) {
                return LoaderItem.BridgeEntry(item, group.category.id)
            }
        }
        return null
    }

    fun logTap() {
        analyticsExecutor.logEvent(EventTracker.EventType.STOCK_TAP)
    }

    /**
     * The layer is logged as "pip" or "base" together with the clip's position.
     */
    fun logUse(bridgeId: Long, position: Int, isPip: Boolean) {
        val layer = if (isPip) "pip" else "base"
        analyticsExecutor.logEvent(
            EventTracker.EventType.STOCK_USE,
            AnalyticsParam(itemId = bridgeId, type = layer, position = position)
        )
    }

    /**
     * Takes the position from the entry's view item.
     */
    fun logUse(item: LoaderItem.BridgeEntry, isPip: Boolean) {
        logUse(item.itemId, item.item.position, isPip)
    }

    fun isNoticeVisible(): Boolean = noticeRepository.isNoticeVisible()

    fun isGuideVisible(): Boolean = noticeRepository.isGuideVisible()

    /**
     * The bridge-active mode takes precedence over the template mode; in every other mode the
     * subscriber gets a LazyEvent whose block opens the editor on the STOCK menu, in replace mode
     * when the loader mode asks for it, only when the subscriber runs it.
     */
    fun openEditor(trim: Trim<*>?, mode: MediaLoaderMode) {
        if (mode.isBridgeActive) {
            _showStoreEvent.onNext(BridgeEvent.OpenStoreEvent)
        } else if (mode.isTemplate) {
            _showStoreEvent.onNext(BridgeEvent.DismissEvent)
        } else {
            _showStoreEvent.onNext(BridgeEvent.LazyEvent {
                storeRepository.editorLauncher.openEditor(
                    trim,
                    EditorMenuType.STOCK,
                    isReplace = mode.isReplaceModeActive
                )
            })
        }
    }

    /**
     * Starts the download of a picked stock clip unless its file is there already; nothing waits
     * for it, and a failure is only logged.
     */
    fun downloadIfAbsent(bridge: BridgeView) {
        // Returns early when the version or video is missing, which also keeps downloadSticker's
        // non-null assertions from failing, or when the file already exists at its path.
        if (bridge.version == null || bridge.video == null || File(bridge.getVideoPath()).exists()) {
            return
        }
        // The subscription is added to disposables, so it stops with the view model; errorDownload
        // is told only if the clip is still somewhere in the pack list.
        downloadSticker(bridge)
            // The picker hears of the failure (it shows the selection error) through errorDownload.
            .doOnError { findItem(bridge.id)?.let { item -> errorDownload.onNext(item) } }
            .subscribe({}, Throwable::printStackTrace)
            .addTo(disposables)
    }

    /**
     * Events for showStoreEvent subscribers: open the store, dismiss, or run deferred
     * editor-opening work.
     */
    sealed class BridgeEvent {
        class LazyEvent(val lazyBlock: () -> Unit) : BridgeEvent()

        object OpenStoreEvent : BridgeEvent()

        object DismissEvent : BridgeEvent()
    }

    /** The progress dialog of a clip being prepared (reversed) for the bridge picker; the picker shows it through the editor. */
    val showProgress: Subject<ProgressDisplay> = PublishSubject.create()

    /** The stock clips whose download failed (downloadIfAbsent's error path); the picker shows an error. */
    val errorDownload: Subject<LoaderItem.BridgeEntry> = PublishSubject.create()
}
