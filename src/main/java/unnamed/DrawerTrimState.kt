/*
 * Keeps a trim, its PBO frame drawer and a mutable presentation time as a DrawerTrimExpression,
 * and hands each draw request to the drawer.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.trimExpression.DrawerTrimExpression
import com.quavetia.stuckyi.engine.gl.drawer.PboFrameDrawer

class DrawerTrimState(
    override val trim: Trim<*>,
    override val drawer: PboFrameDrawer,
    override var presentationTime: Long,
    seekTime: Long = 0L,
    var drawPending: Boolean = false,
) : DrawerTrimExpression {
    fun drawFrame(
        surfaceWidth: Int, surfaceHeight: Int, mirrored: Boolean, isLastTrim: Boolean,
        seekingInScrubMode: Boolean, decodedFrame: DecodedFrame?, isMainTrim: Boolean,
    ) {
        // The drawer gets the stored presentation time, not a caller value; the sixth argument is
        // false only when a draw is pending and scrubbing is off.
        drawer.configure(
            surfaceWidth,
            surfaceHeight,
            mirrored,
            presentationTime,
            isLastTrim,
            seekingInScrubMode || !drawPending,
            decodedFrame,
            isMainTrim
        )
    }

    fun seekTo(seekTime: Long) {

    }
}
