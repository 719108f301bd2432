/*
 * Draws a circular countdown with a faint full ring, a white arc for the remaining share of time
 * and the whole seconds left in the centre. updateCountdown recomputes the arc share and text from
 * elapsed and total millis, then redraws. onMeasure keeps the view square and fits the arc inside
 * it.
 */
package com.quavetia.stuckyi.presentation.popupbanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import kotlin.math.min
import unnamed.ColorConstants
import unnamed.DensityUtils

class SplashCountdownView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val trackColor = ColorConstants.parseColor("#4cffffff")

    /**
     * Until updateCountdown runs, the text reads 10 and the arc covers the full ring.
     */
    private var progress = 100f
    private var remainingText = "10"
    private var totalDuration = 0L

    // Arc drawing constants
    private val startAngle = -90f
    /**
     * -90 degrees in startAngle is twelve o'clock, and positive sweeps go clockwise, so the arc's
     * end retreats toward the top as time runs out.
     */
    private val strokeWidth = DensityUtils.dipToPx(1.3f)
    private val arcBounds = RectF()

    // Paint objects
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = this@SplashCountdownView.strokeWidth
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = trackColor
        strokeWidth = this@SplashCountdownView.strokeWidth
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DisplayUtil.dipToPx(10f)
        color = Color.WHITE
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Example: total 8000 and elapsed 3200 leave 4800. Progress is then 0.6, the sweep is 216
     * degrees and the text is "4", because the integer division drops the fraction.
     */
    fun updateCountdown(elapsedMillis: Long, totalDurationMillis: Long) {
        totalDuration = totalDurationMillis
        val remainingMillis = totalDurationMillis - elapsedMillis
        progress = remainingMillis.toFloat() / totalDurationMillis
        remainingText = (remainingMillis / 1000L).toInt().toString()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        // Draw background track
        canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint)

        // Draw progress arc
        val sweepAngle = 360 * progress
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint)

        // Calculate text position
        val textY = arcBounds.centerY() + (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent()

        // Draw text
        canvas.drawText(remainingText, arcBounds.centerX(), textY, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val defaultWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        // Ensure the view is square
        val size = min(defaultWidth, defaultHeight)

        // The view is sized to the smaller of the two default dimensions. The bounds are inset by
        // half the stroke so the stroke, centred on them, stays inside the view.
        setMeasuredDimension(size, size)

        // Update arc bounds based on new size
        arcBounds.set(
            0f + strokeWidth / 2,
            0f + strokeWidth / 2,
            size - strokeWidth / 2,
            size - strokeWidth / 2
        )
    }
}
