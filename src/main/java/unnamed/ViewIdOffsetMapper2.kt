/*
 * Maps an entry to its view id minus anchorId as an Int (anchor 100, id 103 gives 3), counting a
 * missing view as id -1.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo

class ViewIdOffsetMapper2(
    private val anchorId: Long
) : Function1<StorePackageViewInfo, Int> {
    override fun invoke(p1: StorePackageViewInfo): Int {
        val viewId = p1.view?.id ?: -1L

        return (viewId - anchorId).toInt()
    }
}
