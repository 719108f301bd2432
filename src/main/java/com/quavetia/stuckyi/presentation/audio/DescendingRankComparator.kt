/*
 * Orders SoundViewModel entries by playStartTime, latest first, by passing o2 before o1 to
 * compareValues.
 */
package com.quavetia.stuckyi.presentation.audio

import unnamed.SoundViewModel

class DescendingRankComparator<T> : Comparator<SoundViewModel> {
    override fun compare(o1: SoundViewModel, o2: SoundViewModel): Int {
        return compareValues(o2.playStartTime, o1.playStartTime)
    }
}
