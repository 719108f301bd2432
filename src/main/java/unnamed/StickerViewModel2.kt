package unnamed

import android.app.Application
import android.graphics.BitmapFactory
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.local.model.GallerySticker
import com.quavetia.stuckyi.data.local.model.StickerHistory
import com.quavetia.stuckyi.data.sticker.Sticker
import com.quavetia.stuckyi.presentation.toast.ToastDisplay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

/**
 * The activity-scoped state of the sticker / text / effect / motion / transition choosers: the pack
 * lists of each category (built by the category's [StickerItemBuilder] through
 * [StickerGroupManager]), the selected category, pack and item, the MY / SEE_ALL menu of each
 * category, recent items, favourites and their notices, and the chooser's click events.
 * Categories are the values of [EffectCategory].
 */
class StickerViewModel2 @Inject constructor(application: Application) : AndroidViewModel(application) {

    @Inject
    lateinit var stickerRepository: StickerRepository

    /** Favourite store packages (a whole pack). */
    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager

    /** Favourite single items. */
    @Inject
    lateinit var itemFavoriteRepository: StoreFavoriteManager2

    @Inject
    lateinit var storeRepository: StoreRepository

    @Inject
    lateinit var noticeRepository: ProjectNoticeManager

    enum class MenuType { MY, SEE_ALL }

    private lateinit var groups: StickerGroupManager
    private val disposables = CompositeDisposable()

    /** The pack-selection subscription of the open chooser page; disposed on back, cancel and error. */
    var subscription: Disposable? = null

    private var currentCategory = EffectCategory.STICKER.value
    private var coverMode = false
    private val menuTypes = HashMap<Long?, MenuType>()
    private val defaultMenuTypes = HashMap<Long?, MenuType>()
    private val layoutStates = HashMap<Pair<Int, Int>, Parcelable>()
    /** category -> (pack id, sticker id) of the selection the favourite button is for. */
    private val packSelections = HashMap<Int, Pair<Long, Long>>()

    // ===== Events of the chooser pages =====
    /** An item tapped in a pack page. */
    val itemClick: Subject<ElementContract> = PublishSubject.create()
    /** An item that became the selected one (a tap on an unselected item, or a scheme). */
    val onItemSelected: Subject<ElementContract> = PublishSubject.create()
    /** The selected item that was tapped again (or deselected with "none"). */
    val onItemUnSelected: Subject<ElementContract> = PublishSubject.create()
    val itemLongClick: Subject<ElementContract> = PublishSubject.create()
    val adjustClick: Subject<ElementContract> = PublishSubject.create()
    val disabledItemClick: Subject<Unit> = PublishSubject.create()
    val photoStickerAddClick: Subject<Unit> = PublishSubject.create()
    /** A sticker was imported from outside the chooser (cut-out); the sticker list is rebuilt. */
    val importEvent: Subject<Unit> = PublishSubject.create()
    val galleryStickerDeleted: Subject<ElementContract> = PublishSubject.create()
    val onOkClick: Subject<Boolean> = PublishSubject.create()
    val onCancelClick: Subject<Unit> = PublishSubject.create()
    val onStoreEvent: Subject<StoreItemType> = PublishSubject.create()
    val onPackSelected: Subject<PackSelectedInfo> = BehaviorSubject.create()
    val forcePackSelect: Subject<PackSelectedInfo> = PublishSubject.create()
    val categoryChanges: Subject<EffectCategory> = BehaviorSubject.create()
    val packTypeSubject: Subject<EffectCategory> = BehaviorSubject.create()
    /** The title and items of the pack whose info page is open; an empty title closes it. */
    val packInfoSubject: Subject<Pair<String, List<ElementContract>>> = BehaviorSubject.createDefault("" to emptyList())
    val toastEvents: Subject<ToastDisplay> = PublishSubject.create()
    val stickerAdjustedEvent: Subject<Long> = PublishSubject.create()
    val refreshEvent: Subject<Unit> = PublishSubject.create()
    /** The id of the item whose sliders are open, -1 for none. */
    val updateAdjustItem: BehaviorSubject<Long> = BehaviorSubject.createDefault(-1L)
    val canAddDetection: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    val autoPlaySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    var isSimpleStyle = false

    // ===== Chooser buttons =====
    val isLoading = MutableLiveData<Boolean>(false)
    val isChooserVisible = MutableLiveData<Boolean>(false)

    /** The chooser panel: EXPANDED while a chooser's item list stands open (DecoChooserFragment's view), else COLLAPSED. */
    val selectedSubItem: BehaviorSubject<ChooserState> = BehaviorSubject.createDefault(ChooserState.COLLAPSED)
    val adjustMode = MutableLiveData<Boolean>(false)
    val okButtonAlpha = MutableLiveData<Float>(0.4f)
    val cancelButtonAlpha = MutableLiveData<Float>(1f)
    val noneAlpha = MutableLiveData<Float>(0.4f)
    val coverNoneAlpha = MutableLiveData<Float>(0.4f)
    val adjustButtonAlpha = MutableLiveData<Float>(1f)
    val layerButtonAlpha = MutableLiveData<Float>(1f)

    /** Runs after the repositories are set: one item builder per category, and the click routing. */
    @Inject
    fun setupGroups() {
        groups = StickerGroupManager(stickerRepository, storeFavoriteRepository, itemFavoriteRepository, storeRepository)
        groups.createAllGroups()
        itemClick.subscribe({ item ->
            val group = groups.getGroupAt(currentCategory)
            if (group.selectedId == item.id) {
                group.resetSelection()
                setItemSelected(false)
                onItemUnSelected.onNext(item)
            } else {
                group.selectStickerItem(item.id)
                setItemSelected(true)
                onItemSelected.onNext(item)
            }
        }, { it.printStackTrace() }).addTo(disposables)
        importEvent.subscribe({ groups.getGroupAt(EffectCategory.STICKER.value).markUpdated() }, { it.printStackTrace() })
            .addTo(disposables)
    }

    /** Opens the chooser: in cover mode the cover categories are used. */
    fun initialize(coverMode: Boolean) {
        this.coverMode = coverMode
        groups.createAllGroups()
    }

    /** The chooser page is laid out: its buttons take the current state. */
    fun onViewReady() {
        setItemSelected(groups.getGroupAt(currentCategory).selectedId != -1L)
    }

    private fun setItemSelected(selected: Boolean) {
        val alpha = if (selected) 1f else 0.4f
        // Item clicks arrive on the io thread (DecorationItemListFragment.onItemClick).
        okButtonAlpha.postValue(alpha)
        noneAlpha.postValue(alpha)
        coverNoneAlpha.postValue(alpha)
    }

    // ===== Categories and packs =====

    /** The pack list of [category] (its history, favourite and store packs). */
    fun getPackListSubject(category: Int): BehaviorSubject<List<ItemsProvider<ElementContract>>> =
        groups.getGroupAt(category).resultPackListSubject

    fun selectCategory(category: Int, reset: Boolean = false) {
        currentCategory = category
        opensOnFaceEffects = false
        groups.setSelectedPosition(category)
        if (reset) {
            groups.getGroupAt(category).resetSelection()
        }
        EffectCategory.findByValue(category)?.let { categoryChanges.onNext(it) }
    }

    /** The effect category opened on its face effects: the next chooser opens on its first pack of effects that find faces. */
    fun selectFaceEffectCategory() {
        selectCategory(EffectCategory.EFFECT.value, true)
        opensOnFaceEffects = true
    }

    /** Set by [selectFaceEffectCategory], cleared by any other category selection; the chooser takes it once. */
    var opensOnFaceEffects = false

    fun isCurrentType(category: Int): Boolean = currentCategory == category

    /** Whether the network error state is on (true while the category's packs failed to load). */
    fun observeEnabled(category: Int): Observable<Boolean> =
        stickerRepository.autoDownloadStates[EffectCategory.toMenuType(category)]
            ?: Observable.just(false)

    /** The pack at [position] of [category] was chosen in the pack menu. */
    fun selectPackItem(category: Int, position: Int, coverMode: Boolean) {
        this.coverMode = coverMode
        val group = groups.getGroupAt(category)
        group.focusedIndex = position
    }

    /** Selects the pack [packId] and its item [itemId] of [category]; the pager moves there when [scroll]. */
    fun selectPack(category: Int, packId: Long, itemId: Long, scroll: Boolean) {
        val packs = getPackListSubject(category).value ?: return
        val position = packs.indexOfFirst { it.id == packId }
        if (position < 0) return
        selectSticker(category, itemId)
        if (scroll) {
            forcePackSelect.onNext(PackSelectedInfo(position, false, itemId))
        }
    }

    /** Marks [stickerId] of [category] as the selected item. */
    fun selectSticker(
        category: Int,
        stickerId: Long,
        isReplace: Boolean = false,
        hasStrengthSlider: Boolean = false,
        fromGridLayout: Boolean = false
    ) {
        val group = groups.getGroupAt(category)
        group.selectStickerItem(stickerId, keepBadge = isReplace)
        setItemSelected(stickerId != -1L)
    }

    /** Opens [category] on the pack that holds [selectedStickerId], the item selected. */
    fun showStickerListAt(category: Int, selectedStickerId: Long, isEditing: Boolean) {
        selectCategory(category)
        selectSticker(category, selectedStickerId, isReplace = isEditing)
        val position = groups.getGroupAt(category).findItemIndex(selectedStickerId, ignoreBody = false, ignoreFooter = true)
        forcePackSelect.onNext(PackSelectedInfo(position, false, selectedStickerId))
    }

    /** Opens [category] on its first pack with nothing selected. */
    fun showDefaultStickerList(category: Int, isEditing: Boolean) {
        selectCategory(category, reset = true)
        setItemSelected(false)
        forcePackSelect.onNext(PackSelectedInfo(0, false, null))
    }

    fun updateStickerSelectionState(category: Int, stickerId: Long, isPackSelected: Boolean, isStickerSelected: Boolean) {
        val group = groups.getGroupAt(category)
        if (isStickerSelected) group.selectStickerItem(stickerId) else group.updateSelection(stickerId)
        setItemSelected(isStickerSelected)
    }

    fun clearSelection(category: Int = currentCategory, notify: Boolean = false) {
        val group = groups.getGroupAt(category)
        val selectedId = group.selectedId
        group.resetSelection()
        setItemSelected(false)
        if (notify && selectedId != -1L) {
            group.updateSelection(selectedId)
        }
    }

    /** The selection ([packId], [stickerId]) of [category] that the favourite button is for. */
    fun setPackSelection(category: Int, packId: Long, stickerId: Long) {
        packSelections[category] = packId to stickerId
    }

    /** Rebuilds the pack list of [category] (favourites or the selection changed). */
    fun refreshPackData(category: Int) {
        groups.getGroupAt(category).markUpdated()
    }

    fun refreshFavorites() {
        refreshPackData(currentCategory)
    }

    /** Asks the editor to open the store on [type]. */
    fun showStoreMenu(type: StoreItemType) {
        onStoreEvent.onNext(type)
    }

    // ===== MY / SEE_ALL menu =====

    fun getMenuType(categoryId: Long?): MenuType? = menuTypes[categoryId] ?: defaultMenuTypes[categoryId]

    fun setMenuType(categoryId: Long?, type: MenuType) {
        menuTypes[categoryId] = type
    }

    fun setDefaultMenuType(categoryId: Long?, type: MenuType) {
        defaultMenuTypes[categoryId] = type
    }

    fun isFavoriteCategorySelected(): Boolean = getMenuType(currentCategory.toLong()) == MenuType.MY

    /** The recent items of [category]: the items of its history pack. */
    fun getRecentItems(category: Int): List<ElementContract>? =
        getPackListSubject(category).value?.firstOrNull { it.id == HistoryStickerPack.getPackId() }?.items

    /** The recent items of the pack [categoryId] in the current category: the history items picked in that pack. */
    fun getRecentItems(categoryId: Long?): List<StickerViewItem2>? =
        getRecentItems(currentCategory)?.filterIsInstance<StickerViewItem2>()?.filter { it.categoryId == categoryId }

    /** The stickers of the store pack [packId] in the current category (the items that carry its id). */
    fun getPackStickers(packId: Long): List<StickerViewItem2> =
        getPackListSubject(currentCategory).value.orEmpty()
            .flatMap { it.items }
            .filterIsInstance<StickerViewItem2>()
            .flatMap { listOf(it) + it.children.orEmpty() }
            .filter { it.packId == packId }
            .distinctBy { it.id }

    /** The favourite state of the store pack the pack detail shows, as its favourites change. */
    inner class StoreFavoriteUpdater {
        val updates: Observable<PackFavorite>
            get() = packInfoSubject.switchMap { (_, items) ->
                val packId = items.filterIsInstance<StickerViewItem2>().firstOrNull()?.packId
                if (packId == null) {
                    Observable.empty()
                } else {
                    storeFavoriteRepository.getFavoriteResultsFor(packId, StoreItemType.STICKER)
                        .toObservable()
                        .map { PackFavorite(packId, it.isNotEmpty()) }
                }
            }
    }

    class PackFavorite(val packId: Long, val isFavorite: Boolean)

    val storeFavoriteUpdater = StoreFavoriteUpdater()

    /** Opens the pack detail of a favourite pack item: the pack's title and its stickers. */
    fun selectEffectPackItem(item: ElementContract) {
        val pack = item as? StickerViewItem2 ?: return
        packInfoSubject.onNext((pack.subtitle ?: "") to pack.children.orEmpty())
    }

    fun getLayoutState(category: Int, packIndex: Int): Parcelable? = layoutStates[category to packIndex]

    fun saveLayoutState(category: Int, packIndex: Int, state: Parcelable) {
        layoutStates[category to packIndex] = state
    }

    fun closePackInfo() {
        packInfoSubject.onNext("" to emptyList())
    }

    // ===== Histories =====

    fun addRecentSticker(stickerId: Long, categoryId: Long, category: Int, localStickerType: Sticker.LocalStickerType, packageId: Long) {
        saveStickerHistories(category, listOf(StickerHistory(stickerId, System.currentTimeMillis(), category, categoryId, localStickerType, packageId)))
    }

    fun addToHistory(itemId: Long, categoryId: Long, category: Int) {
        saveStickerHistories(category, listOf(StickerHistory(itemId, System.currentTimeMillis(), category, categoryId)))
    }

    fun saveStickerHistories(category: Int, histories: List<StickerHistory>) {
        Completable.fromAction { stickerRepository.stickerDao.insertStickerHistories(histories) }
            .subscribeOn(Schedulers.io())
            .subscribe({ refreshPackData(category) }, { it.printStackTrace() })
            .addTo(disposables)
    }

    // ===== Gallery stickers =====

    /** Stores [image] as a gallery sticker and adds it to the sticker list. */
    fun importGallerySticker(scope: CoroutineScope, image: GallerySticker, workSize: SizeCompat) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(image.originalFilePath, options)
        image.originalPhotoWidth = options.outWidth
        image.originalPhotoHeight = options.outHeight
        image.mId = stickerRepository.stickerDao.insertGallerySticker(image)
        // The chooser's gallery cells and the sticker loader go by the sticker id, not the row id
        // (mId): the row gets its gallery id, and the photo becomes a local sticker with that id.
        image.stickerId = GallerySticker.toGalleryId(image.mId)
        stickerRepository.stickerDao.insertGallerySticker(image)
        stickerRepository.saveGalleryStickerFiles(image)
        groups.loadGalleryStickers(listOf(image)) { refreshPackData(EffectCategory.STICKER.value) }
    }

    /** Removes the gallery sticker [item]; the trims that use it are removed by the listeners. */
    fun deleteSticker(item: ElementContract) {
        Completable.fromAction { stickerRepository.stickerDao.deleteGallerySticker(item.id) }
            .subscribeOn(Schedulers.io())
            .subscribe({
                galleryStickerDeleted.onNext(item)
                refreshPackData(EffectCategory.STICKER.value)
            }, { it.printStackTrace() })
            .addTo(disposables)
    }

    // ===== Favourite notices =====

    fun shouldShowFavoriteOnToast(): Boolean = !noticeRepository.getIsOpenedProjectFavoriteOnTooltip()

    fun markFavoriteOnToastShown() {
        noticeRepository.setIsOpenedProjectFavoriteOnTooltip()
    }

    fun shouldShowFavoriteOffToast(): Boolean = !noticeRepository.getIsOpenedProjectFavoriteOffTooltip()

    fun markFavoriteOffToastShown() {
        noticeRepository.setIsOpenedProjectFavoriteOffTooltip()
    }

    fun shouldShowFavoriteBanner(): Boolean = noticeRepository.shouldShowProjectFavoriteBanner()

    fun markFavoriteBannerShown() {
        noticeRepository.markProjectFavoriteBannerSeen()
    }

    /** The banner was closed before it was read: it may come back a few times more. */
    fun dismissFavoriteBanner() {
        noticeRepository.incrementProjectFavoriteBannerSkipCountIfNeeded()
    }

    override fun onCleared() {
        subscription?.dispose()
        disposables.dispose()
        groups.dispose()
        super.onCleared()
    }

    // sticker chooser

    /** The favourite single stickers (the chooser's long press on a sticker). */
    val itemFavorites: StoreFavoriteManager2
        get() = itemFavoriteRepository

    /** The favourite store packs (the chooser's long press on a pack). */
    val packageFavorites: StoreFavoriteManager
        get() = storeFavoriteRepository

    /** The sticker ([stickerId]) of the item [itemId] that the favourite button of [category] stands for. */
    fun setFavoriteTarget(category: Int, itemId: Long?, stickerId: Long) {
        setPackSelection(category, itemId ?: -1L, stickerId)
    }

    /** Shows the favourite marks of [category] again after its favourite target changed. */
    fun refreshFavoriteTarget(category: Int) {
        refreshPackData(category)
    }

    /** The items of the store pack that lists the sticker [stickerId] in the current category (empty when none does). */
    fun findStorePackageItems(stickerId: Long): List<StickerViewItem2> {
        val items = getPackListSubject(currentCategory).value.orEmpty()
            .flatMap { it.items }
            .filterIsInstance<StickerViewItem2>()
            .flatMap { listOf(it) + it.children.orEmpty() }
        val packId = items.firstOrNull { it.id == stickerId && it.packId != null }?.packId ?: return emptyList()
        return items.filter { it.packId == packId }
    }
}
