package unnamed

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.ImageSegDrawer

/**
 * Pairs a Trim with the drawer that renders it. presentationTimeUs is in microseconds and changes
 * through setPresentationTime.
 */
class TrimExpressionImpl(
    private val trim: Trim<*>,
    private val drawer: ImageSegDrawer,
    private var presentationTimeUs: Long
) : DrawerTrimExpression {

    private var expressionBuffer: ShaderRenderer? = null

    override fun getDrawer() = drawer

    override fun getPresentationTime(): Long {
        return presentationTimeUs
    }

    override fun getTrim(): Trim<*> {
        return trim
    }

    override fun setPresentationTime(presentationTimeUs: Long) {
        this.presentationTimeUs = presentationTimeUs
    }

    /**
     * The drawer is released here too, so it must not be used after this call.
     */
    fun release() {
        expressionBuffer?.release()
        drawer.release()
    }

    fun updateMediaInfo(mediaInfo: MediaPlayInfo, surfaceSize: SizeCompat) {
        drawer.setMediaInfo(mediaInfo)
    }
}
