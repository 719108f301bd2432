/*
 * Item with no content: blank strings, a transparent thumbnail, ItemType.None, null version and
 * Long.MAX_VALUE size; only its selected and hidden flags can change.
 */
package unnamed

class PlaceholderItem : VersionedItem<Unit> {
    override var isSelected: Boolean = false
    override var isHidden: Boolean = false
    override val state: ItemType = ItemType.None
    override val size: Long = Long.MAX_VALUE
    override val title: String = ""
    override val path: String = ""
    override val thumbnailUrl: String = ColorConstants.TRANSPARENT
    override val mimeType: String = ""
    override val key: String = ""
    override val url: String = ""

    override val item: Unit = Unit
    override val version: Long? = null
}
