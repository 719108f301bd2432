/*
 * A closed set of four list item kinds, each of which carries only an ItemSize value.
 */
package unnamed

sealed class ViewTypeItem(val viewType: ItemSize) {
    class PlaceholderItem(viewType: ItemSize) : ViewTypeItem(viewType)
    class BodyItem(viewType: ItemSize) : ViewTypeItem(viewType)
    class HeaderItem(viewType: ItemSize) : ViewTypeItem(viewType)
    class FooterItem(viewType: ItemSize) : ViewTypeItem(viewType)
}
