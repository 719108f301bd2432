/*
 * Keeps the user's favorite store packages. Favorites are read per item type from the favorite DAO
 * as Flowables, invalid ones are dropped, and the rest are joined with package views from a
 * StoreRepository to build lists for the favorites screen. Most of these lists are ordered newest
 * favorite first. Writes (add, remove, save) run as fire-and-forget Maybe jobs on the io
 * scheduler, and each also updates a NewFavoriteCounter; the counter's BehaviorSubject reports
 * whether unseen favorite ids remain and its id list is mirrored into FavoritePrefs.
 * getFavoriteViews either matches favorites against cached store groups or loads package views by
 * store id.
 */
package unnamed

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.data.local.FavoriteDao
import com.quavetia.stuckyi.data.local.FavoritePrefs
import com.quavetia.stuckyi.data.local.ItemFavoriteDao
import com.quavetia.stuckyi.data.local.StoreLinkDao
import com.quavetia.stuckyi.data.local.model.favorite.BridgeFavorite
import com.quavetia.stuckyi.data.local.model.favorite.BridgeStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.EffectFavorite
import com.quavetia.stuckyi.data.local.model.favorite.EffectStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.FilterFavorite
import com.quavetia.stuckyi.data.local.model.favorite.FilterStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.SfxFavorite
import com.quavetia.stuckyi.data.local.model.favorite.SfxStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.SoundFavorite
import com.quavetia.stuckyi.data.local.model.favorite.SoundStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.StickerFavorite
import com.quavetia.stuckyi.data.local.model.favorite.StickerStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.favorite.TextFavorite
import com.quavetia.stuckyi.data.local.model.favorite.TextStoreFavoriteResult
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreBridgeLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreEffectLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreFilterLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSfxLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreSoundLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreStickerLinkInfo
import com.quavetia.stuckyi.data.local.model.storeInfo.StoreTextLinkInfo
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import javax.inject.Inject

/**
 * Built with no constructor arguments. Every collaborator arrives through field injection and
 * through the injected init method, so no method here may be called before injection has finished.
 */
class StoreFavoriteManager @Inject constructor() {
    @Inject
    lateinit var storeDao: StoreLinkDao
    @Inject
    lateinit var favoriteDao: FavoriteDao
    @Inject
    lateinit var itemFavoriteDao: ItemFavoriteDao
    /**
     * Not injected itself. initNewFavoriteCounter assigns it from favoritePrefs, and reading it
     * before that call throws UninitializedPropertyAccessException. Add, remove, save and clear
     * all go through it.
     */
    lateinit var newFavoriteCounter: NewFavoriteCounter
    @Inject
    lateinit var favoritePrefs: FavoritePrefs

    /**
     * Emits again whenever any favorite list or the repository's store groups change.
     * combineLatest waits until both sources have emitted once. Each emission keeps only packages
     * that match a favorite by store id and by item id list. The output follows the favorite
     * lists' order, except in the all-categories branch, which sorts by timestamp.
     */
    fun getCombinedFavoriteViews(
            type: EditFavoriteCategoryType,
            storeRepository: StoreRepository
    ): Flowable<List<StoreViewItem.Package>> {
        // The repository source is an Observable. BackpressureStrategy.LATEST keeps only the
        // newest group list if the combining stage falls behind.
        return Flowable.combineLatest<FavoriteResultBundle, List<StoreViewItem.Group>, Pair<FavoriteResultBundle, List<StoreViewItem.Group>>>(
                getAllFavorites(),
                storeRepository.observeStoreViewGroups().toFlowable(BackpressureStrategy.LATEST)
        ) { bundle, groups -> Pair(bundle, groups) }.map { pair ->
            val (bundle, groups) = pair
            val storeViews = groups
            val resultBundle = bundle
            val filteredViews = mutableListOf<StoreViewItem.Package>()

            // For a single-type category, only groups whose getSpecificItemType() equals that type
            // are searched. For example, an EFFECT favorite whose package sits only in a
            // STICKER-typed group is not shown under EFFECT.
            when (type) {
                EditFavoriteCategoryType.EFFECT -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.EFFECT }
                    addMatchingPackages(group, resultBundle.effectResults, filteredViews)
                }

                EditFavoriteCategoryType.FILTER -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.FILTER }
                    addMatchingPackages(group, resultBundle.filterResults, filteredViews)
                }

                EditFavoriteCategoryType.STICKER -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.STICKER }
                    addMatchingPackages(group, resultBundle.stickerResults, filteredViews)
                }

                EditFavoriteCategoryType.TEXT -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.TEXT }
                    addMatchingPackages(group, resultBundle.textResults, filteredViews)
                }

                EditFavoriteCategoryType.BRIDGE -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.BRIDGE }
                    addMatchingPackages(group, resultBundle.bridgeResults, filteredViews)
                }

                EditFavoriteCategoryType.SOUND -> {
                    val group = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.SOUND }
                    addMatchingPackages(group, resultBundle.soundResults, filteredViews)
                    // SOUND covers both sound and sfx favorites. Sound matches are appended first
                    // and sfx matches after them, with no sort across the two.
                    val group2 = storeViews.filter { view -> view.type.getSpecificItemType() == StoreItemType.SFX }
                    addMatchingPackages(group2, resultBundle.sfxResults, filteredViews)
                }

                else -> {
                    // All categories, newest favorite first
                    val allResults = (resultBundle.effectResults + resultBundle.stickerResults + resultBundle.textResults + resultBundle.filterResults + resultBundle.soundResults + resultBundle.sfxResults + resultBundle.bridgeResults)
                        .sortedByDescending { result -> result.timeStamp }
                    // This branch searches every group whatever its type, and the output follows
                    // the timestamp sort. For example, favorites stamped 300, 100 and 200 yield
                    // their packages in the order 300, 200, 100.
                    addMatchingPackages(storeViews, allResults, filteredViews)
                }
            }
            // Returns a read-only copy, so the mutable builder list is not handed downstream.
            filteredViews.toList()
        }
    }

    /**
     * When StoreRepository reports a cached store list, this defers to the group-matching path.
     * Otherwise it asks the repository for package views by the favorites' store ids, pairs each
     * view with its favorite's timestamp, and sorts newest first. Unlike the group path, this path
     * does not compare item id lists.
     */
    fun getFavoriteViews(
            type: EditFavoriteCategoryType,
            storeRepository: StoreRepository
    ): Flowable<List<StoreViewItem.Package>> {
        if (StoreRepository.isStoreListCached()) {
            return getCombinedFavoriteViews(type, storeRepository)
        }

        when (type) {
            EditFavoriteCategoryType.SOUND -> {
                // Sound and sfx favorites are combined so that their views can be merged into one
                // list sorted by timestamp across both types. A change to either list rebuilds the
                // whole result.
                return Flowable.combineLatest<List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, Pair<List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>>>(
                        getStoreFavoriteList2(StoreItemType.SOUND),
                        getStoreFavoriteList2(StoreItemType.SFX)
                ) { soundResults, sfxResults -> Pair(soundResults, sfxResults) }
                    .subscribeOn(Schedulers.io())
                    .map { pair ->
                        val soundResults = pair.first
                        val sfxResults = pair.second
                        // blockingGet(emptyList()) waits for the repository Maybe inside map, on
                        // the thread delivering the emission. It yields an empty list if the Maybe
                        // completes without a value.
                        val soundViews = storeRepository.getPackageViews(StoreItemType.SOUND, soundResults.map { result -> result.storeId }).blockingGet(emptyList())
                        val sfxViews = storeRepository.getPackageViews(StoreItemType.SFX, sfxResults.map { result -> result.storeId }).blockingGet(emptyList())
                        val pairedViews = mutableListOf<Pair<Long, StoreViewItem.Package>>()
                        pairByStoreId(soundViews, soundResults, pairedViews)
                        pairByStoreId(sfxViews, sfxResults, pairedViews)
                        // Sorting happens after both types are paired. For example, sound favorite
                        // A at 500 and sfx favorite B at 700 produce [B, A].
                        pairedViews.sortedByDescending { pair -> pair.first }.map { pair -> pair.second }
                    }
            }
            EditFavoriteCategoryType.EFFECT, EditFavoriteCategoryType.FILTER, EditFavoriteCategoryType.STICKER, EditFavoriteCategoryType.TEXT, EditFavoriteCategoryType.BRIDGE -> {
                // The outer branch admits only these five categories, so the else arm is never
                // taken. It exists only because a when used as an expression must be exhaustive.
                val itemType = when (type) {
                    EditFavoriteCategoryType.EFFECT -> StoreItemType.EFFECT
                    EditFavoriteCategoryType.FILTER -> StoreItemType.FILTER
                    EditFavoriteCategoryType.STICKER -> StoreItemType.STICKER
                    EditFavoriteCategoryType.TEXT -> StoreItemType.TEXT
                    EditFavoriteCategoryType.BRIDGE -> StoreItemType.BRIDGE
                    else -> StoreItemType.EFFECT
                }
                // flatMapMaybe turns each new favorite list into a repository lookup. A lookup
                // that completes empty emits nothing for that list. Lookups for successive lists
                // are merged, so their results arrive in completion order.
                return getStoreFavoriteList2(itemType)
                    .subscribeOn(Schedulers.io())
                    .flatMapMaybe { favoriteList -> loadStoreViewsFor(storeRepository, itemType, favoriteList) }
            }
            else -> {
                // Any other category loads views for all seven types through buildAllFavoriteViews
                // and sorts them together by timestamp.
                return getAllFavorites()
                    .subscribeOn(Schedulers.io())
                    .map { bundle -> buildAllFavoriteViews(storeRepository, bundle) }
            }
        }
    }

    /**
     * Returns at once; the counter update and the insert run later on the io scheduler.
     * stickerExtra is stored only for stickers. subscribe() has no error consumer here, so a
     * failure goes to RxJavaPlugins.onError.
     */
    fun addFavorite(storeId: Long, stickerIdList: List<Long>, storeItemType: StoreItemType, stickerExtra: Int? = null) {
        Maybe.fromCallable {
            insertFavoriteAction(this, storeId, storeItemType, stickerIdList, stickerExtra)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * The counter empties its list, emits false and persists the empty list, all on the caller's
     * thread.
     */
    fun clearNewFavorites() {
        newFavoriteCounter.clearNewFavorites()
    }

    /**
     * Watches the favorites of one store package for the given type and keeps only results whose
     * isValid is true. A type outside the seven handled gives a Flowable that fails at once.
     * getStoreFavoriteList2 instead gives an empty list for such a type.
     */
    fun getFavoriteResultsFor(storeId: Long, storeItemType: StoreItemType): Flowable<List<StoreFavoriteResult<*, *>>> {
        return when (storeItemType) {
            // Each keepValid filter casts every element to the type's concrete result class. If
            // the DAO emitted another class, the filter would throw ClassCastException and end the
            // stream with an error.
            StoreItemType.STICKER -> favoriteDao.observeStickerStoreFavoritesByPackage(storeId)
                    .map { keepValidStickerResultsById(it) }
                    .map { castStickerResults(it) }
            StoreItemType.EFFECT -> favoriteDao.observeEffectStoreFavoritesByPackage(storeId)
                    .map { keepValidEffectResults(it) }
                    .map { castEffectResults(it) }
            StoreItemType.BRIDGE -> favoriteDao.observeBridgeStoreFavoritesByPackage(storeId)
                    .map { keepValidBridgeResults(it) }
                    .map { castBridgeResults(it) }
            StoreItemType.SOUND -> favoriteDao.observeSoundStoreFavoritesByPackage(storeId)
                    .map { keepValidSoundResults(it) }
                    .map { castSoundResults(it) }
            StoreItemType.SFX -> favoriteDao.observeSfxStoreFavoritesByPackage(storeId)
                    .map { keepValidSfxResults(it) }
                    .map { castSfxResults(it) }
            StoreItemType.TEXT -> favoriteDao.observeTextStoreFavoritesByPackage(storeId)
                    .map { keepValidTextResults(it) }
                    .map { castTextResults(it) }
            StoreItemType.FILTER -> favoriteDao.observeFilterStoreFavoritesByPackage(storeId)
                    .map { keepValidFilterResults(it) }
                    .map { castFilterResults(it) }
            else -> Flowable.error(Throwable("check type"))
        }
    }

    /**
     * Watches all favorites of one type across every package, valid ones only. Every list-building
     * path here starts from this method. An unhandled type yields a single empty list and then
     * completes.
     */
    fun getStoreFavoriteList2(storeItemType: StoreItemType): Flowable<List<StoreFavoriteResult<*, *>>> {
        return when (storeItemType) {
            StoreItemType.STICKER -> favoriteDao.observeAllStickerStoreFavorites()
                    .map { keepValidStickerResults(it) }
                    .map { castStickerFavorites(it) }
            StoreItemType.EFFECT -> favoriteDao.observeAllEffectStoreFavorites()
                    .map { keepValidEffectFavorites(it) }
                    .map { castEffectFavorites(it) }
            StoreItemType.BRIDGE -> favoriteDao.observeAllBridgeStoreFavorites()
                    .map { keepValidBridgeFavorites(it) }
                    .map { castBridgeFavorites(it) }
            StoreItemType.SOUND -> favoriteDao.observeAllSoundStoreFavorites()
                    .map { keepValidSoundFavorites(it) }
                    .map { castSoundFavorites(it) }
            StoreItemType.SFX -> favoriteDao.observeAllSfxStoreFavorites()
                    .map { keepValidSfxFavorites(it) }
                    .map { castSfxFavorites(it) }
            StoreItemType.TEXT -> favoriteDao.observeAllTextStoreFavorites()
                    .map { keepValidTextFavorites(it) }
                    .map { castTextFavorites(it) }
            StoreItemType.FILTER -> favoriteDao.observeAllFilterStoreFavorites()
                    .map { keepValidFilterFavorites(it) }
                    .map { castFilterFavorites(it) }
            else -> Flowable.just(emptyList())
        }
    }

    /**
     * Emits a first bundle only after all seven type lists have emitted once, then a new bundle
     * whenever any of them changes. The lambda's parameters follow the source order, so reordering
     * the sources without the parameters would put lists in the wrong bundle fields.
     */
    fun getAllFavorites(): Flowable<FavoriteResultBundle> {
        return Flowable.combineLatest<List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, List<StoreFavoriteResult<*, *>>, FavoriteResultBundle>(
                getStoreFavoriteList2(StoreItemType.EFFECT),
                getStoreFavoriteList2(StoreItemType.STICKER),
                getStoreFavoriteList2(StoreItemType.TEXT),
                getStoreFavoriteList2(StoreItemType.FILTER),
                getStoreFavoriteList2(StoreItemType.SOUND),
                getStoreFavoriteList2(StoreItemType.SFX),
                getStoreFavoriteList2(StoreItemType.BRIDGE)
        ) { effectResults, stickerResults, textResults, filterResults, soundResults, sfxResults, bridgeResults ->
            FavoriteResultBundle(effectResults, stickerResults, textResults, filterResults, soundResults, sfxResults, bridgeResults)
        }
    }

    /**
     * Dagger runs injected methods after injected fields, so favoritePrefs is already set here.
     * The counter reads the stored ids as it is built, which restores the saved new-favorite
     * state.
     */
    @Inject
    fun initNewFavoriteCounter() {
        newFavoriteCounter = NewFavoriteCounter(favoritePrefs)
    }

    /**
     * A BehaviorSubject replays its latest value, so each new subscriber gets the current flag at
     * once. The flag is true while any unseen favorite id is held.
     */
    fun observeNewFavorites(): Observable<Boolean> {
        return newFavoriteCounter.hasNewFavorites
    }

    /**
     * Runs on the io scheduler. A failure is printed and otherwise ignored, and the success
     * callback receives Unit and does nothing.
     */
    fun removeFavorite(storeId: Long, storeItemType: StoreItemType) {
        Maybe.fromCallable { removeFavoriteAction(this, storeId, storeItemType) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { success -> onRemoveSuccess(success) },
                Throwable::printStackTrace
            )
    }

    /**
     * Each store id in the list is first removed from the new-favorite set, then the whole list is
     * inserted through one DAO call. Both steps run on the io scheduler.
     */
    fun saveFavorites(favoriteList: List<Pair<Long, StorePackageView>>) {
        Maybe.fromCallable { saveFavoriteListAction(favoriteList, this) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { success -> onSaveSuccess(success) },
                Throwable::printStackTrace
            )
    }

    /**
     * Tracks store ids that were favorited but not yet seen. Every change emits whether the list
     * is non-empty and writes the whole list back to prefs. The methods are synchronized on the
     * instance, so one call's mutation, emission and persistence finish before another call
     * starts.
     */
    class NewFavoriteCounter(private val favoritePrefs: FavoritePrefs) {
        val hasNewFavorites: BehaviorSubject<Boolean> = BehaviorSubject.create()
        /**
         * This is a list, not a set. Adding the same id twice keeps two entries, and
         * removeNewFavorite drops only the first, so the flag stays true until both are removed.
         */
        private var favoriteIds1: MutableList<Long>

        init {
            favoriteIds1 = favoritePrefs.getFavoriteIds().toMutableList()
            // Seeds the subject so the first subscriber gets the stored state. For example, two
            // saved ids emit true, and none emits false.
            hasNewFavorites.onNext(favoriteIds1.isNotEmpty())
        }

        @Synchronized fun addNewFavorite(storeId: Long) {
            favoriteIds1.add(storeId)
            hasNewFavorites.onNext(favoriteIds1.isNotEmpty())
            persistFavoriteIds()
        }

        @Synchronized fun clearNewFavorites() {
            favoriteIds1.clear()
            hasNewFavorites.onNext(favoriteIds1.isNotEmpty())
            persistFavoriteIds()
        }

        @Synchronized fun removeNewFavorite(storeId: Long) {
            // remove with a Long argument removes by value, the first equal element, not by index.
            // An id that is absent leaves the list unchanged, but the flag is still emitted and
            // the list is still saved.
            favoriteIds1.remove(storeId)
            hasNewFavorites.onNext(favoriteIds1.isNotEmpty())
            persistFavoriteIds()
        }

        @Synchronized fun persistFavoriteIds() {
            // Writes the current list, with duplicates and insertion order kept.
            favoritePrefs.setFavoriteIds(favoriteIds1)
        }
    }

    /**
     * Holds one snapshot of all seven type lists, as combined by getAllFavorites. Each field holds
     * only valid results of its type.
     */
    data class FavoriteResultBundle(
            val effectResults: List<StoreFavoriteResult<*, *>>,
            val stickerResults: List<StoreFavoriteResult<*, *>>,
            val textResults: List<StoreFavoriteResult<*, *>>,
            val filterResults: List<StoreFavoriteResult<*, *>>,
            val soundResults: List<StoreFavoriteResult<*, *>>,
            val sfxResults: List<StoreFavoriteResult<*, *>>,
            val bridgeResults: List<StoreFavoriteResult<*, *>>
    ) {
        /**
         * The labels c1 to c7 follow constructor order: effect, sticker, text, filter, sound, sfx,
         * bridge.
         */
        override fun toString(): String =
                "MultiComponent(c1=$effectResults, c2=$stickerResults, c3=$textResults, c4=$filterResults, c5=$soundResults, c6=$sfxResults, c7=$bridgeResults)"
    }

    /**
     * Holds the stateless helpers. Those that touch the DAOs or the counter take the manager as an
     * explicit argument.
     */
    companion object {
        // Adds a copy of every package whose id and item ids match a stored favorite
        private fun addMatchingPackages(groups: List<StoreViewItem.Group>, results: List<StoreFavoriteResult<*, *>>, filteredViews: MutableList<StoreViewItem.Package>) {
            for (result in results) {
                // A result with no stored favorite is skipped, because matching needs that
                // favorite's item id list.
                val favorite = result.storeFavorite ?: continue
                for (group in groups) {
                    // A package matches only when its id equals the store id and its item id list
                    // equals the favorite's list element by element, in the same order. For
                    // example, [1, 2] does not match [2, 1], so a package whose items changed
                    // after favoriting drops out.
                    val foundPackages = group.packages.firstOrNull { storePackage -> storePackage.getItemIdList() == favorite.stickerIdList && storePackage.id == result.storeId }
                    if (foundPackages != null) {
                        // The package is added once, from the first group that holds a match (a
                        // package may stand in two groups). The view gets copy() of the package
                        // rather than the instance held in the group.
                        filteredViews.add(foundPackages.copy())
                        break
                    }
                }
            }
        }

        /**
         * Runs seven blocking repository lookups in a row, one per type. It then pairs each view
         * with its favorite's timestamp and sorts them all newest first. A view with no favorite
         * for its store id is dropped.
         */
        private fun buildAllFavoriteViews(storeRepository: StoreRepository, bundle: FavoriteResultBundle): List<StoreViewItem.Package> {
            val effectViews = storeRepository.getPackageViews(StoreItemType.EFFECT, bundle.effectResults.map { result -> result.storeId }).blockingGet(emptyList())
            val stickerViews = storeRepository.getPackageViews(StoreItemType.STICKER, bundle.stickerResults.map { result -> result.storeId }).blockingGet(emptyList())
            val textViews = storeRepository.getPackageViews(StoreItemType.TEXT, bundle.textResults.map { result -> result.storeId }).blockingGet(emptyList())
            val filterViews = storeRepository.getPackageViews(StoreItemType.FILTER, bundle.filterResults.map { result -> result.storeId }).blockingGet(emptyList())
            val soundViews = storeRepository.getPackageViews(StoreItemType.SOUND, bundle.soundResults.map { result -> result.storeId }).blockingGet(emptyList())
            val sfxViews = storeRepository.getPackageViews(StoreItemType.SFX, bundle.sfxResults.map { result -> result.storeId }).blockingGet(emptyList())
            val bridgeViews = storeRepository.getPackageViews(StoreItemType.BRIDGE, bundle.bridgeResults.map { result -> result.storeId }).blockingGet(emptyList())
            val pairedViews = mutableListOf<Pair<Long, StoreViewItem.Package>>()
            pairByStoreId(effectViews, bundle.effectResults, pairedViews)
            pairByStoreId(stickerViews, bundle.stickerResults, pairedViews)
            pairByStoreId(textViews, bundle.textResults, pairedViews)
            pairByStoreId(filterViews, bundle.filterResults, pairedViews)
            pairByStoreId(soundViews, bundle.soundResults, pairedViews)
            pairByStoreId(sfxViews, bundle.sfxResults, pairedViews)
            pairByStoreId(bridgeViews, bundle.bridgeResults, pairedViews)
            // For example, an effect at 100, a sticker at 400 and a text at 250 come out as
            // sticker, text, effect. Views with equal timestamps keep their pairing order, because
            // the sort is stable.
            return pairedViews.sortedByDescending { pair -> pair.first }.map { pair -> pair.second }
        }

        // Pairs each view with the timestamp of the favorite that has its store id
        private fun pairByStoreId(views: List<StoreViewItem.Package>, results: List<StoreFavoriteResult<*, *>>, outPairs: MutableList<Pair<Long, StoreViewItem.Package>>) {
            // Output order follows views, not results, and each view yields at most one pair. If
            // two favorites share a store id, the first one's timestamp is used.
            for (view in views) {
                val foundResult = results.firstOrNull { result -> view.id == result.storeId }
                if (foundResult != null) {
                    outPairs.add(Pair(foundResult.timeStamp, view))
                }
            }
        }

        /**
         * Maps the repository's Maybe to views sorted newest favorite first. An empty Maybe stays
         * empty.
         */
        private fun loadStoreViewsFor(storeRepository: StoreRepository, storeItemType: StoreItemType, favoriteList: List<StoreFavoriteResult<*, *>>) = storeRepository
            .getPackageViews(storeItemType, favoriteList.map { result -> result.storeId })
            .map { storeViews ->
                val pairedViews = mutableListOf<Pair<Long, StoreViewItem.Package>>()
                pairByStoreId(storeViews, favoriteList, pairedViews)
                pairedViews.sortedByDescending { it.first }.map { it.second }
            }

        /**
         * Marks the id as new before the insert. The timestamp from System.currentTimeMillis() is
         * what later drives newest-first ordering. The id is added to the counter again on every
         * call, even for a package already favorited.
         */
        private fun insertFavoriteAction(manager: StoreFavoriteManager, storeId: Long, storeItemType: StoreItemType, stickerIdList: List<Long>, stickerExtra: Int?) {
            manager.newFavoriteCounter.addNewFavorite(storeId)

            when (storeItemType) {
                StoreItemType.STICKER -> manager.favoriteDao.insertStickerFavorite(StickerFavorite(storeId, System.currentTimeMillis(), stickerIdList, stickerExtra))
                StoreItemType.EFFECT -> manager.favoriteDao.insertEffectFavorite(EffectFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                StoreItemType.BRIDGE -> manager.favoriteDao.insertBridgeFavorite(BridgeFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                StoreItemType.SOUND -> manager.favoriteDao.insertSoundFavorite(SoundFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                StoreItemType.SFX -> manager.favoriteDao.insertSfxFavorite(SfxFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                StoreItemType.TEXT -> manager.favoriteDao.insertTextFavorite(TextFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                StoreItemType.FILTER -> manager.favoriteDao.insertFilterFavorite(FilterFavorite(storeId, System.currentTimeMillis(), stickerIdList))
                else -> {}
            }
        }

        /**
         * First drops the id from the new-favorite set. Then, for the given type, it looks up the
         * store link, deletes the item-favorite group keyed by that link's stickerId, and deletes
         * the type's store favorites for the id. Link lookup errors are printed. The Disposable
         * returned by subscribe is not kept.
         */
        private fun removeFavoriteAction(manager: StoreFavoriteManager, storeId: Long, storeItemType: StoreItemType) {
            manager.newFavoriteCounter.removeNewFavorite(storeId)

            when (storeItemType) {
                StoreItemType.STICKER -> {
                    manager.storeDao.getStickerLink(storeId)
                        .subscribe({ link -> removeStickerLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteStickerStoreFavorites(storeId)
                }
                StoreItemType.EFFECT -> {
                    manager.storeDao.getEffectLink(storeId)
                        .subscribe({ link -> removeEffectLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteEffectStoreFavorites(storeId)
                }
                StoreItemType.BRIDGE -> {
                    manager.storeDao.getBridgeLink(storeId)
                        .subscribe({ link -> removeBridgeLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteBridgeStoreFavorites(storeId)
                }
                StoreItemType.SOUND -> {
                    manager.storeDao.getSoundLink(storeId)
                        .subscribe({ link -> removeSoundLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteSoundStoreFavorites(storeId)
                }
                StoreItemType.SFX -> {
                    manager.storeDao.getSfxLink(storeId)
                        .subscribe({ link -> removeSfxLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteSfxFavorites(storeId)
                }
                StoreItemType.TEXT -> {
                    manager.storeDao.getTextLink(storeId)
                        .subscribe({ link -> removeTextLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteTextStoreFavorites(storeId)
                }
                StoreItemType.FILTER -> {
                    manager.storeDao.getFilterLink(storeId)
                        .subscribe({ link -> removeFilterLink(manager, link) }, Throwable::printStackTrace)
                    manager.favoriteDao.deleteFilterStoreFavorites(storeId)
                }
                else -> {}
            }
        }

        /**
         * Each remove-link helper deletes, through itemFavoriteDao, the group whose key is the
         * link's stickerId field, for its own type.
         */
        private fun removeFilterLink(manager: StoreFavoriteManager, link: StoreFilterLinkInfo) {
            manager.itemFavoriteDao.deleteFilterGroup(link.stickerId)
        }

        private fun removeStickerLink(manager: StoreFavoriteManager, link: StoreStickerLinkInfo) {
            manager.itemFavoriteDao.deleteStickerGroup(link.stickerId)
        }

        private fun removeTextLink(manager: StoreFavoriteManager, link: StoreTextLinkInfo) {
            manager.itemFavoriteDao.deleteTextGroup(link.stickerId)
        }

        private fun removeEffectLink(manager: StoreFavoriteManager, link: StoreEffectLinkInfo) {
            manager.itemFavoriteDao.deleteEffectGroup(link.stickerId)
        }

        private fun removeBridgeLink(manager: StoreFavoriteManager, link: StoreBridgeLinkInfo) {
            manager.itemFavoriteDao.deleteBridgeGroup(link.stickerId)
        }

        private fun removeSoundLink(manager: StoreFavoriteManager, link: StoreSoundLinkInfo) {
            manager.itemFavoriteDao.deleteSoundGroup(link.stickerId)
        }

        private fun removeSfxLink(manager: StoreFavoriteManager, link: StoreSfxLinkInfo) {
            manager.itemFavoriteDao.deleteSfxGroup(link.stickerId)
        }

        /**
         * The package view half of each pair is not used by the counter; the whole pair list goes
         * to insertStoreFavorites unchanged.
         */
        private fun saveFavoriteListAction(favoriteList: List<Pair<Long, StorePackageView>>, manager: StoreFavoriteManager) {
            for (pair in favoriteList) {
                val (storeId, _) = pair
                manager.newFavoriteCounter.removeNewFavorite(storeId)
            }
            manager.favoriteDao.insertStoreFavorites(favoriteList)
        }

        /**
         * These empty success handlers let subscribe take a separate error consumer, which prints
         * the stack trace.
         */
        private fun onSaveSuccess(success: Unit) {}
        private fun onRemoveSuccess(success: Unit) {}

        /**
         * Each cast helper returns the same list, typed as it already was.
         */
        private fun castEffectResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        /**
         * Each keepValid helper keeps the elements whose isValid is true. It throws
         * ClassCastException if an element is not of the named result class.
         */
        private fun keepValidEffectResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as EffectStoreFavoriteResult).isValid }
        }

        private fun castBridgeResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidBridgeResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as BridgeStoreFavoriteResult).isValid }
        }

        private fun castFilterResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun castStickerResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidFilterResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as FilterStoreFavoriteResult).isValid }
        }

        /**
         * Filters exactly like keepValidStickerResults. This one is used for the single-package
         * query and the other for the all-packages query.
         */
        private fun keepValidStickerResultsById(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as StickerStoreFavoriteResult).isValid }
        }

        private fun castStickerFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidStickerResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as StickerStoreFavoriteResult).isValid }
        }

        private fun castEffectFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidEffectFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as EffectStoreFavoriteResult).isValid }
        }

        private fun castBridgeFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidBridgeFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as BridgeStoreFavoriteResult).isValid }
        }

        private fun castTextFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidFilterFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as FilterStoreFavoriteResult).isValid }
        }

        private fun keepValidTextResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as TextStoreFavoriteResult).isValid }
        }

        private fun castTextResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidTextFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as TextStoreFavoriteResult).isValid }
        }

        private fun castSoundResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidSoundResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as SoundStoreFavoriteResult).isValid }
        }

        private fun castSfxResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidSfxResults(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as SfxStoreFavoriteResult).isValid }
        }

        private fun castFilterFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        /**
         * Same as the other cast helpers: returns the sfx list unchanged.
         */
        private fun castSfxFavorites(result: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return result as List<StoreFavoriteResult<*, *>>
        }

        private fun keepValidSfxFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as SfxStoreFavoriteResult).isValid }
        }

        private fun castSoundFavorites(favorites: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return favorites as List<StoreFavoriteResult<*, *>>
        }

        /**
         * Last of the per-type filters. getStoreFavoriteList2 uses it for sound, and
         * getAllFavorites reaches it through that method.
         */
        private fun keepValidSoundFavorites(results: List<StoreFavoriteResult<*, *>>): List<StoreFavoriteResult<*, *>> {
            return results.filter { result -> (result as SoundStoreFavoriteResult).isValid }
        }
    }
}
