/*
 * Carries one click on an open list entry: its position, sub-list position, optional selectable
 * item and action type. Equality and hashing compare all four fields, with a null item hashing as
 * 0, so two events with identical values count as the same.
 */
package unnamed

class OpenListClickEvent(
    val position: Int,
    val subListPosition: Int,
    val audioViewData: TimedSelectableItem?,
    val type: ClickAction
) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is OpenListClickEvent) return false

        if (position != other.position) return false
        if (subListPosition != other.subListPosition) return false
        if (audioViewData != other.audioViewData) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        var result = position
        result = 31 * result + subListPosition
        result = 31 * result + (audioViewData?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String = "OpenListClickEvent(position=$position, subListPosition=$subListPosition, audioViewData=$audioViewData, type=$type)"
}
