/*
 * Draws an editing guide overlay: a border inside the padding and an 8 by 8 grid of lines across
 * it. Even-numbered lines are drawn solid and fairly opaque, odd-numbered lines dashed and
 * fainter. All three paints share one stroke width and shadow, set up once in the constructor.
 * onDraw recolours them from borderColor on every pass, so a new borderColor shows after the next
 * invalidate. One Path is reset and reused for every grid line.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.quavetia.stuckyi.common.component.util.DisplayUtil

open class EditGuideView : View {
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dashedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()

    /**
     * A zero radius makes drawRoundRect produce square corners.
     */
    private val cornerRadius = DisplayUtil.dipToPx(0f)
    private val strokeWidth = DisplayUtil.dipToPx(1f)

    private val shadowColor = Color.parseColor("#33000000")

    var borderColor: Int = Color.WHITE

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        DisplayUtil.dipToPx(0.5f)
        borderColor = Color.WHITE

        // The shadow blur equals the stroke width and has no offset, so it forms an even halo
        // around every line.
        val shadowRadius = strokeWidth
        val shadowDx = 0f
        val shadowDy = 0f

        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = strokeWidth
        borderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)

        gridPaint.style = Paint.Style.STROKE
        gridPaint.strokeWidth = strokeWidth
        gridPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)

        dashedPaint.style = Paint.Style.STROKE
        dashedPaint.strokeWidth = strokeWidth
        dashedPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }

        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        // The bounds shrink by the padding on each side: with padding 10 on a 200-wide canvas, the
        // border spans x 10 to 190.
        val right = canvas.width.toFloat() - paddingRight
        val bottom = canvas.height.toFloat() - paddingBottom

        val bounds = RectF(left, top, right, bottom)

        borderPaint.color = borderColor
        // Assigning color also replaces the alpha, so the alpha overrides must come after the
        // colour assignments.
        gridPaint.color = borderColor
        gridPaint.alpha = 153 // 0.6f alpha
        dashedPaint.color = borderColor
        dashedPaint.alpha = 102 // 0.4f alpha

        // This gives 2dp dashes separated by 2dp gaps.
        dashedPaint.pathEffect = DashPathEffect(floatArrayOf(DisplayUtil.dipToPx(2f), DisplayUtil.dipToPx(2f)), 0f)

        // 外框
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)

        // 8x8网格
        val cellWidth = bounds.width() / 8
        // With bounds 180 wide, each cell is 22.5, so the seven inner vertical lines fall at left
        // + 22.5, left + 45 and so on up to left + 157.5. The outer edges come from the border,
        // not from this loop.
        val cellHeight = bounds.height() / 8

        val leftX = bounds.left
        val rightX = bounds.right
        val topY = bounds.top
        val bottomY = bounds.bottom

        // 画竖线
        for (i in 1 until 8) {
            // Without the reset, each line would also redraw all the earlier segments with the
            // current paint.
            path.reset()
            val x = leftX + i * cellWidth
            path.moveTo(x, topY)
            path.lineTo(x, bottomY)

            if (i % 2 == 0) {
                // 画实线 2 4 6
                canvas.drawPath(path, gridPaint)
            } else {
                // 画虚线 1 3 5 7
                canvas.drawPath(path, dashedPaint)
            }
        }

        // 画横线
        for (i in 1 until 8) {
            path.reset()
            // Horizontal lines follow the same spacing and solid or dashed pattern as the vertical
            // lines, using cellHeight.
            val y = topY + i * cellHeight
            path.moveTo(leftX, y)
            path.lineTo(rightX, y)

            if (i % 2 == 0) {
                // 画实线 2 4 6
                canvas.drawPath(path, gridPaint)
            } else {
                // 画虚线 1 3 5 7
                canvas.drawPath(path, dashedPaint)
            }
        }
    }
}
