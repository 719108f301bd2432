/*
 * Sorts trims ascending by order; compareValues returns negative when the first trim's order is
 * smaller.
 */
package com.quavetia.stuckyi.presentation.editor

import com.quavetia.plugin.media.model.component.Trim

class TrimOrderComparator<T> : Comparator<Trim<*>> {
    override fun compare(first: Trim<*>, second: Trim<*>): Int {
        return compareValues(first.order, second.order)
    }
}
