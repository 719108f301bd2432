/*
 * Sort key for a PipTrim: its source templateLayerHierarchy, else the anchor's layerHierarchy.
 */
package unnamed

import com.quavetia.stuckyi.media.model.PipTrim

internal object PipTrimLayerSelector : (PipTrim) -> Comparable<*> {
override fun invoke(trim: PipTrim): Comparable<*> =
trim.source.templateLayerHierarchy ?: trim.anchor.layerHierarchy
}
