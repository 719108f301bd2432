/*
 * List entry with an id, optional title, position and changeable selection flag.
 */
package unnamed

interface SelectableItem {
    val id: Long
    val title: String?
    val index: Int
    var isSelected: Boolean
}
