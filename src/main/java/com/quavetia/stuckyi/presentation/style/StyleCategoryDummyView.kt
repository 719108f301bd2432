/*
 * Draws a placeholder row. One icon bitmap is drawn at the left, scaled to the canvas height, and
 * copies of a second bitmap, scaled the same way, are laid side by side after it until the canvas
 * width is covered. Both bitmaps are decoded lazily on the first draw, and a single Matrix is
 * reset and reused for every drawBitmap call.
 */
package com.quavetia.stuckyi.presentation.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View

class StyleCategoryDummyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyle) {

    private val bitmapLazy = lazy(Dummy3BitmapLoader(context))

    private val bitmap: Bitmap
        get() = bitmapLazy.value

    private val iconBitmapLazy = lazy(Dummy2BitmapLoader(context))

    private val iconBitmap: Bitmap
        get() = iconBitmapLazy.value

    private val drawMatrix = Matrix()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        // Example: a canvas 100 high and a 50×50 icon give scale 2, so the icon is drawn 100 wide.
        val iconScale = canvas.height.toFloat() / iconBitmap.height
        drawMatrix.reset()
        drawMatrix.postScale(iconScale, iconScale)
        canvas.drawBitmap(iconBitmap, drawMatrix, null)

        val scale = canvas.height.toFloat() / bitmap.height
        var x = iconBitmap.width * iconScale // set start point after icon
        // With a bitmap 40 high and 200 wide, scale is 2.5, so each copy is 500 wide and the first
        // starts at x = 100. The loop stops once x reaches the width, so the last copy may run
        // past the edge and be clipped.
        while (x < canvas.width) {
            drawMatrix.reset()
            drawMatrix.postScale(scale, scale)
            drawMatrix.postTranslate(x, 0f)
            canvas.drawBitmap(bitmap, drawMatrix, null)
            x += bitmap.width * scale
        }
    }
}
