/*
 * Orders PiP trims by their anchor's world start time in ascending order; equal start times
 * compare as equal.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.media.model.PipTrim

internal class StartTimeComparator : Comparator<PipTrim> {
    override fun compare(o1: PipTrim, o2: PipTrim): Int =
        compareValues(o1.anchor.startPresentationTimeUsInWorld, o2.anchor.startPresentationTimeUsInWorld)
}
