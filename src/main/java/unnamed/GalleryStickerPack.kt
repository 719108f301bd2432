package unnamed

import com.quavetia.plugin.media.common.HashUtils

class GalleryStickerPack(
    override var items: List<EffectItem>,
    private val packType: PackType,
    private val spanCount: Int,
    type: Int
) : ItemsProvider<EffectItem> {


    override var title: String? = null
    override var isEnabled: Boolean = false
    override val id: Long = packId
    /**
     * Always 4, whatever the size of items.
     */
    override val count: Int
        get() = 4
    override val layout: PackType
        get() = packType
    override val isExpanded: Boolean = false
    override fun getSpanCount(): Int {
        return spanCount
    }

    companion object {

        /**
         * The hash of a fixed string, so every GalleryStickerPack has the same id.
         */
        val packId: Long = HashUtils.hashString("GalleryStickerPack")
    }
}
