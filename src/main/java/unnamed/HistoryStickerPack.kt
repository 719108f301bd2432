/*
 * Presents history stickers as one pack item with a fixed id, starting unselected, never expanded
 * and with an index of -1.
 */
package unnamed

import com.quavetia.plugin.media.common.HashUtils

class HistoryStickerPack(
    override val items: List<StickerViewItem2>,
    packType: ViewTypeItem,
    override val title: String?,
    val rowCount: Int,
    val columnCount: Int
) : ItemsProvider<StickerViewItem2> {

    companion object {
        /**
         * Computed once from a constant string, so every instance and getPackId share the same id.
         */
        private val packId = HashUtils.hashString("B612HistoryStickerPack").toLong()
        fun getPackId() = packId
    }

    override val layout: ViewTypeItem = packType
    override var isSelected: Boolean = false
    override val isExpanded: Boolean = false
    override val id = packId
    override val index: Int = -1

    override val count = 4
}
