package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

/**
 * Equality and hashing cover only the constructor fields. Changing children, title, subtitle,
 * expireTime or isEnabled never changes equality.
 */
data class StickerViewItem2(
    var data: VersionedItem<Any>? = null,
    override val type: ElementContract.ItemType,
    val categoryId: Long?,
    var isFavorite: Boolean = false,
    var isAdjust: Boolean = false,
    override var isEnabled: Boolean = false,
) : ElementContract {

    // Items without content share a fixed id; an item's size carries its sticker id
    override val id: Long = data?.size ?: 3357525L
    override val isVisible: Boolean = true
    var children: List<StickerViewItem2>? = null
    @get:JvmName("titleValue")
    var title: String? = null
    var subtitle: String? = null
    var expireTime: Long? = null

    /**
     * True only for a favorite with no expiry time set.
     */
    val isPermanentFavorite: Boolean
        get() = isFavorite && expireTime == null

    val hasChildren: Boolean
        get() = !children.isNullOrEmpty()

    val isFavoriteWithChildren: Boolean
        get() = isFavorite && hasChildren

    /** The title; on a package item it is the package thumbnail's path. */
    fun getTitle(): String? = title

    fun markDirty(dirty: Boolean) {

    }

    /**
     * Keep this in step with hashCode, which combines the same five fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerViewItem2) return false
        if (data != other.data) return false
        if (type != other.type) return false
        if (categoryId != other.categoryId) return false
        if (isFavorite != other.isFavorite) return false
        if (isAdjust != other.isAdjust) return false
        return true
    }

    override fun hashCode(): Int {
        var d = data?.hashCode() ?: 0
        d = d * 31 + type.hashCode()
        d = d * 31 + (categoryId?.hashCode() ?: 0)
        d = d * 31 + (if (isFavorite) 1 else 0)
        d = d * 31 + (if (isAdjust) 1 else 0)
        return d
    }

    override fun toString(): String {
        return "StickerB612ViewItem(b612StickerViewItem=$data, type=$type, categoryId=$categoryId, favorite=$isFavorite, isAdjust=$isAdjust)"
    }

    /** Marked in the recent list of its category. */
    var isChecked: Boolean = false

    /** An effect whose distortion the user adjusts after applying it. */
    override val isAdjustable: Boolean
        get() = ((data?.item as? StickerV2View)?.extension?.hasBuiltInDistortion()) == true

    /** The store pack the item is listed under (the stickers of a favourite pack carry its id in expireTime). */
    val packId: Long? get() = expireTime

    /** The version of that store pack; the list does not keep it, so a favourite is stored without one. */
    val versionId: Long? get() = null

    // sticker chooser

    /** The sticker the item shows. */
    val stickerItem: VersionedItem<Any>? get() = data

    /** The store pack the item is listed under, under the name the sticker chooser reads it. */
    val packageId: Long? get() = packId

    /** The stickers of a pack item. */
    val packageItems: List<StickerViewItem2>? get() = children
}
