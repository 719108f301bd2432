/*
 * Pairs a TrimGroupHolder with its trim expressions and carries a selection index and time offset.
 */
package unnamed

import com.quavetia.plugin.media.model.component.trimExpression.GroupDrawerTrimExpression

class TrimExpressionGroup(
    private val trimContainer: TrimGroupHolder = TrimGroupHolder(),
    val groupDrawerTrimExpression: List<GroupDrawerTrimExpression> = emptyList()
) {
    /**
     * Filtered once at construction; later changes to worldGroupTrimList are not reflected.
     */
    val trimmedItems = trimContainer.worldGroupTrimList.filterIsInstance<DecorationLayer>()
    var selectedIndex: Int = 0
    var timeOffset: Long = 0

    /**
     * Only the constructor properties count, so groups that differ just in selectedIndex or
     * timeOffset are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrimExpressionGroup) return false
        if (trimContainer != other.trimContainer) return false
        if (groupDrawerTrimExpression != other.groupDrawerTrimExpression) return false
        return true
    }

    override fun hashCode(): Int {
        return (trimContainer.hashCode() * 31) + groupDrawerTrimExpression.hashCode()
    }

    override fun toString(): String {
        return "TrimExpressionGroup(trimContainer=$trimContainer, groupDrawerTrimExpression=$groupDrawerTrimExpression)"
    }
}
