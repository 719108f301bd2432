/*
 * Returns a PipTrim's anchor start time in world microseconds, for use as a sort key.
 */
package com.quavetia.stuckyi.template

import com.quavetia.stuckyi.media.model.PipTrim

internal object StartTimeKeySelector : (PipTrim) -> Comparable<*> {
    override fun invoke(it: PipTrim): Comparable<*> {
        return it.anchor.startPresentationTimeUsInWorld
    }
}
