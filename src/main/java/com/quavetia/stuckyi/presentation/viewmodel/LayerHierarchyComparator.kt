/*
 * Orders trims by their anchor's layerHierarchy, lowest first, and each element must be a Trim or
 * the cast throws ClassCastException.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim

import java.util.Comparator

class LayerHierarchyComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as Trim<*>).anchor.layerHierarchy,
            (b as Trim<*>).anchor.layerHierarchy,
        )
    }
}
