package unnamed

import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.plugin.media.model.component.TrimType

/**
 * Decides whether a new trim over [start, end) (world time, µs) may go on the timeline of the trim
 * layer. It must start inside the project and last at least TrimConstant.MIN_DURATION. A failure
 * carries the error label the caller shows.
 */
object TrimPlacementResolver {

    /**
     * Rows are added as needed, so a valid range always finds a place, unless [filter] is given:
     * then the trims it accepts (by row index and source) must not overlap the range.
     */
    fun findPlacement(
        start: Long,
        end: Long,
        totalDurationUs: Long,
        type: TrimType,
        items: List<TrimTimelineLayer.TrimItem>,
        filter: ((Int, TrimSource) -> Boolean)?,
    ): Outcome {
        if (!isValidRange(start, end, totalDurationUs)) return Outcome.Failure(MenuLabelProvider.ErrorLabelProvider)
        if (filter == null) return Outcome.Success
        val blocked = items.any { item ->
            filter(item.getItemIndex(), item.trim.source) && overlaps(item, start, end)
        }
        return if (blocked) Outcome.Failure(MenuLabelProvider.ErrorLabelProvider) else Outcome.Success
    }

    /**
     * Succeeds only where no trim of the same type overlaps the range.
     */
    fun findFreeSlot(
        start: Long,
        end: Long,
        totalDurationUs: Long,
        type: TrimType,
        items: List<TrimTimelineLayer.TrimItem>,
    ): Outcome {
        if (!isValidRange(start, end, totalDurationUs)) return Outcome.Failure(MenuLabelProvider.ErrorLabelProvider)
        val blocked = items.any { it.trim.type == type && overlaps(it, start, end) }
        return if (blocked) Outcome.Failure(MenuLabelProvider.ErrorLabelProvider) else Outcome.Success
    }

    private fun isValidRange(start: Long, end: Long, totalDurationUs: Long): Boolean =
        start >= 0L && start < totalDurationUs && end - start >= TrimConstant.MIN_DURATION

    private fun overlaps(item: TrimTimelineLayer.TrimItem, start: Long, end: Long): Boolean =
        item.startTimeUs < end && start < item.endTimeUs
}
