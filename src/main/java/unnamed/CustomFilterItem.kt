package unnamed

data class CustomFilterItem(
    val type: CustomFilterType,
    var value: Float = 0f,
    var isSelected: Boolean = false,
    var isSeeking: Boolean = false
) {
    /**
     * Follows type's ordinal, so reordering CustomFilterType entries changes it.
     */
    val ordinal: Int
        get() = type.ordinal
    /** The names the view model and the view holder use for the two flags. */
    @set:JvmName("setSelectedFlag")
    var selected: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    @set:JvmName("setSeekingFlag")
    var seeking: Boolean
        get() = isSeeking
        set(value) {
            isSeeking = value
        }

    /** Stable adapter id: one item per type in a list, so the type's ordinal is unique. */
    val id: Long
        get() = type.ordinal.toLong()
}
