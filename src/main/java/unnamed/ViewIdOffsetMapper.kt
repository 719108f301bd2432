/*
 * Turns view info into its view id minus a fixed offset as an Int, using -1 when the view is
 * absent.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo

class ViewIdOffsetMapper(private val idOffset: Long) : (StorePackageViewInfo) -> Int {
    override fun invoke(info: StorePackageViewInfo): Int {
        return ((info.view?.id ?: -1L) - idOffset).toInt()
    }
}
