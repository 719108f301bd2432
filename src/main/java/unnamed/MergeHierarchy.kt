/*
 * Value holder that pairs a trim id and a hierarchy level with a long range, compared and hashed
 * on all three fields.
 */
package unnamed

import kotlin.ranges.LongRange

internal class MergeHierarchy(val trimId: Int, val hierarchy: Int, val range: LongRange) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MergeHierarchy) return false

        if (trimId != other.trimId) return false
        if (hierarchy != other.hierarchy) return false
        if (range != other.range) return false

        return true
    }

    /**
     * For trimId 1 and hierarchy 2 the partial hash is 31*1+2 = 33, which becomes 31*33 plus the
     * range hash.
     */
    override fun hashCode(): Int {
        var result = trimId
        result = 31 * result + hierarchy
        result = 31 * result + range.hashCode()
        return result
    }

    override fun toString(): String {
        return "MergeHierarchy(trimId=$trimId, hierarchy=$hierarchy, range=$range)"
    }
}
