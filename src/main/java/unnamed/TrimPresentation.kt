/*
 * A plain holder that satisfies DrawerTrimExpression. Trim and drawer are fixed at construction,
 * while presentationTime reads and writes the constructor-supplied presentationTimeUs field.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.TransitionDrawer

class TrimPresentation(
    private val trimComponent: Trim<*>,
    private val drawerComponent: TransitionDrawer,
    private var presentationTimeUs: Long
) : DrawerTrimExpression {
    override val trim: Trim<*>
        get() {
            return trimComponent
        }

    override val drawer: TransitionDrawer
        get() {
            return drawerComponent
        }

    override var presentationTime: Long
        get() {
            return presentationTimeUs
        }
        set(value) {
            // Stores any Long as given, including negative values, with no validation.
            presentationTimeUs = value
        }
}
