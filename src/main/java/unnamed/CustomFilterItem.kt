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
}
