/*
 * Returns a PipTrim's anchor layer hierarchy, for use as a sort or grouping key.
 */
package com.quavetia.stuckyi.template

import com.quavetia.stuckyi.media.model.PipTrim

internal object LayerHierarchyKeySelector : (PipTrim) -> Comparable<*> {
    override fun invoke(it: PipTrim): Comparable<*> {
        return it.anchor.layerHierarchy
    }
}
