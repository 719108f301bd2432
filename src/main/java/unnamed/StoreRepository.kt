package unnamed

import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.data.api.StuckyiApi
import com.quavetia.stuckyi.data.api.model.CommonSoundData
import com.quavetia.stuckyi.data.api.model.SpecialFilterView
import com.quavetia.stuckyi.data.api.model.StickerV2View
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView
import com.quavetia.stuckyi.data.api.model.store.LocalStoreGroupOverview
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StoreOverview
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.local.ApiPrefs
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.data.local.OverviewEtagKey
import com.quavetia.stuckyi.data.local.StoreLinkDao
import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo
import com.quavetia.stuckyi.network.EtagExtractor
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject
import java.net.UnknownHostException
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The content store: the store overview (groups and package views) fetched from the API, kept in
 * the store DAO, and offered as package and group view items whose items come from the sticker,
 * filter, audio and bridge repositories.
 */
@Singleton
class StoreRepository @Inject constructor(
    private val stickerRepository: StickerRepository,
    private val filterRepository: FilterRepository,
    private val audioRepository: AudioRepository,
    private val bridgeRepository: BridgeRepository,
    private val storeFavoriteManager: StoreFavoriteManager
) {

    @Inject
    lateinit var apiPrefs: ApiPrefs

    @Inject
    lateinit var dataStore: DebugSettings

    @Inject
    lateinit var storeDao: StoreLinkDao

    @Inject
    lateinit var stuckyiApi: StuckyiApi

    @Inject
    lateinit var stuckyiDeviceInfo: UserAgentBuilder

    private val _overview = BehaviorSubject.createDefault(LocalStoreGroupOverview.EMPTY)

    /** The latest store groups; replays to each new subscriber. */
    @get:JvmName("overviewSubject")
    val overview: Observable<LocalStoreGroupOverview> get() = _overview

    private val _packages = BehaviorSubject.createDefault<List<StoreViewItem.Package>>(emptyList())

    private val _groups = BehaviorSubject.createDefault<List<StoreViewItem.Group>>(emptyList())

    private val _loadComplete = BehaviorSubject.createDefault(false)

    /** Turns true once the store overview has been loaded and stored. */
    val loadComplete: Observable<Boolean> get() = _loadComplete

    private val _storeHasNewItem = BehaviorSubject.createDefault(false)

    private val _loadError = BehaviorSubject.createDefault(false)

    /** True while any package carries an unexpired new badge that was not seen yet. */
    val storeHasNewItem: Observable<Boolean> get() = _storeHasNewItem

    /** The group view items; empty until the store is loaded. */
    @get:JvmName("storeViewItemsValue")
    val storeViewItems: Observable<List<StoreViewItem>> get() = _groups.map<List<StoreViewItem>> { it }

    private val storeCdnPrefix: String get() = apiPrefs.storeCdnPrefix().get()

    /**
     * Rebuilds the package and group view items each time the stored package views or the
     * store groups change.
     */
    @Inject
    fun subscribeToStoreStreams() {
        storeDao.getPackageViews()
            .subscribeOn(Schedulers.io())
            .map { infos -> infos to buildPackages(infos) }
            .subscribe({ (infos, packages) ->
                val now = System.currentTimeMillis()
                _storeHasNewItem.onNext(infos.any { info ->
                    val packageInfo = info.info
                    packageInfo != null && !packageInfo.hasSeen && packageInfo.newBadgeExpiryTimeMillis > now
                })
                _packages.onNext(packages)
            }, Throwable::printStackTrace)

        Observable.combineLatest(
            _packages,
            _overview,
            BiFunction { packages: List<StoreViewItem.Package>, overview: LocalStoreGroupOverview -> buildGroups(packages, overview) }
        )
            .subscribe({ groups ->
                storeListCached = groups.isNotEmpty()
                _groups.onNext(groups)
            }, Throwable::printStackTrace)
    }

    fun getStoreDataInitialized(): Observable<Boolean> = _loadComplete

    fun loadStoreOverview(): Single<StoreOverview> = fetchStoreOverview()

    /**
     * Fetches the store overview with the stored etag, keeps its groups and CDN prefix and
     * writes its package views to the store DAO. A body with no result (not modified) keeps the
     * stored data and gives an empty overview.
     */
    fun fetchStoreOverview(): Single<StoreOverview> {
        val deviceLevel = DeviceInfo.getDeviceLevel().code.uppercase(Locale.getDefault())
        return apiPrefs.getEtagObservable(OverviewEtagKey.Store).first("").flatMap { etag ->
            stuckyiApi.storeOverview(etag, stuckyiDeviceInfo.userAgent, deviceLevel)
        }.doOnSuccess {
            apiPrefs.putEtag(OverviewEtagKey.Store, EtagExtractor.getEtag(it))
        }.map {
            it.body()?.result ?: StoreOverview.EMPTY
        }.doOnSuccess { overview ->
            if (overview !== StoreOverview.EMPTY) {
                overview.cdnPrefix?.let { apiPrefs.storeCdnPrefix().set(it) }
                storeDao.upsertPackageViews(overview.packages)
                _overview.onNext(LocalStoreGroupOverview(overview.groups))
                apiPrefs.popEtag(OverviewEtagKey.Store)
            }
            _loadComplete.onNext(true)
            _loadError.onNext(false)
        }.doOnError {
            _loadError.onNext(true)
            when (it) {
                is UnknownHostException -> {
                    // network disabled
                }
                else -> apiPrefs.resetEtag(OverviewEtagKey.Store)
            }
        }
    }

    fun getOverview(): Observable<LocalStoreGroupOverview> = _overview

    /** True while the last store overview load failed; false once one succeeds. */
    fun observeStores(): Flowable<Boolean> = _loadError.toFlowable(BackpressureStrategy.LATEST)

    fun observeGroupOverview(): Observable<LocalStoreGroupOverview> = _overview

    fun getStoreViewItems(): Observable<List<StoreViewItem.Group>> = _groups

    fun observeStoreViewGroups(): Observable<List<StoreViewItem.Group>> = _groups

    /** The loaded group with this id, or null while the store is not loaded or has no such group. */
    fun findGroup(groupId: Long): StoreViewItem.Group? = _groups.value?.firstOrNull { it.id == groupId }

    /** The loaded group that holds the package [packId] (the group a package's page lists), or null. */
    fun findItem(packId: Long): StoreViewItem.Group? = _groups.value?.firstOrNull { packId in it.view.packIds }

    fun storeViews(): Observable<List<StoreViewItem.Group>> = _groups

    /** The packages of [type]; with [ids], only those packages, in the order of the ids. */
    fun loadPackagesForType(type: StoreItemType, ids: List<Long>?): Flowable<List<StoreViewItem.Package>> =
        _packages.toFlowable(BackpressureStrategy.LATEST).map { packages -> packages.ofType(type, ids) }

    fun prepareViewItems(type: StoreItemType, ids: List<Long>?): Flowable<List<StoreViewItem.Package>> =
        loadPackagesForType(type, ids)

    fun getPackageByType(type: StoreItemType, ids: List<Long>?): Single<List<StoreViewItem.Package>> =
        Single.fromCallable { _packages.value.orEmpty().ofType(type, ids) }

    fun getPackageViews(type: StoreItemType, ids: List<Long>): Maybe<List<StoreViewItem.Package>> =
        Maybe.fromCallable { _packages.value.orEmpty().ofType(type, ids) }

    fun findPackageById(id: Long, type: StoreItemType): StoreViewItem.Package? =
        _packages.value.orEmpty().firstOrNull { it.id == id && it.type == type }

    fun getPackage(id: Long): StoreViewItem.Package? =
        _packages.value.orEmpty().firstOrNull { it.id == id }

    fun containsPackageId(id: Long): Boolean =
        _packages.value.orEmpty().any { it.id == id }

    /** The stored package views of [ids], in the order of the ids. */
    fun getStorePackages(ids: List<Long>): Maybe<List<StorePackageView>> =
        storeDao.getPackageViews().firstElement().map { infos ->
            val views = infos.mapNotNull { it.view }.associateBy { it.id }
            ids.mapNotNull { views[it] }
        }

    private fun List<StoreViewItem.Package>.ofType(type: StoreItemType, ids: List<Long>?): List<StoreViewItem.Package> {
        val ofType = filter { it.type == type }
        if (ids == null) return ofType
        val byId = ofType.associateBy { it.id }
        return ids.mapNotNull { byId[it] }
    }

    private fun buildGroups(packages: List<StoreViewItem.Package>, overview: LocalStoreGroupOverview): List<StoreViewItem.Group> {
        val byId = packages.associateBy { it.id }
        val prefix = storeCdnPrefix
        return overview.groups.map { group ->
            StoreViewItem.Group(
                view = group,
                packages = group.packIds.mapNotNull { byId[it] },
                type = group.type ?: StoreGroupType.ALL,
                storeCdnPrefix = prefix,
                id = group.id
            )
        }
    }

    /** Builds one view item per stored package view; banners wrap the package they point at. */
    private fun buildPackages(infos: List<StorePackageViewInfo>): List<StoreViewItem.Package> {
        val now = System.currentTimeMillis()
        val storePrefix = storeCdnPrefix
        val views = infos.mapNotNull { info -> info.view?.let { it to info.info } }
        val packages = views.mapNotNull { (view, info) ->
            val isNew = info != null && !info.hasSeen && info.newBadgeExpiryTimeMillis > now
            buildPackage(view, storePrefix, isNew)
        }
        val byId = packages.associateBy { it.id }
        val banners = views.filter { (view, _) -> view.type == StoreItemType.BANNER }.map { (view, _) ->
            StoreViewItem.Package.Banner(
                view = view,
                type = StoreItemType.BANNER,
                storeCdnPrefix = storePrefix,
                subItem = view.itemIds?.firstOrNull()?.let { byId[it] }
            )
        }
        return packages + banners
    }

    private fun buildPackage(view: StorePackageView, storePrefix: String, isNew: Boolean): StoreViewItem.Package? {
        val ids = view.itemIds.orEmpty()
        val type = view.type ?: return null
        return when (type) {
            StoreItemType.STICKER, StoreItemType.TEXT, StoreItemType.EFFECT -> StoreViewItem.Package.Sticker(
                view, type, view.id, stickerItems(ids), storePrefix, apiPrefs.stickerCdnPrefix().get(), new = isNew
            )
            StoreItemType.FILTER -> StoreViewItem.Package.Filter(
                view, type, view.id, filterItems(ids), storePrefix, apiPrefs.filterCdnPrefix().get(), new = isNew
            )
            StoreItemType.SOUND -> StoreViewItem.Package.Sound(
                view, type, view.id, soundItems(ids) { audioRepository.soundSfxDao.getSoundById(it) }, storePrefix,
                apiPrefs.soundCdnPrefix().get(), new = isNew
            )
            StoreItemType.SFX -> StoreViewItem.Package.Sound(
                view, type, view.id, soundItems(ids) { audioRepository.soundSfxDao.getSfxById(it) }, storePrefix,
                apiPrefs.sfxCdnPrefix().get(), new = isNew
            )
            StoreItemType.BRIDGE -> StoreViewItem.Package.Bridge(
                view, view.id, bridgeItems(ids), storePrefix, apiPrefs.bridgeCdnPrefix().get(), new = isNew
            )
            else -> null
        }
    }

    private fun stickerItems(ids: List<Long>): List<StickerV2View> {
        if (ids.isEmpty()) return emptyList()
        val byId = stickerRepository.stickerDao.loadStickerViewsByIds(ids).blockingGet(emptyList()).associateBy { it.stickerId }
        return ids.mapNotNull { byId[it] }
    }

    private fun filterItems(ids: List<Long>): List<SpecialFilterView> =
        ids.mapNotNull { id -> filterRepository.specialFilterDao.getFilterById(id).toMaybe().onErrorComplete().blockingGet() }

    private fun soundItems(ids: List<Long>, load: (Long) -> Single<out CommonSoundData>): List<CommonSoundData> =
        ids.mapNotNull { id -> load(id).toMaybe().onErrorComplete().blockingGet() }

    private fun bridgeItems(ids: List<Long>): List<BridgeView> =
        ids.mapNotNull { id -> bridgeRepository.getBridgeView(id).toMaybe().onErrorComplete().blockingGet() }

    companion object {
        @Volatile
        private var storeListCached = false

        /** True once the store groups have been built from stored data. */
        @JvmStatic
        fun isStoreListCached(): Boolean = storeListCached

        /** A package without its own thumbnail shows the thumbnail of its first item. */
        @JvmStatic
        fun useItemThumbnail(): Boolean = true

        /** The sample images of the QA server are never shown: no run talks to a QA server. */
        @JvmStatic
        fun isQaServer(): Boolean = false
    }

    /**
     * The store opened from a project's shortcut: the screen that opens it may leave a check here
     * of whether the item picked can be put into that project; the item list shows an error when
     * it answers false. Null (no check) lets every item through.
     */
    class Shortcut {
        var applyCondition: (() -> Boolean)? = null
    }

    val shortcut = Shortcut()

    /**
     * The store opened from the picker over the editor: the editor takes each request from [requests]
     * and puts the store in its editor state (StoreEditorState: the trim and menu, no check), as a
     * menu that opens its store does ([Request.isReplace]: the picker replaces the selected clip).
     */
    class EditorLauncher {
        data class Request(val trim: Trim<*>?, val menuType: EditorMenuType, val isReplace: Boolean)

        val requests: Subject<Request> = PublishSubject.create()

        fun openEditor(trim: Trim<*>?, menuType: EditorMenuType, isReplace: Boolean) =
            requests.onNext(Request(trim, menuType, isReplace))
    }

    val editorLauncher = EditorLauncher()

    /**
     * Marks a package seen (its new badge goes) once its detail page shows it; the stored info is
     * read and written off the calling thread.
     */
    fun markPackageSeen(id: Long, seen: Boolean) {
        Completable.fromAction { storeDao.markPackageSeen(id, seen) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, Throwable::printStackTrace)
    }
}
