package unnamed

import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.presentation.store.StoreViewItem

internal class StoreFavoriteIdDiffFunction(private val packageItem: StoreViewItem.Package) :
    (StoreFavoriteResult<*, *>) -> Int {
    override fun invoke(storeFavoriteResult: StoreFavoriteResult<*, *>): Int {
        // Compares storeId with packageItem.id and returns the sign of their order as an Int.
        return storeFavoriteResult.storeId.compareTo(packageItem.id)
    }
}
