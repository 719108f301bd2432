/*
 * Enumerates the item kinds Sticker, Filter and None.
 */
package unnamed

enum class ItemType {
    Sticker, Filter, None
}
