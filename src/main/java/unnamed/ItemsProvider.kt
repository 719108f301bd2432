package unnamed

/**
 * count is declared apart from items, and nothing here ties it to items.size.
 */
interface ItemsProvider<DecorationViewItem>: SelectableItem {
    val items: List<DecorationViewItem>
    val count: Int
    val layout: ViewTypeItem
    val isExpanded: Boolean
}
