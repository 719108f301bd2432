/*
 * Gives the signed gap between a favorite's storeId and the captured package id as an Int;
 * matching ids give zero.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.presentation.store.StoreViewItem

internal class PackageStoreIdDiffFunction(private val packageItem: StoreViewItem.Package) :
    (StoreFavoriteResult<*, *>) -> Int {
    override fun invoke(storeFavoriteResult: StoreFavoriteResult<*, *>): Int {
        return (storeFavoriteResult.storeId - packageItem.id).toInt()
    }
}
