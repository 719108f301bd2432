package unnamed

/**
 * Only the selection and the start and end times can change here; every other field keeps its
 * initial value.
 */
class TrackItem : TimedSelectableItem {

    override val index: Int = 0

    override val id: Long = 0

    override val title: String? = null

    override val layer: Int = 0

    private var visible: Boolean = false

    override var startTime: Long = 0

    override var endTime: Long = 0

    private var tracks: List<CategoryModel>? = null

    /**
     * Selection is stored in the visible field, and setting it writes that same field.
     */
    override var isSelected: Boolean
        get() = visible
        set(selected) {
            this.visible = selected
        }

    fun getTracks(): List<CategoryModel>? {
        return tracks
    }
}
