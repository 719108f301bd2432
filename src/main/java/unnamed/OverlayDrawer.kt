/*
 * Contract for an overlay that takes scaled parent bounds and draws itself onto a Canvas.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.RectF

interface OverlayDrawer {
    fun applyBounds(parent: RectF, scale: Float)
    fun setLevel(index: Int)
    fun draw(canvas: Canvas, index: Int, baseLevel: Int?, src: RectF, parent: RectF, alpha: Int)
    val index: Int?
}
