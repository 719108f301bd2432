/*
 * Orders elements by their anchor's startPresentationTimeUsInWorld, earliest first, and each
 * element must be a DecorationTrim or the cast throws ClassCastException.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.media.model.DecorationTrim

import java.util.Comparator

class DecorationTrimStartComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as DecorationTrim).anchor.startPresentationTimeUsInWorld,
            (b as DecorationTrim).anchor.startPresentationTimeUsInWorld,
        )
    }
}
