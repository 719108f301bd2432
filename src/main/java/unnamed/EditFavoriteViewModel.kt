package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryItem
import com.quavetia.stuckyi.presentation.store.itemlist.EditFavoriteCategoryType

class EditFavoriteViewModel(application: Application): AndroidViewModel(application) {

    companion object {

        private val TAG = EditFavoriteViewModel::class.java.simpleName

    }

    /**
     * Both lateinit properties must be set before loading or filtering favorites, or
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var storeRepository: StoreViewModel2
    lateinit var storeFavoriteRepository: StoreFavoriteManager

    private val categoryTypeSubject: zs5<EditFavoriteCategoryType> = ys5.W0()
    private val categoryItemsSubject: zs5<List<EditFavoriteCategoryItem>> = xs5.W0()
    private val checkedSubject: zs5<Boolean> = xs5.W0()
    private val tabPositionSubject: zs5<Int> = xs5.W0()
    private val confirmSubject: zs5<Boolean> = ys5.W0()
    private val allowEditSubject: zs5<Boolean> = xs5.W0()
    private val finishSubject: zs5<Unit> = ys5.W0()
    private val cancelSubject: zs5<Unit> = ys5.W0()
    /**
     * This is the only subject created with a starting value, so subscribers receive 0 before any
     * selection.
     */
    private val selectedCountSubject: zs5<Int> = xs5.X0(0)

    private val disposables = ci5()

    /**
     * Keeps only favorites whose package id the store repository still contains, in the original
     * order. An empty input gives an empty list.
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
        // A fresh list is built on every call so that at most one item is selected. Matching is by
        // title, and if no title matches, nothing is selected.
        val list = EditFavoriteCategoryType.values().map { EditFavoriteCategoryItem(it.title) }
        list.firstOrNull { it.title == category.title }?.apply { isSelected = true }
        categoryItemsSubject.d(list)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every subscription added to disposables once the view model is cleared.
        disposables.d()
    }

    fun loadFavoritePackages(category: EditFavoriteCategoryType): lh5<List<StoreViewItem.Package>> {
        // Filtered against the store repository, so favorites absent from it never reach the
        // caller.
        return storeFavoriteRepository.getFavoriteViews(category, storeRepository)
            .j0 { filterFavoritesByStore(it) }
    }

    fun observeCategorySelection() {
        categoryTypeSubject.N0(eh5.LATEST)
            .G0 { selectCategory(it) }
    }

    fun updateFavorites(favorites: Set<Pair<Long, StorePackageView>>) {
        // Converted to a list in the set's iteration order, and the pairs are saved in that order.
        return storeFavoriteRepository.saveFavorites(favorites.toList())
    }

    fun showConfirm() {
        confirmSubject.d(true)
    }

    fun hideConfirm() {
        confirmSubject.d(false)
    }

    fun setChecked(checked: Boolean) {
        checkedSubject.d(checked)
    }

    fun getCategoryItems(): zs5<List<EditFavoriteCategoryItem>> = categoryItemsSubject

    fun getFinishEvents(): zs5<Unit> = finishSubject

    fun getConfirmEvents(): zs5<Boolean> = confirmSubject

    fun getAllowEditEvents(): zs5<Boolean> = allowEditSubject

    fun getCheckedEvents(): zs5<Boolean> = checkedSubject

    fun getCategoryTypes(): zs5<EditFavoriteCategoryType> = categoryTypeSubject

    fun getTabPosition(): zs5<Int> = tabPositionSubject

    fun getCancelEvents(): zs5<Unit> = cancelSubject

    fun getSelectedCount(): zs5<Int> = selectedCountSubject

}
