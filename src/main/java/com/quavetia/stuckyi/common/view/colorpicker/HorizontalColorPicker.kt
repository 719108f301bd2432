/*
 * Turns a touch along a horizontal gradient bar into a colour and moves its thumb back onto the
 * gradient for a given colour. The gradient's colours come from the styled attribute or the
 * built-in hue list, and colorPick is the one shared position read by onDraw, currentColor and the
 * touch and setColor paths.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.Styleables
import io.reactivex.subjects.PublishSubject

/**
 * Horizontal gradient bar with a thumb, the sideways sibling of VerticalColorPicker. colorPick is
 * the thumb's place along the gradient (0..1); a touch moves it and emits the colour there to
 * onColorChangedSubject.
 */
class HorizontalColorPicker @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {

    /**
     * Gets a value on every DOWN and MOVE, so one drag emits many colours; setColor moves the
     * thumb without emitting.
     */
    val onColorChangedSubject: PublishSubject<Int> = PublishSubject.create()

    val colors: IntArray
    var colorPick = 0f
        private set

    private val barHeight = dp(8f)
    private val thumbRadius = dp(9f)
    private val thumbStroke = dp(2f)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val a = ctx.theme.obtainStyledAttributes(attrs, Styleables.ColorPicker, defStyleAttr, 0)
        val resId = a.getResourceId(0, 0)
        // A missing or zero resource id at attribute index 0 falls back to the red-to-red hue
        // list.
        colors = if (resId != 0) resources.getIntArray(resId) else defaultColors()
        a.recycle()
    }

    val currentColor: Int get() = interpolateColor(colorPick, colors)

    /**
     * Both ends are inset by the thumb's full radius plus stroke, so a thumb at 0 or 1 stays
     * inside the padding.
     */
    private val barStart get() = paddingLeft + thumbRadius + thumbStroke
    private val barEnd get() = width - paddingRight - thumbRadius - thumbStroke

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Tall enough for the thumb's outer diameter plus vertical padding; resolveSize lets the
        // parent's spec limit or override it.
        val wanted = (paddingTop + paddingBottom + 2 * (thumbRadius + thumbStroke)).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader is rebuilt here because its endpoints are pixel positions that move whenever
        // the width changes.
        barPaint.shader = LinearGradient(barStart, 0f, barEnd, 0f, colors, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        barPaint.strokeWidth = barHeight
        canvas.drawLine(barStart, cy, barEnd, cy, barPaint)
        // With barStart 20 and barEnd 220, a colorPick of 0.25 puts the thumb at x 70.
        val x = barStart + (barEnd - barStart) * colorPick
        // The white disc is drawn first and the smaller coloured one over it, which leaves a white
        // ring thumbStroke wide.
        canvas.drawCircle(x, cy, thumbRadius + thumbStroke, thumbPaint.apply { color = Color.WHITE })
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint.apply { color = currentColor })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (visibility != VISIBLE) return false
        return when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val span = barEnd - barStart
                // A view too narrow for the two thumb insets gives a span of zero or less, and the
                // pick then goes to 0 instead of dividing by it.
                colorPick = if (span > 0) ((event.x - barStart) / span).coerceIn(0f, 1f) else 0f
                onColorChangedSubject.onNext(currentColor)
                postInvalidateOnAnimation()
                true
            }
            else -> event.action == MotionEvent.ACTION_UP
        }
    }

    /**
     * Moves the thumb to where color lies on the gradient; a colour the gradient does not hold
     * (white, black, greys ...) puts the thumb at defaultPick.
     */
    fun setColor(color: Int, defaultPick: Float) {
        var best = defaultPick
        var bestDistance = Int.MAX_VALUE
        // The loop samples 201 evenly spaced points, 0 to 1 inclusive, and keeps the one with the
        // smallest summed red, green and blue difference, which ranges from 0 to 765.
        for (i in 0..STEPS) {
            val pct = i / STEPS.toFloat()
            val c = interpolateColor(pct, colors)
            val d = Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color)) +
                Math.abs(Color.blue(c) - Color.blue(color))
            if (d < bestDistance) {
                bestDistance = d
                best = pct
            }
        }
        // Pure red matches the first sample at distance 0, but mid grey is far from every sample
        // on the default hue list and falls back to defaultPick.
        colorPick = if (bestDistance <= MATCH_DISTANCE) best else defaultPick.coerceIn(0f, 1f)
        postInvalidateOnAnimation()
    }

    private companion object {
        const val STEPS = 200
        const val MATCH_DISTANCE = 24

        fun defaultColors() = intArrayOf(
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
        )
    }
}

/** dp to pixels by this view's display density. */
private fun View.dp(value: Float): Float = value * resources.displayMetrics.density
