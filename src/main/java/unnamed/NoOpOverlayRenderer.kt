/*
 * Implements OverlayDrawer with every operation empty: it reports a null index, ignores bounds and
 * level, and draw paints nothing on the canvas.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.RectF

class NoOpOverlayRenderer : OverlayDrawer {
    override val index: Int?
        get() {
            return null
        }
    override fun applyBounds(mediaRectF: RectF, canvasRatio: Float) {}
    override fun setLevel(level: Int) {}
    override fun draw(canvas: Canvas, alpha: Int, index: Int?, rectF: RectF, renewerRectF: RectF, mode: Int) {}
}
