package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The outline drawn around a selected item: a rounded rectangle stroke in borderColor, with a soft
 * shadow so that it shows on light and dark content alike. Callers set borderColor and then
 * invalidate.
 */
class StrokeShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var borderColor: Int = Color.WHITE

    private var cornerRadius = dp(2f)
    private var strokeWidth = dp(1.5f)
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        setShadowLayer(dp(1f), 0f, 0f, Color.parseColor("#66000000"))
    }

    init {
        // the shadow layer of a stroke paint renders only in software
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /** Width of the border in dp. */
    fun setStrokeWidth(widthDp: Float) {
        strokeWidth = dp(widthDp)
        invalidate()
    }

    /** Radius of the corners in dp. */
    fun setCornerRadius(radiusDp: Float) {
        cornerRadius = dp(radiusDp)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = borderColor
        paint.strokeWidth = strokeWidth
        val inset = strokeWidth
        rect.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
}

/** dp to pixels by this view's display density. */
private fun View.dp(value: Float): Float = value * resources.displayMetrics.density
