/*
 * Wraps one sticker view model as a list item and exposes its fields through the VersionedItem
 * properties. Each override reads through a one-letter accessor that returns a constructor value,
 * so key gives the minimum device level and size gives the sticker id. The isSelected property
 * reads and writes the downloaded flag, while the private selected flag is reached only through
 * a() and f(). The factory builds placeholder items for packages; these reuse a base item's
 * thumbnails under an id derived from the package id.
 */
package unnamed

import com.quavetia.stuckyi.data.api.model.StickerV2View

class StickerViewItem(
    override val item: StickerV2View,
    private val remoteThumbnailUrl: String = "",
    var isDownloaded: Boolean = false,
    private val gifThumbnailUrl: String?,
    private val localThumbnailPath: String,
    private val localGifThumbnailUrl: String?,
    private val thumbnailBgColor: String = ColorConstants.TRANSPARENT
) : VersionedItem<StickerV2View> {
    private val type = ItemType.Sticker
    /**
     * Construction throws when the view model has no sticker id.
     */
    private val stickerId: Long = item.stickerId!!
    /**
     * A missing minimum device level becomes an empty string, which is what key returns.
     */
    private val minDeviceLevel: String = item.minDeviceLevel ?: ""
    private var selected: Boolean = false
    override var isHidden: Boolean = false
    var isPinned: Boolean = false

    // The list cells read the item through these: isSelected is the downloaded state, the
    // thumbnail is downloaded from title into thumbnailUrl, the animated one from mimeType into url;
    // path is the thumbnail background.
    override var isSelected: Boolean
        get() = d()
        set(value) = i(value)
    override val key: String get() = j()
    override val title: String get() = e()
    override val thumbnailUrl: String get() = g()
    override val mimeType: String get() = h() ?: ""
    override val url: String get() = l() ?: ""
    override val path: String get() = c()
    override val state: ItemType get() = b()
    override val size: Long get() = k()
    override val version: Long? get() = item.version

    companion object StickerViewItemFactory {
        /**
         * Only the animated url and the two local paths are copied from the base item. The remote
         * thumbnail url stays empty, the downloaded flag stays false and the background stays
         * transparent.
         */
        fun createPackageItem(baseItem: StickerViewItem, packageId: Long): StickerViewItem {
            return StickerViewItem(
                item = StickerV2View.createEmpty(hashPackageId(packageId)),
                gifThumbnailUrl = baseItem.h(),
                localThumbnailPath = baseItem.g(),
                localGifThumbnailUrl = baseItem.l()
            )
        }

        /**
         * The same package id always gives the same number. For example, 42 always maps to the
         * hash of the string package_42.
         */
        fun hashPackageId(packageId: Long) = "package_$packageId".hashCode().toLong()
    }

    fun a() = selected
    fun b() = type
    fun c(): String = thumbnailBgColor
    fun d() = isDownloaded
    fun e(): String = remoteThumbnailUrl
    fun f(isSelected: Boolean) {
        this.selected = isSelected
    }

    fun g() = localThumbnailPath
    fun h() = gifThumbnailUrl
    fun i(isDownloaded: Boolean) {
        this.isDownloaded = isDownloaded
    }

    fun j() = minDeviceLevel
    fun k() = stickerId
    fun l() = localGifThumbnailUrl



    /**
     * Equality covers the wrapped item and the constructor values read through the accessors, and
     * ignores the selected, hidden and pinned states. hashCode mixes the same fields, so equal
     * items hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickerViewItem) return false

        if (item != other.item) return false
        if (e() != other.e()) return false
        if (d() != other.d()) return false
        if (h() != other.h()) return false
        if (g() != other.g()) return false
        if (l() != other.l()) return false
        return c() == other.c()
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + e().hashCode()
        result = 31 * result + (if (d()) 1 else 0)
        result = 31 * result + (h()?.hashCode() ?: 0)
        result = 31 * result + g().hashCode()
        result = 31 * result + (l()?.hashCode() ?: 0)
        result = 31 * result + c().hashCode()
        return result
    }

    override fun toString(): String {
        return "B612StickerViewItem(" +
                "item=$item, " +
                "thumbnailUrl=${e()}, " +
                "isDownloaded=${d()}, " +
                "gifThumbnailUrl=${h()}, " +
                "localThumbnailPath=${g()}, " +
                "localGifThumbnailUrl=${l()}, " +
                "thumbnailBgColor=${c()})"
    }
}
