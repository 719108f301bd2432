package unnamed

/**
 * count is declared apart from items, and nothing here ties it to items.size.
 */
interface ItemsProvider<DecorationViewItem>: SelectableItem {
    val items: List<DecorationViewItem>
    val count: Int
    val layout: ViewTypeItem
    val isExpanded: Boolean

    /** Whether a sticker of this pack needs face detection (its extension names a detection type). */
    fun hasDetectionEffect(): Boolean = items.any { ((it as? StickerViewItem2)?.data as? StickerViewItem)?.item?.extension?.detectionType != null }
}
