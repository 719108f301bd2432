/*
 * Holds the favorite-editing screen's state as RxJava subjects that the screen both observes and
 * pushes into, and reads or saves favorite store packages through injected repositories. Dagger
 * injects the repositories into fields and then calls observeCategorySelection. From then on, each
 * category pushed into categoryTypes becomes a new item list on categoryItems. Favorite lists come
 * from the favorite repository and are filtered against the store repository before use.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType
import io.reactivex.subjects.Subject
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.Flowable
import javax.inject.Inject

class EditFavoriteViewModel(application: Application): AndroidViewModel(application) {

    companion object {

        private val TAG = EditFavoriteViewModel::class.java.simpleName

    }

    @Inject
    lateinit var storeRepository: StoreRepository
    @Inject
    lateinit var storeFavoriteRepository: StoreFavoriteManager

    /**
     * The publish subjects (this one, confirm, finish, cancel) deliver only to current
     * subscribers. The behavior subjects replay their latest value to each new subscriber, and
     * selectedCount starts at 0.
     */
    private val categoryTypeSubject: Subject<EditFavoriteCategoryType> = PublishSubject.create()
    private val categoryItemsSubject: Subject<List<EditFavoriteCategoryItem>> = BehaviorSubject.create()
    private val checkedSubject: Subject<Boolean> = BehaviorSubject.create()
    private val tabPositionSubject: Subject<Int> = BehaviorSubject.create()
    private val confirmSubject: Subject<Boolean> = PublishSubject.create()
    private val allowEditSubject: Subject<Boolean> = BehaviorSubject.create()
    private val finishSubject: Subject<Unit> = PublishSubject.create()
    private val cancelSubject: Subject<Unit> = PublishSubject.create()
    private val selectedCountSubject: Subject<Int> = BehaviorSubject.createDefault(0)

    private val disposables = CompositeDisposable()

    /**
     * Keeps, in input order, only the packages whose id the store repository contains; an empty
     * input gives an empty list.
     */
    private fun filterFavoritesByStore(originList: List<StoreViewItem.Package>): List<StoreViewItem.Package> {
        return ArrayList<StoreViewItem.Package>().apply {
            originList.forEach {
                if (storeRepository.containsPackageId(it.view.id)) add(
                    it
                )
            }
        }
    }

    private fun selectCategory(category: EditFavoriteCategoryType) {
        // Builds a fresh item for each category type and marks the one with a matching title; if
        // none matches, every item stays unselected. With three types and the second chosen, only
        // the second item is selected.
        val list = EditFavoriteCategoryType.values().map { EditFavoriteCategoryItem(it.title) }
        list.firstOrNull { it.title == category.title }?.apply { isSelected = true }
        categoryItemsSubject.onNext(list)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun loadFavoritePackages(category: EditFavoriteCategoryType): Flowable<List<StoreViewItem.Package>> {
        return storeFavoriteRepository.getFavoriteViews(category, storeRepository)
            .map { filterFavoritesByStore(it) }
    }

    /**
     * Dagger calls this after field injection. Category types pushed before then are not
     * delivered, because a publish subject does not buffer. LATEST keeps only the newest pending
     * value if selection falls behind.
     */
    @Inject
    fun observeCategorySelection() {
        categoryTypeSubject.toFlowable(BackpressureStrategy.LATEST)
            .subscribe { selectCategory(it) }
    }

    /**
     * The set drops duplicate pairs, and the rest are saved as a list in the set's iteration
     * order.
     */
    fun updateFavorites(favorites: Set<Pair<Long, StorePackageView>>) {
        return storeFavoriteRepository.saveFavorites(favorites.toList())
    }

    fun showConfirm() {
        confirmSubject.onNext(true)
    }

    fun hideConfirm() {
        confirmSubject.onNext(false)
    }

    fun setChecked(checked: Boolean) {
        checkedSubject.onNext(checked)
    }

    val categoryItems: Subject<List<EditFavoriteCategoryItem>> get() = categoryItemsSubject

    val finishEvents: Subject<Unit> get() = finishSubject

    val confirmEvents: Subject<Boolean> get() = confirmSubject

    val allowEditEvents: Subject<Boolean> get() = allowEditSubject

    val checkedEvents: Subject<Boolean> get() = checkedSubject

    val categoryTypes: Subject<EditFavoriteCategoryType> get() = categoryTypeSubject

    val tabPosition: Subject<Int> get() = tabPositionSubject

    val cancelEvents: Subject<Unit> get() = cancelSubject

    val selectedCount: Subject<Int> get() = selectedCountSubject

}
