/*
 * A selectable timeline item wrapping categories, with a blank title, index -1, layer 1 and times
 * -1; the id comes from the list's hash.
 */
package unnamed

class CategoryItem(val categories: List<CategoryModel>) : TimedSelectableItem {

    override val id: Long = categories.hashCode().toLong()

    override val title: String
        get() = ""

    override val index: Int = -1

    override val layer: Int = 1

    override var isSelected = false

    override var startTime: Long = -1

    override var endTime: Long = -1
}
