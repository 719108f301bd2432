/*
 * Gives each source a stacking order so that sources sharing a path and overlapping in time get
 * distinct orders. assignOrders walks the list in its given order. Each source gets one more than
 * the highest order among earlier layers with the same path and an overlapping range, and the
 * result is stored by identifier. getOrder reads that map and returns 0 for unknown ids.
 */
package unnamed

class SourceInfoHolder {
    data class SourceInfo(
        val identifier: Int,
        val path: String,
        val worldStartTimeUs: Long,
        val worldEndTimeUs: Long
    )

    private data class LayerInfo(
        val identifier: Int,
        val path: String,
        val anchor: LongRange,
        val order: Int
    )

    private val orderById = mutableMapOf<Int, Int>()

    fun getOrder(identifier: Int): Int {
        return orderById[identifier] ?: 0
    }

    private fun findMaxOrder(
        layerInfoList: List<LayerInfo>,
        range: LongRange,
        path: String
    ): Int {
        // Ranges are inclusive, so touching at a single endpoint counts as overlap; with no match
        // the fold yields -1.
        return layerInfoList.filter { layerInfo ->
            if (layerInfo.path != path) {
                return@filter false
            }
            // 只比较路径相同且时间范围有重叠的图层
            layerInfo.anchor.first in range ||
                    layerInfo.anchor.last in range ||
                    range.first in layerInfo.anchor ||
                    range.last in layerInfo.anchor
        }.fold(-1) { order, layerInfo ->
            if (layerInfo.order > order) {
                layerInfo.order
            } else {
                order
            }
        }
    }

    fun assignOrders(sourceInfoList: List<SourceInfo>) {
        orderById.clear()
        val layerInfoList = mutableListOf<LayerInfo>()
        for (sourceInfo in sourceInfoList) {
            val range = sourceInfo.worldStartTimeUs..sourceInfo.worldEndTimeUs
            // Example on one path: A at 0..10 gets 0, B at 5..20 overlaps A and gets 1, and C at
            // 30..40 overlaps neither and gets 0.
            val order = findMaxOrder(layerInfoList, range, sourceInfo.path)
            val layerInfo = LayerInfo(
                identifier = sourceInfo.identifier,
                path = sourceInfo.path,
                anchor = range,
                order = order + 1
            )
            layerInfoList += layerInfo
            // A repeated identifier overwrites the earlier entry here, but its earlier layer still
            // stays in layerInfoList.
            orderById[sourceInfo.identifier] = layerInfo.order
        }
    }
}
