package unnamed

/**
 * Only the selection and the start and end times can change here; every other field keeps its
 * initial value.
 */
class TrackItem : TimedSelectableItem {

    private var index: Int = 0

    private var id: Long = 0

    private var title: String? = null

    private var layer: Int = 0

    private var visible: Boolean = false

    private var startTime: Long = 0

    private var endTime: Long = 0

    private var tracks: List<CategoryModel>? = null

    override fun getId(): Long {
        return id
    }

    override fun getTitle(): String? {
        return title
    }

    override fun getIndex(): Int {
        return index
    }

    override fun getLayer(): Int {
        return layer
    }

    /**
     * Selection is stored in the visible field, and setSelected writes that same field.
     */
    override fun isSelected(): Boolean {
        return visible
    }

    override fun getStartTime(): Long {
        return startTime
    }

    override fun getEndTime(): Long {
        return endTime
    }

    fun getTracks(): List<CategoryModel>? {
        return tracks
    }

    override fun setSelected(selected: Boolean) {
        this.visible = selected
    }

    override fun setStartTime(value: Long) {
        this.startTime = value
    }

    override fun setEndTime(value: Long) {
        this.endTime = value
    }
}
