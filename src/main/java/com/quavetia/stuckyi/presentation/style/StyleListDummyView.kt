/*
 * Fills the whole view with one bitmap repeated in both directions through a BitmapShader. The
 * scale is set so one tile is exactly as high as the view. The bitmap, paint and shader matrix are
 * all created lazily on the first draw, and the matrix is reset and reused on every frame.
 */
package com.quavetia.stuckyi.presentation.style

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class StyleListDummyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyle) {

    private val bitmapLazy = lazy(DummyBitmapLoader(context))

    private val bitmap: Bitmap
        get() = bitmapLazy.value

    /**
     * Reading bitmap here forces it to decode when the paint is first built. REPEAT tiles the
     * shader on both axes.
     */
    private val paintLazy = lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    private val paint: Paint
        get() = paintLazy.value

    private val matrixLazy = lazy(MatrixFactory)

    private val bitmapShaderMatrix: Matrix
        get() = matrixLazy.value

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        // Example: a view 120 high and a bitmap 40 high give scale 3, so each tile is drawn three
        // times its size.
        val scale = height.toFloat() / bitmap.height
        bitmapShaderMatrix.reset()
        bitmapShaderMatrix.postScale(scale, scale)
        paint.shader.setLocalMatrix(bitmapShaderMatrix)

        canvas.drawPaint(paint)
    }
}
