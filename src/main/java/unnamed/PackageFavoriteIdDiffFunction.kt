/*
 * Scores a favorite by storeId minus the package id as an Int, so 9 against package 4 gives 5 and
 * a match gives 0.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.favorite.StoreFavoriteResult
import com.quavetia.stuckyi.presentation.store.StoreViewItem

internal class PackageFavoriteIdDiffFunction(private val packageItem: StoreViewItem.Package) :
    (StoreFavoriteResult<*, *>) -> Int {
    override fun invoke(storeFavoriteResult: StoreFavoriteResult<*, *>): Int {
        return (storeFavoriteResult.storeId - packageItem.id).toInt()
    }
}
