package unnamed

import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.presentation.store.StoreViewItem

internal class StoreFavoriteDiffFunction(private val packageItem: StoreViewItem.Package) :
    (StoreFavoriteResult<*, *>) -> Int {
    override fun invoke(storeFavoriteResult: StoreFavoriteResult<*, *>): Int {
        // Returns zero for the favorite whose storeId equals the package id. The sign of the
        // result gives the order of the two ids.
        return storeFavoriteResult.storeId.compareTo(packageItem.id)
    }
}
