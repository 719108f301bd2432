/*
 * A selectable timed item identified only by its title. Its id is the title's hash plus layer 3,
 * its index is always -1, startTime starts at 0 and endTime starts at -1.
 */
package unnamed

class TitledItem(override val title: String): TimedSelectableItem {

    override var isSelected: Boolean = false
    private var startPosition: Long = 0
    private var endPosition: Long = -1

    override val layer: Int get() = 3

    override val id: Long = title.hashCode().toLong() + layer

    override var startTime: Long
        get() = startPosition
        set(value) {
            startPosition = value
        }


    override var endTime: Long
        get() = endPosition
        set(value) {
            endPosition = value
        }

    override val index: Int get() = -1

}
