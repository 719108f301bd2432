/*
 * Sort key for a PipTrim: its anchor's startPresentationTimeUsInWorld value.
 */
package unnamed

import com.quavetia.stuckyi.media.model.PipTrim

internal object PipTrimStartTimeSelector : (PipTrim) -> Comparable<*> {
override fun invoke(trim: PipTrim): Comparable<*> =
trim.anchor.startPresentationTimeUsInWorld
}
