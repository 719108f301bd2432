/*
 * Describes a listed item's key, display data, file info and optional version; only the hidden and
 * selected flags are writable.
 */
package unnamed

interface VersionedItem<out T> {
    val item: T
    val key: String
    val title: String
    var isHidden: Boolean
    var isSelected: Boolean
    val thumbnailUrl: String
    val state: ItemType
    val url: String
    val path: String
    val mimeType: String
    val size: Long
    val version: Long?
}
