package com.quavetia.stuckyi.common.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ConstraintLayout whose children and background colour are clipped to a rounded rectangle, with
 * an optional border drawn over the edge. The colour given to setClippedBackgroundColor fills only
 * the rounded shape, so the corners stay transparent.
 */
open class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** In dp. */
    var cornerRadius: Int = 6
        set(value) {
            field = value
            invalidate()
        }

    var clippedBackgroundColor: Int = Color.TRANSPARENT
        private set

    private var borderWidth = 0

    var borderColor: Int = Color.WHITE
        set(value) {
            field = value
            borderPaint.color = value
            invalidate()
        }

    private val clipPath = Path()
    private val bounds = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = borderColor
    }

    fun setClippedBackgroundColor(color: Int) {
        clippedBackgroundColor = color
        fillPaint.color = color
        invalidate()
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        borderPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    /** The rectangle that is rounded and clipped; a subclass may inset it. */
    protected open fun roundedBounds(out: RectF) {
        out.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    override fun dispatchDraw(canvas: Canvas) {
        roundedBounds(bounds)
        clipPath.reset()
        val radius = dp(cornerRadius.toFloat())
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        if (Color.alpha(clippedBackgroundColor) != 0) {
            canvas.drawRect(bounds, fillPaint)
        }
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
        if (borderWidth > 0) {
            val half = borderWidth / 2f
            bounds.inset(half, half)
            canvas.drawRoundRect(bounds, radius, radius, borderPaint)
        }
    }
}

/** dp to pixels by this view's display density. */
private fun View.dp(value: Float): Float = value * resources.displayMetrics.density
