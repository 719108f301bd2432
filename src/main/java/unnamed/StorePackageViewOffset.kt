/*
 * Maps a view info to its view id minus baseId, truncated to Int; a missing view counts as id -1.
 */
package unnamed

import com.quavetia.stuckyi.data.local.model.StorePackageViewInfo

class StorePackageViewOffset(private val baseId: Long) : Function1<StorePackageViewInfo, Int> {

    override fun invoke(it: StorePackageViewInfo): Int {
        val id = it.view?.id ?: -1L
        val offset = (id - baseId).toInt()
        return offset
    }
}
