/*
 * Models a timed anchor as a start and a duration in microseconds, plus a mutable layer order and
 * a type alias. Callers compare two anchors, then take a shortened copy: trimBefore pulls a
 * touching edge back one or two microseconds, trimAfter cuts off the shared span, and each returns
 * null when no case matches.
 */
package unnamed

import com.quavetia.stuckyi.data.template.converter.model.AnchorTypeAlias

data class AnchorInfo(
    val startUs: Long,
    val durationUs: Long,
    var reorderLayerHierarchy: Int? = null,
    val typeAlias: AnchorTypeAlias
) {
    val endUs: Long
        get() = startUs + durationUs

    /**
     * Edges coincide or sit one microsecond apart, e.g. this starting at 100 with other ending at
     * 100 or 101.
     */
    fun isAdjacent(other: AnchorInfo): Boolean {
        return other.endUs == startUs ||
                other.startUs == endUs ||
                other.endUs - 1 == startUs ||
                other.startUs + 1 == endUs
    }

    /**
     * Bounds are inclusive, so anchors that merely touch at 100 count as overlapping.
     */
    fun overlaps(other: AnchorInfo): Boolean {
        return startUs <= other.startUs && other.startUs <= endUs ||
                startUs <= other.endUs && other.endUs <= endUs ||
                other.startUs <= startUs && startUs <= other.endUs ||
                other.startUs <= endUs && endUs <= other.endUs
    }

    fun isInvalid(): Boolean {
        return durationUs <= 0 || endUs <= 0
    }

    fun trimBefore(other: AnchorInfo): AnchorInfo? {
        return when {
            // E.g. a start of 100 against other ending at 100 gives start 101 with the end
            // unchanged.
            startUs == other.endUs -> AnchorInfo(startUs + 1, durationUs - 1, reorderLayerHierarchy, typeAlias)
            startUs == other.endUs - 1 -> AnchorInfo(startUs + 2, durationUs - 2, reorderLayerHierarchy, typeAlias)
            endUs == other.startUs -> AnchorInfo(startUs, durationUs - 1, reorderLayerHierarchy, typeAlias)
            endUs == other.startUs + 1 -> AnchorInfo(startUs, durationUs - 2, reorderLayerHierarchy, typeAlias)
            else -> null
        }
    }

    fun trimAfter(other: AnchorInfo): AnchorInfo? {
        return when {
            startUs <= other.endUs ->
                AnchorInfo(other.endUs + 1, durationUs - (other.endUs - startUs) - 1, reorderLayerHierarchy, typeAlias)
            endUs >= other.startUs ->
                AnchorInfo(startUs, durationUs - (endUs - other.startUs) - 1, reorderLayerHierarchy, typeAlias)
            else -> null
        }
    }

    companion object {
        /**
         * Zero duration makes EMPTY invalid, unlike createDefault, which spans 0 to 1.
         */
        val EMPTY = AnchorInfo(0, 0, null, AnchorTypeAlias.NONE)

        fun createDefault(): AnchorInfo =
            AnchorInfo(
                startUs = 0L,
                durationUs = 1L,
                reorderLayerHierarchy = null,
                typeAlias = AnchorTypeAlias.NONE
            )
    }
}
