package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.TransitionDrawer

/**
 * Pairs a trim with its transition drawer for DrawerTrimExpression. Trim and drawer are fixed, and
 * only the presentation time can change after construction.
 */
class TrimPresentation(
    private val trimComponent: Trim<*>,
    private val drawerComponent: TransitionDrawer,
    private var presentationTimeUs: Long
) : DrawerTrimExpression {
    override fun getTrim(): Trim<*> {
        return trimComponent
    }

    override fun getDrawer(): TransitionDrawer {
        return drawerComponent
    }

    override fun getPresentationTime(): Long {
        return presentationTimeUs
    }

    override fun setPresentationTime(value: Long) {
        presentationTimeUs = value
    }
}
