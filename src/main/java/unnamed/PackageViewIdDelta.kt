/*
 * Returns a view's id minus targetId as an Int, treating a missing view as id -1.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo

class PackageViewIdDelta(private val targetId: Long) : (StorePackageViewInfo) -> Int {
    override fun invoke(it: StorePackageViewInfo): Int {
        return ((it.view?.id ?: -1L) - targetId).toInt()
    }
}
