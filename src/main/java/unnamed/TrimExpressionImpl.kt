/*
 * Pairs a trim with the drawer that renders it and a mutable presentation time, as required by
 * DrawerTrimExpression. reset frees only the optional expression buffer and leaves the drawer
 * usable. release frees both the buffer and the drawer. updateMediaInfo passes the media info on
 * to the drawer.
 */
package unnamed

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.ImageSegDrawer

class TrimExpressionImpl<T : Trim<*>, D : ImageSegDrawer>(
    override val trim: T,
    override val drawer: D,
    override var presentationTime: Long
) : DrawerTrimExpression {

    private var expressionBuffer: ShaderRenderer? = null

    /**
     * Releases the expression buffer only; the drawer stays usable until release().
     */
    fun reset() {
        expressionBuffer?.release()
        expressionBuffer = null
    }

    fun release() {
        expressionBuffer?.release()
        drawer.release()
    }

    fun updateMediaInfo(mediaInfo: MediaPlayInfo, surfaceSize: SizeCompat) {
        drawer.setMediaInfo(mediaInfo)
    }
}
