/*
 * Backs a store detail screen that pages through several store packages. It loads an ordered
 * package list, publishes it with a selected position through Rx subjects, and turns one package
 * into detail rows with per-row spacing. initialize picks one of three loading paths, and each
 * path ends in submitPackages. submitPackages may reorder the list by the recommendations of the
 * last id in packageIds before it emits packageItems and selectedIndex. Item views and the sound,
 * video, image and filter downloads come back as Rx streams, and several of them block on
 * repository calls. Subscriptions this class starts itself live in one CompositeDisposable, which
 * onCleared clears.
 */
package com.quavetia.stuckyi.presentation.store.detail

import android.app.Application
import io.reactivex.schedulers.Schedulers
import android.opengl.EGLContext
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.RequestManager
import com.google.common.collect.Lists
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.downloader.ContentDownloader
import com.quavetia.stuckyi.common.downloader.FileDownloader
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.CommonSoundInfo
import com.quavetia.stuckyi.data.api.model.FilterType
import com.quavetia.stuckyi.data.api.model.SfxView
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.store.LocalStoreGroupOverview
import com.quavetia.stuckyi.data.api.model.store.StoreGroupView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.getThumbnailUrl
import com.quavetia.stuckyi.data.api.model.store.getThumbnailUrl
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.model.SfxInfo
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import com.fendezo.vitacn.R
import java.io.File
import kotlin.Pair
import kotlin.Triple
import kotlin.Unit
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AudioRepository
import io.reactivex.subjects.BehaviorSubject
import unnamed.ColorConstants
import io.reactivex.disposables.CompositeDisposable
import unnamed.FilterRepository
import io.reactivex.Flowable
import unnamed.ListItem
import io.reactivex.Observable
import unnamed.ProjectNoticeManager
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.Single
import io.reactivex.SingleSource
import unnamed.StickerRepository
import unnamed.StoragePaths
import unnamed.StoreFavoriteManager
import unnamed.StoreRepository
import unnamed.UserAgentBuilder
import unnamed.TrimPreviewManager
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class StoreDetailViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    /**
     * Either null or the recommendation id given to initialize. In the tracking strings only the
     * exact value -1 produces recommend(0).
     */
    private var recommendId: Long? = null
    private var isPreviewOnly: Boolean = false
    private var isFromDeepLink: Boolean = false
    /**
     * The JvmName on this and the other annotated properties renames the generated getter. Without
     * it, the getter would have the same JVM signature as the explicit functions near the end of
     * the class, such as isRefreshing() or getReloadSubject(), and the class would not compile.
     */
    @get:JvmName("isRefreshingProperty") var isRefreshing: Boolean = false
    /**
     * Only requestRefresh(true) emits here. As a PublishSubject it replays nothing, so a
     * subscriber added after an emission misses it.
     */
    @get:JvmName("reloadSubjectProperty") val reloadSubject = PublishSubject.create<Unit>()
    /**
     * Nothing in this class emits on this subject; it is only handed out by getEmptyStateSubject.
     */
    private val emptyStateSubject = PublishSubject.create<Unit>()
    @get:JvmName("favoriteNewBadgeProperty") val favoriteNewBadge = MutableLiveData<Boolean>()
    /**
     * As a BehaviorSubject it replays the latest list to each new subscriber. submitPackages feeds
     * it from io threads, so observers that touch views must switch to the main thread themselves.
     */
    @get:JvmName("packageItemsProperty") val packageItems: Subject<List<StoreViewItem.Package>> = BehaviorSubject.create()
    /**
     * Holds the position of the target package in the emitted list. It is -1 when the target is
     * absent or after resetPackages.
     */
    @get:JvmName("selectedIndexProperty") val selectedIndex: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * This subject, progressState and toastEvent are only created here and exposed through
     * getters; no code in this class pushes values into them.
     */
    private val glContext: Subject<EGLContext> = BehaviorSubject.create()
    private val progressState: Subject<TrimPreviewManager.FramePair> = BehaviorSubject.create()
    private val toastEvent: Subject<ToastDisplay> = PublishSubject.create()
    /**
     * Starts at -1 and is overwritten with groupId by initialize only while packageIds is empty.
     */
    private var lastPackageId: Long = -1L
    private var doneCallback: DoneCallback? = null
    /**
     * Replays the latest (Long, Boolean) pair to new subscribers; it is only exposed through
     * getSoundSelection.
     */
    @get:JvmName("soundSelectionProperty") val soundSelection: Subject<Pair<Long, Boolean>> = BehaviorSubject.create()
    /**
     * Holds the initialize loads and the favorite badge subscription until onCleared.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * At -1 the tracking strings write groupID(0), and initialize loads packages by type instead
     * of from a single group.
     */
    private var groupId: Long = -1L
    /**
     * Replaced by the from argument of initialize and written into both tracking strings.
     */
    @get:JvmName("fromScreenProperty") var fromScreen: String = "main"
    @get:JvmName("isFromFavoritesProperty") var isFromFavorites: Boolean = false
    /**
     * Holds the packageId argument of initialize, not its initialItemId argument.
     */
    private var initialItemId: Long = -1L

    /**
     * Each lateinit field throws UninitializedPropertyAccessException if read before injection has
     * run.
     */
    @Inject
    lateinit var storeRepository: StoreRepository
    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager
    @Inject
    lateinit var stickerRepository: StickerRepository
    @Inject
    lateinit var audioRepository: AudioRepository
    @Inject
    lateinit var filterRepository: FilterRepository
    @Inject
    lateinit var noticeRepository: ProjectNoticeManager
    @Inject
    lateinit var stickerDownloader: ContentDownloader
    @Inject
    lateinit var zipDownloader: FileDownloader
    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder
    @Inject
    lateinit var apiPrefs: ApiPrefs
    /**
     * No code in this class adds ids. When other code has filled it, submitPackages reorders by
     * the recommendations of the package whose id is last in the list.
     */
    @get:JvmName("packageIdsProperty") var packageIds: MutableList<Long> = mutableListOf()
    /**
     * A PublishSubject with no emitter in this class.
     */
    val swipeTooltipClosed = PublishSubject.create<Unit>()
    /** The fourth initialize argument: the activity passes there whether it came from a project. */
    val isFromProject: Boolean get() = isFromFavorites

    /** 패키지 수집 (여러 패키지 전환) */
    fun initialize(
        groupId: Long, initialItemId: Long, storeItemType: StoreItemType,
        hasFavorites: Boolean, favKey: EditFavoriteCategoryType?,
        from: String, packageId: Long,
        recommendId: Long?, callback: DoneCallback?,
        isPreviewOnly: Boolean, isFromDeepLink: Boolean, isRefreshing: Boolean
    ) {
        // Every argument is stored before any loading starts, so getters and tracking strings
        // already reflect this call while the asynchronous loads are still running; storeItemType
        // and favKey are not kept.
        this.fromScreen = from
        this.groupId = groupId
        this.isFromFavorites = hasFavorites
        // Selection below uses the initialItemId argument, while this field and getInitialItemId
        // keep packageId.
        this.initialItemId = packageId
        this.recommendId = recommendId
        this.doneCallback = callback
        this.isPreviewOnly = isPreviewOnly
        this.isFromDeepLink = isFromDeepLink
        this.isRefreshing = isRefreshing

        // For example, with an empty packageIds and groupId 12, getLastPackageId returns 12 after
        // this call.
        if (packageIds.isEmpty()) lastPackageId = this.groupId

        // The order of these branches sets precedence: a non-null favKey wins even when
        // hasFavorites is true or groupId is -1.
        if (favKey != null) {
            // Favorites path: the combined favorite views for the key are resolved against
            // storeRepository.
            val upstream = storeFavoriteRepository.getCombinedFavoriteViews(favKey, storeRepository)
            // take(1) uses only the first emitted list, so later favorite changes do not refresh
            // the pager. Errors are only printed and nothing is emitted.
            upstream.subscribeOn(Schedulers.io())
                .take(1)
                .subscribe(
                    { packages -> onPackagesLoaded(packages, initialItemId) },
                    Throwable::printStackTrace
                )
                .addTo(disposables)
        } else if (hasFavorites || groupId == -1L) {
            // 전체 그룹 순서 기준으로 패키지 정렬
            val zipped = Single.zip(
                storeRepository.getPackageByType(storeItemType, null),
                storeRepository.getOverview().firstOrError(),
                ::zipToGroups
            )
            // subscribeOn is not set, so both singles are subscribed on the calling thread;
            // observeOn only moves applyGroupOrder onto io. If either source fails, zip fails, the
            // error is printed, and nothing is emitted.
            zipped.observeOn(Schedulers.io())
                .subscribe({ (pkgs, groups) -> applyGroupOrder(pkgs, groups, initialItemId) }, Throwable::printStackTrace)
                .addTo(disposables)
        } else {
            // Group path: waits for the first non-empty list of store views, since the filter
            // drops empty ones, then uses only that one list.
            val disposable = storeRepository.storeViews()
                .filter { it.isNotEmpty() }
                .take(1)
                .observeOn(Schedulers.io())
                .subscribe({ views ->
                    filterGroupPackages(groupId, views, initialItemId)
                }, Throwable::printStackTrace)
            // Added to disposables so onCleared stops the wait if no non-empty list arrives first.
            disposable.addTo(disposables)
        }
    }

    /**
     * Pairs the packages with only the groups of the overview; the rest of the overview is
     * dropped.
     */
    private fun zipToGroups(packages: List<StoreViewItem.Package>, groopOverView: LocalStoreGroupOverview) =
        packages to groopOverView.groups

    /**
     * Emits the packages of the group whose id matches. If no group matches, nothing is emitted,
     * and packageItems and selectedIndex keep their previous values.
     */
    private fun filterGroupPackages(
        groupId: Long,
        groups: List<StoreViewItem.Group>,
        initialItemId: Long
    ) {
        groups.firstOrNull { it.id == groupId }?.let {
            // Only packages with neither a scheme nor a link are kept for paging.
            val packages = it.packages.filter { pkg ->
                pkg.view.scheme == null && pkg.view.link == null
            }
            submitPackages(packages, initialItemId)
        }
    }

    private fun applyGroupOrder(
        packages: List<StoreViewItem.Package>,
        allGroupsContainingPackage: List<StoreGroupView>,
        initialItemId: Long
    ) {
        // Flattens every group's package ids in group order and keeps first occurrences. For
        // example, groups [5,3] and [3,9] give order 5, 3, 9, which map to indexes 0, 1, 2.
        val packageIds = allGroupsContainingPackage.flatMap { it.packIds }.distinct()
        val indexMap = packageIds.withIndex().associate { it.value to it.index }
        // Packages whose id appears in no group are dropped, and the rest follow group order. With
        // the map above, package ids 9, 5, 7 become 5, 9, because 7 has no index.
        val packageMap = packages
            .filter { it.id in indexMap }
            .sortedBy { pkg -> indexMap[pkg.id] }
        submitPackages(packageMap, initialItemId)
    }

    fun addToFavorite(storeItem: StoreViewItem.Package) {
        // Stores the package id together with its item ids, type and category id, so the favorite
        // keeps the package contents.
        storeFavoriteRepository.addFavorite(storeItem.id, storeItem.getItemIdList(), storeItem.type, storeItem.view.categoryId)
    }

    fun removeFromFavorite(storeItem: StoreViewItem.Package) {
        storeFavoriteRepository.removeFavorite(storeItem.id, storeItem.type)
    }

    fun clearAllFavorites() { storeFavoriteRepository.clearNewFavorites() }

    /**
     * Emits an empty list and -1 so the subscribers of both subjects see a cleared pager at the
     * same time.
     */
    fun resetPackages() {
        packageItems.onNext(emptyList())
        selectedIndex.onNext(-1)
    }

    /**
     * With force false nothing happens; only a forced call reaches reloadSubject subscribers.
     */
    fun requestRefresh(force: Boolean) {
        if (force) reloadSubject.onNext(Unit)
    }

    /**
     * The info lookup runs on io, then the download stream follows. Each download emission becomes
     * (item, true), and any failure becomes a single (item, false) instead of an error.
     */
    fun downloadSound(viewItem: ListItem.SoundItem): Observable<Pair<ListItem.SoundItem, Boolean>> {
        val musicItem = viewItem.soundItem
        return Observable.fromCallable { loadSoundInfo(musicItem) }
            .subscribeOn(Schedulers.io())
            .concatMap { (info, music) -> downloadSoundItem(viewItem, info, music) }
    }

    /**
     * Blocks the calling thread through blockingGet, so it must run off the main thread, as
     * downloadSound arranges with Schedulers.io().
     */
    private fun loadSoundInfo(music: CommonSoundData): Pair<CommonSoundInfo, CommonSoundData> {
        // SFX data reads SFX info and every other sound type reads sound info. A failed lookup
        // falls back to a fresh info object holding only the id, so the download still proceeds.
        val info = if (music.soundType == SoundView.SoundType.SFX) {
            audioRepository.getSfxInfo(music.id)
                .onErrorResumeNext { _: Throwable -> Single.just(SfxInfo(music.id)) }
                .blockingGet() as CommonSoundInfo
        } else {
            audioRepository.getSoundInfo(music.id)
                .onErrorResumeNext { _: Throwable -> Single.just(SoundInfo(music.id)) }
                .blockingGet() as CommonSoundInfo
        }
        return info to music
    }

    /**
     * The history save happens on completion, not per emission, so an interrupted or failed
     * download records no version.
     */
    private fun downloadSoundItem(
        item: ListItem.SoundItem, info: CommonSoundInfo, music: CommonSoundData
    ): Observable<Pair<ListItem.SoundItem, Boolean>> =
        audioRepository.download(music, info, true, null)
            .doOnComplete {
                // With no version on the sound data, nothing is saved. Otherwise the version is
                // stored as downloadedVersion and the info is written to sound history.
                music.version?.let { v ->
                    info.downloadedVersion = v.toInt()
                    audioRepository.saveSoundHistory(info)
                }
            }
            .map { _: CommonSoundData -> Pair(item, true) }
            .onErrorResumeNext { _: Throwable -> Observable.just(item to false) }

    fun isPreviewOnly(): Boolean = isPreviewOnly

    /**
     * With fromScreen main, groupId -1, packageId 42 and recommendId null, the result is
     * from(main),groupID(0),packageID(42),recommend(1).
     */
    fun buildTrackingInfo(packageId: Long): String {
        val sb = StringBuilder()
        sb.append("from($fromScreen),")
        if (groupId != -1L) { sb.append("groupID($groupId),") } else { sb.append("groupID(0),") }
        sb.append("packageID($packageId),")
        // Both null and any value other than -1 give recommend(1); only -1 gives recommend(0).
        if (recommendId == null || recommendId != -1L) { sb.append("recommend(1)") } else { sb.append("recommend(0)") }
        return sb.toString()
    }

    /**
     * Builds exactly the same string as buildTrackingInfo, step by step.
     */
    fun buildTrackingLabel(packageId: Long): String {
        val sb = StringBuilder()
        sb.append("from($fromScreen),")
        if (groupId != -1L) { sb.append("groupID($groupId),") } else { sb.append("groupID(0),") }
        sb.append("packageID($packageId),")
        if (recommendId == null || recommendId != -1L) { sb.append("recommend(1)") } else { sb.append("recommend(0)") }
        return sb.toString()
    }

    /**
     * No scheduler is applied, and buildItemViews blocks on repository calls, so the subscriber
     * must choose a background scheduler.
     */
    fun loadItemViews(item: StoreViewItem.Package, version: Int): Single<Pair<List<ListItem>, List<IntArray>>> =
        Single.fromCallable { buildItemViews(item, version) }

    /**
     * Returns the detail rows with a matching list of spacing arrays. The first value of each
     * array is a top spacing in pixels from dipToPx, and the second is always 0. Rows are chosen
     * by package type, and unhandled types yield two empty lists.
     */
    private fun buildItemViews(item: StoreViewItem.Package, version: Int): Pair<List<ListItem>, List<IntArray>> {
        val items = mutableListOf<ListItem>()
        val listSpecs = mutableListOf<IntArray>()
        // Running id for the rows created with an index; each use increments it.
        var index = 0L

        when (item.type) {
            StoreItemType.STICKER, StoreItemType.TEXT, StoreItemType.EFFECT -> {
                // Only STICKER packages get a sticker grid; TEXT and EFFECT leave this null, so
                // they get no grid and a count of 0.
                val ties = if (item.type == StoreItemType.STICKER) {
                    if (item is StoreViewItem.Package.Sticker) {
                        // A Sticker package already carries its sticker views, so no lookup is
                        // needed.
                        item.items.map { view ->
                            Pair(ListItem.ThumbnailPaths(getThumbnailStickerPath(view), getStickerImageUrl(view)),
                                stickerRepository.getBackgroundColor(view))
                        }
                    } else {
                        val categoryId = item.view.categoryId
                        if (categoryId != null) {
                            // Blocks for the whole category. On error it uses a list holding one
                            // empty sticker view.
                            val categoryStickerList = stickerRepository.getStickersByCategoryId(categoryId)
                                .onErrorResumeNext { _: Throwable -> Single.just(listOf(StickerV2View())) }
                                .blockingGet()
                            val itemIds = item.view.itemIds
                            // With no item ids, every sticker of the category is shown. Entries
                            // whose thumbnail path is empty are removed.
                            if (itemIds.isNullOrEmpty()) {
                                categoryStickerList.map { view ->
                                    Pair(ListItem.ThumbnailPaths(getThumbnailStickerPath(view), getStickerImageUrl(view)),
                                        stickerRepository.getBackgroundColor(view))
                                }.filter { it.first.thumbnailPath.isNotEmpty() }
                            } else {
                                // Keeps the order of itemIds. An id missing from the category
                                // yields a placeholder with empty paths, which the filter then
                                // removes.
                                itemIds.map { id ->
                                    val sticker = categoryStickerList.firstOrNull { it.stickerId == id }
                                    if (sticker == null) {
                                        Pair(ListItem.ThumbnailPaths("", ""), ColorConstants.defaultColor)
                                    } else {
                                        Pair(ListItem.ThumbnailPaths(getThumbnailStickerPath(sticker), getStickerImageUrl(sticker)),
                                            stickerRepository.getBackgroundColor(sticker))
                                    }
                                }.filter { it.first.thumbnailPath.isNotEmpty() }
                            }
                        } else {
                            // Without a category id, each item id is passed to
                            // getStickersByCategory on its own and only the first result is used.
                            // Null itemIds yields an empty list.
                            item.view.itemIds?.map { id ->
                                val s = stickerRepository.getStickersByCategory(id)
                                    .onErrorResumeNext { _: Throwable -> Single.just(listOf(StickerV2View())) }
                                    .blockingGet()
                                    .firstOrNull()
                                if (s == null) {
                                    Pair(ListItem.ThumbnailPaths("", ""), ColorConstants.defaultColor)
                                } else {
                                    Pair(ListItem.ThumbnailPaths(getThumbnailStickerPath(s), getStickerImageUrl(s)),
                                        stickerRepository.getBackgroundColor(s))
                                }
                            }?.filter { it.first.thumbnailPath.isNotEmpty() } ?: emptyList()
                        }
                    }
                } else null

                // A description changes the spacing of the first media row: 29 dp with one, 28 dp
                // without.
                val hasDesc = !item.view.desc.isNullOrEmpty()

                // EFFECT packages get a title row built from the sticker of their first item id.
                if (item.type == StoreItemType.EFFECT) {
                    val sticker = item.view.itemIds?.firstOrNull()?.let { id ->
                        stickerRepository.getStickersByCategory(id)
                            .onErrorResumeNext { _: Throwable -> Single.just(listOf(StickerV2View())) }
                            .blockingGet().firstOrNull()
                    } ?: StickerV2View.createEmpty(-1L)
                    val category = item.view.category ?: ""
                    items.add(ListItem.ThumbnailTitleItem(index++, item, sticker, category, false,
                        sticker.getThumbnailUrl(apiPrefs.filterCdnPrefix().get()) ?: ""))
                } else {
                    val category = item.view.category ?: ""
                    // The count shown is the number of grid stickers after filtering, or 0 when
                    // there is no grid.
                    items.add(ListItem.PackageItem(item.view, false, category, ties?.size ?: 0))
                }
                // Spacing of the header row; the header row has no top spacing.
                listSpecs.add(intArrayOf(0, 0))

                // 비디오 프리뷰
                if (item.view.preview.url.isNotEmpty()) {
                    val videoUrl = item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), item.view.preview.url)
                    val loadingUrl = if (item.view.loadingImg.isNullOrEmpty()) ""
                    else item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), item.view.loadingImg ?: "")
                    // Takes the loading image ratio first, then the preview ratio, then 0.0.
                    val ratio = item.view.loadingImgRatio ?: item.view.preview.ratio ?: 0.0
                    items.add(ListItem.VideoItem2.create(index++, videoUrl, loadingUrl, ratio))
                    listSpecs.add(intArrayOf(if (hasDesc) DisplayUtil.dipToPx(29.0f).toInt() else DisplayUtil.dipToPx(28.0f).toInt(), 0))
                }

                // 미리보기 이미지
                item.view.previewImgs.forEachIndexed { i, imgUrl ->
                    if (imgUrl.isNotEmpty()) {
                        val url = item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), imgUrl)
                        items.add(ListItem.ImageItem(index++, url, item.view.previewImgsRatio?.getOrNull(i) ?: 0.0))
                        // A size of 1 means only the header spec exists, so this image is the
                        // first media row and gets the 28 or 29 dp spacing. Images after a video
                        // or another image get 10 dp.
                        if (listSpecs.size == 1) {
                            listSpecs.add(if (hasDesc) intArrayOf(DisplayUtil.dipToPx(29.0f).toInt(), 0) else intArrayOf(DisplayUtil.dipToPx(28.0f).toInt(), 0))
                        } else {
                            listSpecs.add(intArrayOf(DisplayUtil.dipToPx(10.0f).toInt(), 0))
                        }
                    }
                }

                // 스티커 리스트
                if (ties != null) {
                    // The grid is cut into rows of 3: seven stickers give rows of 3, 3 and 1. The
                    // first row gets 20 dp and the others get 11 dp.
                    Lists.partition(ties, 3).forEachIndexed { i, subList ->
                        items.add(ListItem.StickerListItem(index++, subList))
                        if (i == 0) listSpecs.add(intArrayOf(DisplayUtil.dipToPx(20.0f).toInt(), 0))
                        else listSpecs.add(intArrayOf(DisplayUtil.dipToPx(11.0f).toInt(), 0))
                    }
                }

                // 추천 패키지
                if (!item.view.recommendIds.isNullOrEmpty()) {
                    // The recommendation title row gets 38 dp above it.
                    items.add(ListItem.RecommendTitleItem(StuckyiApplication.getContext().getString(R.string.store_item_recommend_title)))
                    listSpecs.add(intArrayOf(DisplayUtil.dipToPx(38.0f).toInt(), 0))
                    // Each recommended id is resolved by type first, then by plain id. Ids that
                    // resolve to null are dropped.
                    val recs = item.view.recommendIds!!.mapNotNull { rid ->
                        storeRepository.findPackageById(rid, item.type)
                            ?: storeRepository.getPackage(rid).let { pkg ->
                                if (pkg is StoreViewItem.Package.Banner && pkg.subItem is StoreViewItem.Package.Sticker)
                                    pkg.subItem as StoreViewItem.Package.Sticker
                                else pkg
                            }
                    }.filter { it.type == StoreItemType.STICKER || it.type == StoreItemType.TEXT || it.type == StoreItemType.EFFECT }
                    // Two recommendations per row: five give rows of 2, 2 and 1, spaced 14 dp for
                    // the first row and 16 dp for the rest.
                    Lists.partition(recs, 2).forEachIndexed { i, pair ->
                        items.add(ListItem.RecommendItem(index++, pair))
                        if (i == 0) listSpecs.add(intArrayOf(DisplayUtil.dipToPx(14.0f).toInt(), 0))
                        else listSpecs.add(intArrayOf(DisplayUtil.dipToPx(16.0f).toInt(), 0))
                    }
                }
            }

            StoreItemType.FILTER -> {
                // Filter packages start with a four-value spec for the title row. It is added even
                // when itemIds is empty, in which case no row follows.
                listSpecs.add(intArrayOf(0, 0, 0, 0))
                // Everything below depends on the first item id; a filter package without item ids
                // gets only that spec.
                item.view.itemIds?.firstOrNull()?.let { filterId ->
                    val spec = if (item is StoreViewItem.Package.Filter) item.items.firstOrNull() ?: SpecialFilterView()
                    else filterRepository.getSpec(filterId)
                        .onErrorResumeNext { _: Throwable -> Single.just(SpecialFilterView()) }
                        .blockingGet()
                    // A Filter package carries its spec; other packages fetch it by id, blocking,
                    // with an empty spec on error.
                    val category = item.view.category ?: ""
                    items.add(ListItem.FilterTitleItem(0L, item, spec, category, false,
                        spec.getThumbnailUrl(apiPrefs.filterCdnPrefix().get())))

                    // Each triple holds a media URL, a raw loading image or null, and a ratio or
                    // null. The first triple becomes the animated preview and the rest become
                    // comparison rows.
                    val specList = mutableListOf<Triple<String, String?, Double?>>()
                    val previewUrl = item.view.preview.url
                    if (previewUrl != null && previewUrl.isNotEmpty()) {
                        specList.add(Triple(
                            item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), previewUrl),
                            item.view.loadingImg, item.view.loadingImgRatio ?: item.view.preview.ratio
                        ))
                    }
                    item.view.previewImgs.forEachIndexed { i, imgUrl ->
                        if (imgUrl.isNotEmpty()) specList.add(Triple(
                            item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), imgUrl), null,
                            item.view.previewImgsRatio?.getOrNull(i) ?: 0.0))
                    }
                    // Only when the package has no preview media and the QA server check passes
                    // are fixed sample media used. The parity of version chooses between the two
                    // pairs.
                    if (specList.isEmpty() && StoreRepository.isQaServer()) {
                        if (version % 2 == 0) {
                            specList.add(Triple("http://qa-static.example/template/130667/130667_preview_1634175170560.mp4", null, null))
                            specList.add(Triple("http://qa-static.example/template/130667/130667_thumb_1634175171807.png", null, null))
                        } else {
                            specList.add(Triple("http://qa-static.example/template/130677/130677_preview_1634195471487.mp4", null, null))
                            specList.add(Triple("http://qa-static.example/template/130677/130677_thumb_1634195472634.png", null, null))
                        }
                    }
                    specList.forEachIndexed { i, triple ->
                        if (i == 0) {
                            // Image URLs get a still preview; any other URL gets an animation
                            // preview that also keeps the raw URL, the loading image and the
                            // ratio.
                            if (ListItem.isImageFile(triple.first)) {
                                // The thumbnail comes from the local thumbnail folder, matched by
                                // the file name of the URL.
                                items.add(ListItem.FilterAnimationImagePreviewItem(0L, getThumbnailUrlFromPath(triple.first), triple.third ?: 0.0))
                            } else {
                                items.add(ListItem.FilterAnimationPreviewItem(0L, getThumbnailUrlFromPath(triple.first), triple.first, triple.second, triple.third))
                            }
                            listSpecs.add(intArrayOf(DisplayUtil.dipToPx(28.0f).toInt(), 0))
                        } else {
                            items.add(ListItem.FilterComparisonPreviewItem(0L,
                                getThumbnailUrlFromPath(triple.first), triple.third ?: 0.0))
                            // Each comparison row after the first preview gets 10 dp.
                            listSpecs.add(intArrayOf(DisplayUtil.dipToPx(10.0f).toInt(), 0))
                        }
                    }

                    if (!item.view.recommendIds.isNullOrEmpty()) {
                        items.add(ListItem.RecommendTitleItem(StuckyiApplication.getContext().getString(R.string.store_item_recommend_title)))
                        listSpecs.add(intArrayOf(DisplayUtil.dipToPx(38.0f).toInt(), 0))
                        val recs = item.view.recommendIds!!.mapNotNull { rid ->
                            storeRepository.findPackageById(rid, item.type)
                                ?: storeRepository.getPackage(rid).let { pkg ->
                                    if (pkg is StoreViewItem.Package.Banner && pkg.subItem is StoreViewItem.Package.Filter)
                                        pkg.subItem as StoreViewItem.Package.Filter
                                    else pkg
                                }
                        }.filter { it.type == StoreItemType.FILTER }
                        // Recommendation rows here are numbered from 1, while the preview rows all
                        // use id 0.
                        var recommendIndex = 1L
                        Lists.partition(recs, 2).forEachIndexed { i, pair ->
                            items.add(ListItem.RecommendItem(recommendIndex++, pair))
                            if (i == 0) listSpecs.add(intArrayOf(DisplayUtil.dipToPx(14.0f).toInt(), 0))
                            else listSpecs.add(intArrayOf(DisplayUtil.dipToPx(16.0f).toInt(), 0))
                        }
                    }
                }
            }

            StoreItemType.SOUND, StoreItemType.SFX -> {
                // Spacing of the single sound row.
                listSpecs.add(intArrayOf(0, 0))
                // Sound and SFX packages show one sound, taken from the first item id.
                item.view.itemIds?.firstOrNull()?.let { soundId ->
                    val music: CommonSoundData = if (item is StoreViewItem.Package.Sound) item.items.firstOrNull() ?: SoundView()
                    else if (item.type == StoreItemType.SOUND)
                        audioRepository.getSound(soundId).onErrorResumeNext { _: Throwable -> Single.just(SoundView()) }.blockingGet()
                    else
                        audioRepository.getSfx(soundId).onErrorResumeNext { _: Throwable -> Single.just(SfxView()) }.blockingGet()

                    // SFX data uses the SFX CDN prefix; every other sound type uses the sound
                    // prefix.
                    val cdn = when (music.soundType) {
                        SoundView.SoundType.SFX -> audioRepository.apiPrefs.sfxCdnPrefix().get()
                        else -> audioRepository.apiPrefs.soundCdnPrefix().get()
                    }
                    val downloaded = audioRepository.isSoundDownloaded(music)
                    val path = audioRepository.getConvertedFilePath(music)
                    val url = music.getThumbnailUrl(cdn)
                    // The row records whether the file is already downloaded and where the
                    // converted file lives, so it can play without downloading.
                    items.add(ListItem.SoundItem(0L, music, downloaded, path, url))

                    if (!item.view.recommendIds.isNullOrEmpty()) {
                        items.add(ListItem.RecommendTitleItem(StuckyiApplication.getContext().getString(R.string.store_item_recommend_title)))
                        // The title here gets 20 dp, not the 38 dp used by other types.
                        listSpecs.add(intArrayOf(DisplayUtil.dipToPx(20.0f).toInt(), 0))
                        val recs = item.view.recommendIds!!.mapNotNull { rid ->
                            storeRepository.findPackageById(rid, item.type)
                                ?: storeRepository.getPackage(rid).let { pkg ->
                                    if (pkg is StoreViewItem.Package.Banner && pkg.subItem is StoreViewItem.Package.Sound)
                                        pkg.subItem as StoreViewItem.Package.Sound
                                    else pkg
                                }
                        }.filter { it.type == StoreItemType.SOUND || it.type == StoreItemType.SFX }
                        var recommendIndex = 0L
                        // Sound recommendations get one row each: 14 dp for the first row and 20
                        // dp for each later one.
                        recs.forEachIndexed { i, pkg ->
                            items.add(ListItem.RecommendSoundItem(recommendIndex++, pkg))
                            if (i == 0) listSpecs.add(intArrayOf(DisplayUtil.dipToPx(14.0f).toInt(), 0))
                            else listSpecs.add(intArrayOf(DisplayUtil.dipToPx(20.0f).toInt(), 0))
                        }
                    }
                }
            }

            StoreItemType.BRIDGE -> {
                // BRIDGE uses the sticker layout without a grid: its count is the number of item
                // ids.
                val hasDesc = !item.view.desc.isNullOrEmpty()
                listSpecs.add(intArrayOf(0, 0))
                items.add(ListItem.PackageItem(item.view, false, item.view.category ?: "",
                    item.view.itemIds?.size ?: 0))

                if (item.view.preview.url.isNotEmpty()) {
                    val videoUrl = item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), item.view.preview.url)
                    val loadingUrl = if (item.view.loadingImg.isNullOrEmpty()) ""
                    else item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), item.view.loadingImg ?: "")
                    val ratio = item.view.loadingImgRatio ?: item.view.preview.ratio ?: 0.0
                    items.add(ListItem.VideoItem2.create(index++, videoUrl, loadingUrl, ratio))
                    listSpecs.add(if (hasDesc) intArrayOf(DisplayUtil.dipToPx(29.0f).toInt(), 0) else intArrayOf(DisplayUtil.dipToPx(28.0f).toInt(), 0))
                }

                item.view.previewImgs.forEachIndexed { i, imgUrl ->
                    if (imgUrl.isNotEmpty()) {
                        // Here the spec is added before its row; the lists still stay in step
                        // because both get one entry per image.
                        if (listSpecs.size == 1) {
                            listSpecs.add(if (hasDesc) intArrayOf(DisplayUtil.dipToPx(29.0f).toInt(), 0) else intArrayOf(DisplayUtil.dipToPx(28.0f).toInt(), 0))
                        } else {
                            listSpecs.add(intArrayOf(DisplayUtil.dipToPx(10.0f).toInt(), 0))
                        }
                        items.add(ListItem.ImageItem(index++,
                            item.view.getThumbnailUrl(apiPrefs.storeCdnPrefix().get(), imgUrl),
                            item.view.previewImgsRatio?.getOrNull(i) ?: 0.0))
                    }
                }

                if (!item.view.recommendIds.isNullOrEmpty()) {
                    items.add(ListItem.RecommendTitleItem(StuckyiApplication.getContext().getString(R.string.store_item_recommend_title)))
                    listSpecs.add(intArrayOf(DisplayUtil.dipToPx(38.0f).toInt(), 0))
                    val recs = item.view.recommendIds!!.mapNotNull { rid ->
                        storeRepository.findPackageById(rid, item.type)
                            ?: storeRepository.getPackage(rid).let { pkg ->
                                if (pkg is StoreViewItem.Package.Banner && pkg.subItem is StoreViewItem.Package.Bridge)
                                    pkg.subItem as StoreViewItem.Package.Bridge
                                else pkg
                            }
                    }.filter { it.type == StoreItemType.BRIDGE }
                    // Only BRIDGE packages remain after the filter, in rows of two.
                    Lists.partition(recs, 2).forEachIndexed { i, pair ->
                        items.add(ListItem.RecommendItem(index++, pair))
                        if (i == 0) listSpecs.add(intArrayOf(DisplayUtil.dipToPx(14.0f).toInt(), 0))
                        else listSpecs.add(intArrayOf(DisplayUtil.dipToPx(16.0f).toInt(), 0))
                    }
                }
            }

            else -> {}
        }

        // In every branch that adds a header row, the two lists grow in step with one spec per
        // row. FILTER, SOUND and SFX still add their leading spec when itemIds is empty.
        return items to listSpecs
    }

    /**
     * The preview thumbnail is used when the view has a thumbnailPreview and the repository
     * returns a URL for it; otherwise the regular thumbnail is used.
     */
    private fun getThumbnailStickerPath(view: StickerV2View): String =
        if (view.thumbnailPreview != null) stickerRepository.getThumbnailPreviewUrl(view) ?: stickerRepository.getThumbnailUrl(view)
        else stickerRepository.getThumbnailUrl(view)

    private fun getStickerImageUrl(view: StickerV2View): String =
        if (view.thumbnailPreview != null) stickerRepository.getImagePreviewUrl(view) ?: stickerRepository.getImageUrl(view)
        else stickerRepository.getImageUrl(view)

    /**
     * Returns the path at once if the file already exists. Otherwise it downloads to that file and
     * converts the video in place.
     */
    fun downloadVideo(url: String, savePath: String): Single<String> {
        val userAgent = stuckyiDeviceInfo.getUserAgent()
        val targetFile = File(savePath)
        if (targetFile.exists()) return Single.just(savePath)
        return zipDownloader.download(userAgent, url, targetFile)
            .observeOn(Schedulers.io())
            .flatMap { _ -> stickerDownloader.convertVideo(targetFile.absolutePath, targetFile.absolutePath) }
            .map { _ -> savePath }.toSingle()
    }

    /**
     * A failed spec lookup falls back to an empty spec. The download then runs with version 0 when
     * the spec has no version.
     */
    fun getFilterSpec(id: Long): Single<Pair<String, Sticker>> = filterRepository.getSpec(id)
        .onErrorResumeNext { _: Throwable -> Single.just(SpecialFilterView()) }
        .subscribeOn(Schedulers.io())
        .flatMapMaybe { view ->
            // 내장 필터는 리소스 ID로 다운로드
            val filterId = if (view.type == FilterType.BUILT_IN) view.resourceId else view.id
            stickerDownloader.downloadSticker(
                filterId,
                view.version ?: 0L, null, null, null
            ).flatMap { _ -> stickerDownloader.stickerLoader.invoke(id, view.version ?: 0L) }
        }.toSingle()

    /**
     * Keeps only the part after the last slash: a/b/c.png gives the thumbnail base path plus
     * c.png, and a string without a slash is appended whole.
     */
    fun getThumbnailUrlFromPath(thumbnalPath: String): String {
        val name = thumbnalPath.split("/").last()
        return StoragePaths.getThumbnailBasePath() + name
    }

    /**
     * No scheduler is applied, and submit().get() waits for Glide to load, so the subscriber must
     * pick a background thread. An existing file is returned without loading.
     */
    fun downloadImage(url: String, savePath: String, requestManager: RequestManager): Observable<String> =
        Observable.fromCallable {
            val file = File(savePath)
            if (file.exists()) return@fromCallable savePath
            val target = FileUri.getOrCreate(url)
            requestManager.asBitmap().load(target.uri).submit().get()?.let { bitmap ->
                ImageUtils.saveBitmap(bitmap, savePath)
                return@fromCallable savePath
            } ?: ""
        }

    /**
     * Subscribes to the favorite results on io and keeps emitting as they change; the caller owns
     * the subscription.
     */
    fun observeFavorites(categoryId: Long, storeItemType: StoreItemType): Flowable<List<StoreFavoriteResult<*, *>>> =
        storeFavoriteRepository.getFavoriteResultsFor(categoryId, storeItemType)
            .subscribeOn(Schedulers.io())

    @Inject
    fun observeFavoriteBadge() {
        // postValue may be called from any thread and delivers the value on the main thread, so
        // the emitting thread of the source does not matter.
        storeFavoriteRepository.observeNewFavorites().subscribe(favoriteNewBadge::postValue).addTo(disposables)
    }

    /**
     * Returns the callback from the latest initialize, or null. Nothing in this class calls
     * onDone.
     */
    fun getCallback(): DoneCallback? = doneCallback

    fun getEmptyStateSubject(): PublishSubject<Unit> = emptyStateSubject
    fun getReloadSubject(): PublishSubject<Unit> = reloadSubject
    fun getPackageItems(): Subject<List<StoreViewItem.Package>> = packageItems
    fun getSelectedIndex(): BehaviorSubject<Int> = selectedIndex
    fun getPackageIds(): List<Long> = packageIds
    fun getFavoriteNewBadge(): MutableLiveData<Boolean> = favoriteNewBadge
    fun getGlContext(): Subject<EGLContext> = glContext
    fun getSoundSelection(): Subject<Pair<Long, Boolean>> = soundSelection
    fun getProgressState(): Subject<TrimPreviewManager.FramePair> = progressState
    fun getToastEvent(): Subject<ToastDisplay> = toastEvent
    fun getLastPackageId(): Long = lastPackageId
    fun getFromScreen(): String = fromScreen
    fun isRefreshing(): Boolean = isRefreshing
    fun isFromFavorites(): Boolean = isFromFavorites
    fun isFromDeepLink(): Boolean = isFromDeepLink
    fun getRecommendId(): Long? = recommendId
    fun getGroupId(): Long = groupId
    fun getInitialItemId(): Long = initialItemId

    /**
     * Marks the favorite tooltip as opened, which makes hasNotice false.
     */
    fun dismissNotice() { noticeRepository.setIsOpenedStoreFavoriteTooltip() }
    /**
     * Marks the slide tooltip as opened, which makes isNoticeVisible false.
     */
    fun hideNotice() { noticeRepository.setIsOpenedStoreSlideTooltip() }
    fun hasNotice(): Boolean = !noticeRepository.getIsOpenedStoreFavoriteTooltip()
    /**
     * True only after the favorite tooltip has been opened while the slide tooltip has not.
     */
    fun isNoticeVisible(): Boolean = noticeRepository.getIsOpenedStoreFavoriteTooltip() && !noticeRepository.getIsOpenedStoreSlideTooltip()

    /**
     * Every loading path of initialize ends here, usually on an io thread.
     */
    private fun submitPackages(packages: List<StoreViewItem.Package>, targetItemId: Long) {
        val reordered = mutableListOf<StoreViewItem.Package>()
        if (packageIds.isNotEmpty()) {
            // A synchronous repository lookup of the package whose id is last in packageIds.
            val lastItem = loadPackageById(packageIds.last())
            lastItem?.view?.recommendIds?.forEach { rid ->
                packages.find { it.view.id == rid }?.let { reordered.add(it) }
            }
        }
        // Without packageIds, or without any matching recommendation, the loaded list is published
        // unchanged.
        if (reordered.isEmpty()) {
            packageItems.onNext(packages)
            // indexOfFirst returns -1 when the target id is not in the list, so the selection can
            // be -1 even with packages present.
            selectedIndex.onNext(packages.indexOfFirst { it.id == targetItemId })
        } else {
            packageItems.onNext(reordered)
            selectedIndex.onNext(reordered.indexOfFirst { it.id == targetItemId })
        }
    }

    /** 단일 패키지 PackageId로 로드 */
    fun loadPackageById(packageId: Long): StoreViewItem.Package? =
        storeRepository.getPackage(packageId)

    /**
     * Runs the favorites path of initialize through the same submitPackages step as the other
     * paths.
     */
    private fun onPackagesLoaded(packages: List<StoreViewItem.Package>, targetPackageId: Long) {
        submitPackages(packages, targetPackageId)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any loads that are still running and the badge subscription. Later additions to a
        // cleared CompositeDisposable would still be accepted.
        disposables.clear()
    }

    /**
     * Returned through getCallback.
     */
    interface DoneCallback { fun onDone() }

    /**
     * Whether a use of an item goes back to the caller as this screen's result: the activity
     * passes its useItemSetResultCallable extra as the eleventh initialize argument (kept in
     * isFromDeepLink).
     */
    fun isForResult(): Boolean = isFromDeepLink
}
