/*
 * Sorts trims in ascending order of their order value, comparing them with compareValues.
 */
package com.quavetia.stuckyi.presentation.cover

import com.quavetia.plugin.media.model.component.Trim
import kotlin.comparisons.compareValues

class TrimOrderComparator<T> : Comparator<Trim<*>> {
    override fun compare(a: Trim<*>, b: Trim<*>): Int {
        return compareValues(a.order, b.order)
    }
}
