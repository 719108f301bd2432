package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimSource
import com.quavetia.stuckyi.ui.decoration.view.DecorationType

/**
 * The filters the sub menus hand to MediaLayerNavigatorBridge.buildTrimSelection: given the row and
 * the source of a trim on the trim layer, whether that trim keeps a range from being taken.
 *
 * The trim layer puts each layer hierarchy on a row of its own and adds rows as needed, and a
 * decoration, a PIP or a mosaic keeps its row when it is moved or resized. So no other trim stands
 * in the way of a new one or of one that changes its time, and the trim itself never does: the
 * check that is left is the range check of the layer (inside the project, at least
 * TrimConstant.MIN_DURATION long).
 */
object DecorationMatcherProvider {

    /** For a trim that is moved, resized, split or copied: the trims that block it. */
    fun matcher(): (Trim<*>) -> (Int, TrimSource) -> Boolean = { trim -> matcher(trim) }

    @Suppress("UNUSED_PARAMETER")
    fun matcher(trim: Trim<*>): (Int, TrimSource) -> Boolean = { _, _ -> false }

    /** For a new decoration of the given type: the trims that block it. */
    fun matcherByType(): (DecorationType) -> (Int, TrimSource) -> Boolean = { _ -> { _, _ -> false } }

    /** For a PIP trim that is dragged: the trims that block it. */
    fun matcherFactory(): (Trim<*>) -> (Int, TrimSource) -> Boolean = matcher()
}
