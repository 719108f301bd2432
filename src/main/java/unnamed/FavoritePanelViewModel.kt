package unnamed

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import com.fendezo.vitacn.R

import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import com.quavetia.stuckyi.data.local.model.SoundInfo
import com.quavetia.stuckyi.presentation.bridge.BridgeViewItem
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * The editor's favorites panel (the favorite effects, stickers, texts, filters, sounds and bridges
 * of the store, one tab a store type), shared by the panel and its pages (StoreItemFragment, one a
 * type): the items each tab lists, the pack opened in the sticker tab, the clicks on items, and
 * the time window ([pendingSyncStart] to [pendingSyncEnd]) a chosen item will be applied to.
 * Dagger makes it through ViewModelFactory and sets the repositories afterwards.
 */
class FavoritePanelViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var analyticsDispatcher: AnalyticsDispatcher

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var bridgeRepository: BridgeRepository

    @Inject
    lateinit var filterRepository: FilterRepository

    @Inject
    lateinit var storeFavoriteManager2: StoreFavoriteManager2

    @Inject
    lateinit var projectNoticeManager: ProjectNoticeManager

    @Inject
    lateinit var stickerRepository: StickerRepository

    @Inject
    lateinit var storeFavoriteManager: StoreFavoriteManager

    @Inject
    lateinit var storeRepository: StoreRepository

    private val disposables = CompositeDisposable()

    /** One tab of the panel's menu: a store type, and whether it is the tab shown. */
    class FavoriteMenuItem(val type: StoreItemType, private var selected: Boolean = false) {
        fun isSelected(): Boolean = selected

        fun setSelected(selected: Boolean) {
            this.selected = selected
        }
    }

    /** A click on an item of a page; [parent] is the pack the item was picked from, if any. */
    class ClickEvent(val item: StoreSelectionItem, val parent: StoreSelectionItem?)

    /** The favorite items of each store type, as the pages list them. */
    val favoriteViewItemsSubject: BehaviorSubject<Map<StoreItemType, StoreSelectionItem.GroupSelection>> =
        BehaviorSubject.createDefault(emptyMap())

    /** The items of the sticker pack opened in the sticker tab; empty while none is open. */
    val packageItemsSubject: BehaviorSubject<List<StoreSelectionItem>> = BehaviorSubject.createDefault(emptyList())

    /** The tabs of the panel's menu. */
    val menuItemSubject: BehaviorSubject<List<FavoriteMenuItem>> = BehaviorSubject.createDefault(emptyList())

    /** The last click on an item of a page. */
    val clickEventSubject: BehaviorSubject<ClickEvent> = BehaviorSubject.create()

    /** The item whose adjust (strength) button was pressed. */
    val adjustItemSubject: Subject<StoreSelectionItem> = PublishSubject.create()

    /** The store type whose store the user asked to open (a page's empty-state button). */
    val storeOpenSubject: Subject<StoreItemType> = PublishSubject.create()

    /** Loading shown over the panel while a chosen item is being fetched. */
    val loadingState: BehaviorSubject<SingleStateObject<Boolean>> = BehaviorSubject.create()

    /** The group trim the chosen effect or filter stands in, while one is applied. */
    var primaryGroupTrim: GroupTrim? = null

    /** Start of the time window a chosen item is applied to, in world time (us). */
    var pendingSyncStart: Long = 0L

    /** End of that window (us). */
    var pendingSyncEnd: Long = 0L

    /** Per store type, whether its items can be applied in the current window (the pages' cache). */
    val stateByType = HashMap<StoreItemType, Outcome>()

    /** Per store type, the scroll state of its page, kept while the page's view is gone. */
    val savedStates = HashMap<StoreItemType, Parcelable>()

    val storeFavoriteRepository: StoreFavoriteManager
        get() = storeFavoriteManager

    /** Follows whether the pack shown in the sticker tab is a favorite. */
    val storeFavoriteSyncer: FavoriteChecker by lazy { FavoriteChecker(storeFavoriteManager, disposables) }

    /** Runs once the fields are set (EffectFragmentInjector calls it). */
    @Inject
    fun onInjected() {
        stateByType.clear()
        // The tabs: one a kind of favorite, in the favorites editor's order (the first shown); each lists the
        // store packages of its kind the user favorited, as the store's favorites keep them.
        val categories = EditFavoriteCategoryType.values().drop(1)
        menuItemSubject.onNext(categories.mapIndexed { i, category -> FavoriteMenuItem(StoreItemType.valueOf(category.name), i == 0) })
        Flowable.combineLatest(categories.map { storeFavoriteManager.getFavoriteViews(it, storeRepository) }) { lists ->
            categories.indices.associate { i ->
                val type = StoreItemType.valueOf(categories[i].name)
                @Suppress("UNCHECKED_CAST")
                type to StoreSelectionItem.GroupSelection(type, -1L, (lists[i] as List<StoreViewItem.Package>).mapNotNull(::toSelection))
            }
        }.subscribe(favoriteViewItemsSubject::onNext, Throwable::printStackTrace).addTo(disposables)
    }

    /** The page item of the favorited store package [pkg], its items as the pages draw them. */
    private fun toSelection(pkg: StoreViewItem.Package): StoreSelectionItem? = when (pkg) {
        is StoreViewItem.Package.Sticker -> StoreSelectionItem.PackageSelection(pkg.view, pkg.items.filter { it.stickerId != null }.map {
            val item = stickerRepository.itemFor(EffectCategory.STICKER, it, stickerRepository.isDownloaded(it.stickerId!!, it.version ?: 0L)) as StickerViewItem
            StickerViewItem2(item, ElementContract.ItemType.valueOf(pkg.type.name), pkg.id)
        }, pkg.storeCdnPrefix, pkg.itemCdnPrefix, pkg.type)
        is StoreViewItem.Package.Filter -> StoreSelectionItem.FilterSelection(pkg.view, pkg.items.map {
            FilterViewItem(it, it.getThumbnailUrl(pkg.itemCdnPrefix), categoryId = pkg.id, isFirstItemInCategory = false, viewId = it.id,
                localThumbnailPath = filterRepository.localThumbnailPathFor(it))
        }, pkg.storeCdnPrefix, pkg.itemCdnPrefix)
        is StoreViewItem.Package.Sound -> StoreSelectionItem.SoundSelection(pkg.view, pkg.items.map {
            SoundViewModel(it, SoundInfo(it.id), isDownloaded = audioRepository.isSoundDownloaded(it), categoryId = pkg.id,
                localThumbnailPath = audioRepository.localThumbnailPathFor(it))
        }, pkg.storeCdnPrefix, pkg.itemCdnPrefix)
        is StoreViewItem.Package.Bridge -> StoreSelectionItem.BridgeSelection(pkg.view, pkg.items.map { BridgeViewItem(it, it.getThumbnailUrl(pkg.itemCdnPrefix)) },
            pkg.storeCdnPrefix, pkg.itemCdnPrefix)
        else -> null
    }

    fun hasPackageItems(): Boolean = packageItemsSubject.value?.isNotEmpty() == true

    fun clearPackageItems() = packageItemsSubject.onNext(emptyList())

    fun onItemClicked(item: StoreSelectionItem, parent: StoreSelectionItem?) {
        clickEventSubject.onNext(ClickEvent(item, parent))
        // The panel applies what is picked (selectItemEvent); the click is kept first, as it reads it.
        selectItem(item)
    }

    fun setLoadingState(state: SingleStateObject<Boolean>) = loadingState.onNext(state)

    /** Tells the tab [index] is shown: only that tab is selected. */
    fun selectMenuItem(index: Int) {
        val items = menuItemSubject.value ?: return
        items.forEachIndexed { i, item -> item.setSelected(i == index) }
        menuItemSubject.onNext(items)
    }

    /**
     * Adds [item] to the favorites of its store type or takes it out ([favorite]); [onDone] gets
     * the message to show once it is done.
     */
    fun toggleFavorite(item: StoreSelectionItem, favorite: Boolean, onDone: (String) -> Unit) {
        val storeId = item.getId()
        if (favorite) {
            storeFavoriteManager.addFavorite(storeId, listOfNotNull(item.getItemId()), item.type)
        } else {
            storeFavoriteManager.removeFavorite(storeId, item.type)
        }
        item.isFavorite = favorite
        onDone(
            getApplication<Application>().getString(
                if (favorite) R.string.project_favorite_on_toast_desc else R.string.project_favorite_off_toast_desc
            )
        )
    }

    // ===== The panel's selection, as the editor's favorite screen drives it =====

    /** The store type whose tab is shown. */
    var currentStoreType: StoreItemType = StoreItemType.EFFECT

    /** The store types whose chosen items are to be cleared (all but the one just applied). */
    val storeTypeListSubject: Subject<List<StoreItemType>> = PublishSubject.create()

    /** The item chosen in the shown tab, or null. */
    var selectedGroupItem: StoreSelectionItem? = null

    /** The clip the chosen item is applied to (filters), or null for the whole project. */
    var mediaPlayInfo: MediaPlayInfo? = null

    /** The group trim being adjusted (effect strength), or null. */
    var groupTrim: GroupTrim? = null

    /** The sound chosen for preview and where it starts (us). */
    var audioTrim: AudioTrim? = null
    var audioStartTime: Long = 0L

    /** Emits once the chosen sound's trim is ready to play. */
    val audioTrimReadySubject: Subject<Unit> = PublishSubject.create()

    /** Emits when the panel's lists must be read again. */
    val refreshSignal: Subject<Unit> = PublishSubject.create()

    /** The filter group trims the panel applied, by clip (media key). */
    val groupTrimsById = HashMap<Int, GroupTrim>()

    /** Whether a chosen group trim (effect or filter) is applied. */
    val isGroupTrimApplied: Boolean
        get() = primaryGroupTrim != null || groupTrimsById.isNotEmpty()

    /** Whether the sticker tab shows an opened pack. */
    val isStickerMenuWithPackages: Boolean
        get() = currentStoreType == StoreItemType.STICKER && hasPackageItems()

    private var sessionActive = false

    /** The store item ids the downloads were started under, by type and item id. */
    private val idMappings = HashMap<Pair<StoreItemType, Long>, Long>()

    /** Whether "apply to all" is on for the filter being chosen. */
    fun isSessionActive(): Boolean = sessionActive

    fun setSessionActive(active: Boolean) {
        sessionActive = active
    }

    fun getIdMapping(type: StoreItemType, id: Long): Long? = idMappings[type to id]

    fun putIdMapping(type: StoreItemType, id: Long, mappedId: Long) {
        idMappings[type to id] = mappedId
    }

    /** Sets [status] on the item [id] of the [type] tab (SELECT also deselects the others); a changed tab is drawn again. */
    fun updateFavoriteStatusByType(type: StoreItemType, id: Long, status: StoreSelectionItem.SelectionStatus) {
        if (status == StoreSelectionItem.SelectionStatus.SELECT) appliedState.onNext(true)
        favoriteViewItemsSubject.value?.get(type)
            ?.applyStatus(type, id, status, status == StoreSelectionItem.SelectionStatus.SELECT, false)
            ?.let { changed -> if (changed) triggerRefresh() }
    }

    /** Sets [status] on the sticker [id], in the opened pack and in the sticker tab. */
    fun updateItemStatus(id: Long, status: StoreSelectionItem.SelectionStatus) {
        packageItemsSubject.value?.forEach {
            (it as? StoreSelectionItem.SingleSelection)?.applyStatus(null, id, status)
        }
        updateFavoriteStatusByType(StoreItemType.STICKER, id, status)
    }

    /** The item of the [type] tab that holds [id], or null. */
    fun findFavoriteItem(type: StoreItemType, id: Long): StoreSelectionItem? =
        favoriteViewItemsSubject.value?.get(type)?.items?.firstOrNull { it.indexOfItem(id) >= 0 }

    /** Deselects every item of every tab. */
    fun resetSelection() {
        favoriteViewItemsSubject.value?.values?.forEach { it.deselectAllItems() }
    }

    /** Deselects everything and forgets the chosen item. */
    fun clearSelection() {
        resetSelection()
        selectedGroupItem = null
    }

    /** Sends the tabs' items again, so the pages draw their new states. */
    fun triggerRefresh() {
        favoriteViewItemsSubject.value?.let { favoriteViewItemsSubject.onNext(it) }
    }

    /** The user swiped to the tab at [position]. */
    fun selectPage(position: Int) {
        menuItemSubject.value?.getOrNull(position)?.let { currentStoreType = it.type }
        selectMenuItem(position)
    }

    /** Sets the time window the chosen item will be applied to (us). */
    fun setPendingSyncRange(start: Long, end: Long) {
        pendingSyncStart = start
        pendingSyncEnd = end
    }

    /** Forgets what was chosen and applied in this session of the panel. */
    fun reset() {
        appliedState.onNext(false)
        primaryGroupTrim = null
        groupTrim = null
        audioTrim = null
        selectedGroupItem = null
        mediaPlayInfo = null
        sessionActive = false
        groupTrimsById.clear()
        idMappings.clear()
        stateByType.clear()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /** The favorite button of the panel: the item chosen in a tab and its favorite flag. */
    val favoriteSyncer: FavoriteSyncer by lazy { FavoriteSyncer(storeFavoriteManager, disposables) }

    /** The favorite button of the pack opened in the sticker tab. */
    val storeSyncer: FavoriteSyncer by lazy { FavoriteSyncer(storeFavoriteManager, disposables) }

    /** The decorations the panel added in this session; [decorationTrim] is the one selected. */
    val decorationTrimQueue = DecorationTrimQueue()

    /** The decoration (text or sticker) the panel edits now, or null. */
    var decorationTrim: com.quavetia.stuckyi.media.model.DecorationTrim? = null
        private set

    val selectedDecorationTrim: com.quavetia.stuckyi.media.model.DecorationTrim?
        get() = decorationTrim

    fun setDecorationTrim(trim: com.quavetia.stuckyi.media.model.DecorationTrim?) {
        decorationTrim = trim
    }

    fun decorationTrimQueueValue(): com.quavetia.stuckyi.media.model.DecorationTrim? = decorationTrimQueue.value

    private val trimKeys = java.util.concurrent.atomic.AtomicInteger(0)

    /** A key no trim the panel made before has: each group trim it adds gets its own. */
    fun nextTrimKey(): Int = trimKeys.incrementAndGet()

    /** Logs that the favorite item [id] was downloaded to be applied ([requestId]: the request it came with). */
    fun logFavoriteDownload(id: Long, requestId: Long) {
        analyticsDispatcher.logEvent(
            EventTracker.EventType.PROJECT_FAVORITE_DOWNLOAD,
            AnalyticsParam(itemId = id, type = currentStoreType.name, contentId = requestId)
        )
    }

    /** Logs that the favorite [item] was applied to the project. */
    fun logFavoriteApply(item: StoreSelectionItem?) {
        item ?: return
        analyticsDispatcher.logEvent(
            EventTracker.EventType.PROJECT_FAVORITE_APPLY,
            AnalyticsParam(itemId = item.getId(), type = item.type.name)
        )
    }

    /** An item picked on a page: [item], and the place of the picked entry inside it ([subPosition]). */
    class ItemSelection(val item: StoreSelectionItem, val subPosition: Int? = null, private val empty: Boolean = false) {
        /** An empty selection only clears what was picked. */
        fun isEmpty(): Boolean = empty
    }

    /** An item picked on a page, to be applied. */
    val selectItemEvent: Subject<ItemSelection> = PublishSubject.create()

    /** The item already applied was picked again (to take it off). */
    val reselectItemEvent: Subject<ItemSelection> = PublishSubject.create()

    /** The view tags of the decorations to take off the preview. */
    val clearSelectionEvent: Subject<List<String>> = PublishSubject.create()

    /** The store types whose chosen items are to be cleared. */
    val clearSelectedTypeEvent: Subject<List<StoreItemType>> get() = storeTypeListSubject

    /** The store type whose favorites tab was tapped. */
    val storeTypeSelectEvent: Subject<StoreItemType> = PublishSubject.create()

    /** Asks the panel to stop the sound it previews. */
    val pauseAudioEvent: Subject<Unit> = PublishSubject.create()

    /** Picks [item] ([subPosition]: the entry inside it); picking the selected one again takes it off. */
    fun selectItem(item: StoreSelectionItem, subPosition: Int? = null) {
        val selection = ItemSelection(item, subPosition)
        if (item === selectedGroupItem) reselectItemEvent.onNext(selection) else selectItemEvent.onNext(selection.also { selectedGroupItem = item })
    }

    /** An item picked on the preview (a text or sticker) that no tab lists: the favorite button stands for it. */
    var pendingEffectItem: StoreSelectionItem.ItemSelection? = null

    /**
     * The item [key] names is selected in its tab when the tab lists it; else it is kept as
     * [pendingEffectItem].
     */
    fun selectFavoriteOrPending(key: () -> StoreSelectionItem.ItemSelection?) {
        val selection = key() ?: return
        val listed = findFavoriteItem(selection.type, selection.itemId)
        if (listed != null) {
            selectedGroupItem = listed
            pendingEffectItem = null
        } else {
            pendingEffectItem = selection
        }
    }

    /** Whether an item of the panel is applied now (set when one is selected onto the project, cleared by [reset]). */
    val appliedState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /** The store type the panel is to open on (a landing scheme named it), once its tabs are known. */
    val pendingStoreType: BehaviorSubject<SingleStateObject<StoreItemType?>> = BehaviorSubject.create()

    fun setPendingStoreType(state: SingleStateObject<StoreItemType?>) = pendingStoreType.onNext(state)

    /** How long each sticker is to last when placed (us), by sticker id, as chosen for it. */
    private val stickerDurations = HashMap<Long, Long>()

    /** The sticker [id] of the tab [type] is chosen to last [durationUs]: it becomes the selected one. */
    fun selectSticker(type: StoreItemType, id: Long, durationUs: Long) {
        stickerDurations[id] = durationUs
        updateFavoriteStatusByType(type, id, StoreSelectionItem.SelectionStatus.SELECT)
    }

    /** The length chosen for the sticker [id] (us), or null when none was. */
    fun stickerDurationUs(id: Long): Long? = stickerDurations[id]
}
