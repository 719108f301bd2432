package unnamed

/**
 * Equality and hashing cover only the constructor fields. Changing children, title, subtitle,
 * expireTime or isEnabled never changes equality.
 */
data class EffectItem(
    var data: ContentItem<Any>? = null,
    override val type: ItemType,
    val categoryId: Long?,
    var favorite: Boolean = false,
    var adjust: Boolean = false,
) : DecoItem {

    // Items without content share a fixed id
    override val id: Long = data?.id ?: 3357525L
    override var isEnabled = false
    override val isVisible: Boolean = true
    var children: List<EffectItem>? = null
    var title: String? = null
    var subtitle: String? = null
    var expireTime: Long? = null

    /**
     * True only for a favorite with no expiry time set.
     */
    fun isPermanentFavorite(): Boolean {
        return favorite && expireTime == null
    }

    fun hasChildren(): Boolean {
        return !children.isNullOrEmpty()
    }

    fun isFavoriteWithChildren(): Boolean {
        return favorite && hasChildren()
    }

    fun markDirty(dirty: Boolean) {

    }

    /**
     * Keep this in step with hashCode, which combines the same five fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectItem) return false
        if (data != other.data) return false
        if (type != other.type) return false
        if (categoryId != other.categoryId) return false
        if (favorite != other.favorite) return false
        if (adjust != other.adjust) return false
        return true
    }

    override fun hashCode(): Int {
        var d = data?.hashCode() ?: 0
        d = d * 31 + type.hashCode()
        d = d * 31 + (categoryId?.hashCode() ?: 0)
        d = d * 31 + (if (favorite) 1 else 0)
        d = d * 31 + (if (adjust) 1 else 0)
        return d
    }

    override fun toString(): String {
        return "StickerB612ViewItem(b612StickerViewItem=$data, type=$type, categoryId=$categoryId, favorite=$favorite, isAdjust=$adjust)"
    }


}
