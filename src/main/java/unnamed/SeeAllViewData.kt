package unnamed

/**
 * A title row of the sound list with a "see all" button that opens its [category]
 * (TitleViewHolder shows the button only for this kind of row).
 */
class SeeAllViewData(val category: CategoryModel) : TimedSelectableItem {
    override val id: Long = category.id
    override val title: String = category.title
    override val index: Int get() = -1
    override var isSelected: Boolean = false
    override var startTime: Long = 0L
    override var endTime: Long = -1L

    /** The title row's view type in SoundListAdapter. */
    override val layer: Int = 3
}
