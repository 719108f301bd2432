/*
 * Pairs a trim with the drawer that renders it and a mutable presentation time, and collects
 * further trims as preview trims; addPreviewTrim casts each one, so a trim that is not a
 * PreviewTrim throws ClassCastException.
 */
package unnamed

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.VideoTransformDrawer
import com.quavetia.stuckyi.media.model.PreviewTrim

class DrawerTrimExpressionImpl(
    override val trim: Trim<*>,
    override val drawer: VideoTransformDrawer,
    override var presentationTime: Long
): DrawerTrimExpression {
    val previewTrims: MutableList<PreviewTrim> = mutableListOf()
    fun addPreviewTrim(trim: Trim<*>) {
        previewTrims.add(trim as PreviewTrim)
    }
}
