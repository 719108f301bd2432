package unnamed

interface ElementContract {
    /**
     * Each type carries a fixed numeric code from 1 to 7 in value.
     */
    enum class ItemType(val value: Int) {
        TEXT(1),
        STICKER(2),
        EFFECT(3),
        TRANSITION(4),
        TEXT_LARGE(5),
        TRACK_MOTION(6),
        TEXT_PRESET(7)
    }

    val type: ItemType

    var isEnabled: Boolean
    val isVisible: Boolean

    val id: Long

    /** Whether the item has settings the user adjusts after applying it (a click then opens them). */
    val isAdjustable: Boolean get() = false
}
