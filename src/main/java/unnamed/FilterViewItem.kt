/*
 * Adapts a SpecialFilterView into the VersionedItem shape used for filter lists, exposing
 * constructor values under other names: title is the remote thumbnail URL, thumbnailUrl the local
 * path, size the view id, and the selected and hidden flags are cross-wired through two backing
 * fields. Equality and hashing cover the item plus mutable category, selection and id values, so
 * an instance's hash changes when those are reassigned.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.SpecialFilterView

class FilterViewItem(override val item: SpecialFilterView,
                     private val remoteThumbnailUrl: String = "",
                     private var isDownloaded: Boolean = false,
                     val categoryId: Long,
                     var isFirstItemInCategory: Boolean,
                     var viewId: Long,
                     private val localThumbnailPath: String = "",
                     val isPro: Boolean = false,
                     var isItemSelected: Boolean = false)
    : VersionedItem<SpecialFilterView> {
    /**
     * setSelected writes hidden, which isHidden reads. setHidden writes isDownloaded, which
     * isSelected reads.
     */
    override var isHidden: Boolean
        get() = hidden
        set(value) {
            isDownloaded = value
        }
    override val state: ItemType get() = ItemType.Filter
    /**
     * path never names a file; it always returns the TRANSPARENT constant.
     */
    override val path: String get() = ColorConstants.TRANSPARENT
    override var isSelected: Boolean
        get() = isDownloaded
        set(selected) {
            hidden = selected
        }
    override val title: String get() = remoteThumbnailUrl

    override val thumbnailUrl: String get() = localThumbnailPath
    override val size: Long get() = viewId

    /**
     * mimeType, key and url read private backing fields that start null, and a null field reads as
     * an empty string.
     */
    override val mimeType: String get() = mimeTypeValue ?: ""

    override val key: String get() = keyValue ?: ""

    override val url: String get() = urlValue ?: ""

    /**
     * The version comes straight from the wrapped item and may be null.
     */
    override val version: Long? get() = item.version


    // No-op.
    fun setFlag(flag: Boolean) {}

    /**
     * Compares through the overriding getters, so title, isSelected, size and thumbnailUrl here
     * mean the remote URL, the downloaded flag, viewId and the local path; isPro, isEnabled,
     * hidden and the intensity flag are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FilterViewItem) return false

        if (item != other.item) return false
        if (title != other.title) return false
        if (isSelected != other.isSelected) return false
        if (categoryId != other.categoryId) return false
        if (isFirstItemInCategory != other.isFirstItemInCategory) return false
        if (size != other.size) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        return isItemSelected == other.isItemSelected
    }

    /**
     * Hashes exactly the values equals compares, in the same order, with booleans as 1 or 0, so
     * equal items always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + (if (isFirstItemInCategory) 1 else 0)
        result = 31 * result + size.hashCode()
        result = 31 * result + thumbnailUrl.hashCode()
        result = 31 * result + (if (isItemSelected) 1 else 0)
        return result
    }

    /**
     * Labels follow the constructor names, so each value appears under its source name rather than
     * under the property that returns it.
     */
    override fun toString(): String {
        return "B612FilterViewItem(item=$item, thumbnailUrl=${title}, " +
                "isDownloaded=${isSelected}, categoryId=$categoryId, " +
                "firstItemInCategory=$isFirstItemInCategory, " +
                "viewId=${size}, " +
                "localThumbnailPath=${thumbnailUrl}, " +
                "isSelected=$isItemSelected)"
    }

    private var hidden: Boolean = false

    private var mimeTypeValue: String? = null

    private var keyValue: String? = null

    private var urlValue: String? = null

    var isEnabled: Boolean = false

    /** Whether the filter's strength can be set (the filter menu shows its slider then). */
    private var intensityEnabled: Boolean = false

    fun setIntensityEnabled(enabled: Boolean) {
        intensityEnabled = enabled
    }
}
