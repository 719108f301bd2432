/*
 * Returns the view's id minus viewId as an Int, counting a null view as id -1.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo

internal class ViewIdDiffFunction(private val viewId: Long) :
    (StorePackageViewInfo) -> Int {
    override fun invoke(storePackageViewInfo: StorePackageViewInfo): Int {
        return ((storePackageViewInfo.view?.id ?: -1) - viewId).toInt()
    }
}
