/*
 * Drawer trim expression for a mosaic drawer that collects mosaic trims, in insertion order, for
 * one presentation time.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.MosaicDrawer
import com.quavetia.stuckyi.media.model.MosaicTrim

class MosaicTrimExpression(
    override val trim: Trim<*>,
    override val drawer: MosaicDrawer,
    override var presentationTime: Long
) : DrawerTrimExpression {

    private val mosaicTrims = mutableListOf<MosaicTrim>()

    fun addMosaicTrim(trim: Trim<*>) {
        // Throws ClassCastException if the trim is not a MosaicTrim.
        mosaicTrims.add(trim as MosaicTrim)
    }

    fun getMosaicTrims(): List<MosaicTrim> = mosaicTrims

}
