/*
 * Wraps a list of sticker items as one pack for an ItemsProvider, with its layout and span count
 * taken from the constructor. It is never expanded and its index is always -1.
 */
package unnamed

import com.quavetia.plugin.media.common.HashUtils

class GalleryStickerPack(
    override var items: List<StickerViewItem2>,
    private val packType: ViewTypeItem,
    private val spanCount: Int,
    type: Int
) : ItemsProvider<StickerViewItem2> {


    override var title: String? = null
    override var isSelected: Boolean = false
    override val index: Int = -1
    override val id: Long = packId
    override val count: Int
        get() = 4
    override val layout: ViewTypeItem
        get() = packType
    override val isExpanded: Boolean = false
    fun getSpanCount(): Int {
        return spanCount
    }

    companion object {

        /**
         * Computed once by hashing a constant string, so every instance has the same id.
         */
        val packId: Long = HashUtils.hashString("GalleryStickerPack").toLong()
    }
}
