package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimType

/**
 * Says whether an item of a favourites tab may be added as a trim of [TrimType] at the editor's
 * pending sync time: it needs a span of at least minDuration from there (or up to the pending end,
 * when that is later) that no existing trim of the same type covers. A failure carries the error
 * label the tab shows.
 */
object TrimAvailabilityChecker {

    fun check(
        start: Long,
        minDuration: Long,
        end: Long,
        type: TrimType,
        trims: List<Trim<*>>
    ): Outcome {
        val windowEnd = maxOf(end, start + minDuration)
        val blocked = trims.any { trim ->
            trim.type == type &&
                trim.anchor.startPresentationTimeUsInWorld < windowEnd &&
                start < trim.anchor.endPresentationTimeUs
        }
        return if (blocked) Outcome.Failure(MenuLabelProvider.ErrorLabelProvider) else Outcome.Success
    }
}
