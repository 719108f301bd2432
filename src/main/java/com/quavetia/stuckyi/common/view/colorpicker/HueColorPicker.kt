/*
 * A horizontal hue slider view. It paints a rainbow gradient across a rounded rectangle and draws
 * a white ring thumb at the current hue. onSizeChanged rebuilds the gradient colors and clears the
 * cached shader, which drawGradient recreates lazily on the next draw. Touch events inside the
 * bounds map x to a hue through xToHue, then notify the listener and redraw; hueToPoint is the
 * inverse mapping that places the thumb.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil

class HueColorPicker @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(ctx, attrs, defStyle) {

    private var bounds: RectF? = null
    private var shader: Shader? = null
    private var colorListener: OnColorChangedListener? = null
    private var thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var gradientPaint: Paint = Paint()
    private var touchPoint: Point? = null
    private var gradientColors: IntArray? = null
    private val thumbRadius: Float
    private val horizontalPadding: Float
    /**
     * Hue in degrees, 0 to 360; the default 180 puts the thumb in the middle of the track.
     */
    private var hue: Float = 180f

    init {
        thumbRadius = DisplayUtil.dipToPx(13f)
        horizontalPadding = DisplayUtil.dipToPx(14f)
        thumbPaint.color = Color.WHITE
        thumbPaint.style = Paint.Style.STROKE
        thumbPaint.strokeWidth = DisplayUtil.dipToPx(2f)
        thumbPaint.setShadowLayer(DisplayUtil.dipToPx(2f), 0f, 0f, Color.parseColor("#80000000"))
        isFocusable = true
        isFocusableInTouchMode = true
    }

    // One color per hue degree, padded on both sides so the hue range lines up with the padded thumb track.
    private fun buildGradientColors(area: RectF) {
        val colors: IntArray
        // Number of gradient entries per pixel. For a 360px width with 14px padding, the ratio is
        // 1, giving 14 padding entries on each side and 388 colors in total.
        val segmentRatio = 360f / area.width()
        val startWhiteCount = (horizontalPadding * segmentRatio).toInt()
        val endWhiteCount = (horizontalPadding * segmentRatio).toInt()
        val colorCount = 360
        val allCount = colorCount + endWhiteCount + startWhiteCount
        colors = IntArray(allCount)
        // Saturation and value both stay at 1, so every entry is a fully saturated,
        // full-brightness hue.
        val maxVal = 1f
        val minVal = 1f
        // Padding entries repeat hue 0 at the start and hue 360 at the end, matching the hues that
        // xToHue clamps to inside the padding.
        for (i in 0 until startWhiteCount) {
            colors[i] = Color.HSVToColor(floatArrayOf(0f, maxVal, minVal))
        }
        val startColorIndex = startWhiteCount + colorCount
        for (i in startWhiteCount until startColorIndex) {
            colors[i] = Color.HSVToColor(floatArrayOf((i - startWhiteCount).toFloat(), maxVal, minVal))
        }
        for (i in (startColorIndex) until allCount) {
            colors[i] = Color.HSVToColor(floatArrayOf(360f, maxVal, minVal))
        }
        gradientColors = colors
    }

    private fun drawThumb(canvas: Canvas) {
        val p = hueToPoint(hue)
        canvas.drawCircle(p.x, p.y, thumbRadius, thumbPaint)
    }


    private fun drawGradient(canvas: Canvas) {
        val area = bounds ?: return
        // The shader is built once and reused until onSizeChanged sets it to null.
        if (shader == null) {
            if (gradientColors == null) {
                buildGradientColors(area)
            }
            // With null positions, LinearGradient spaces the color entries evenly across the
            // width, so the padding entries cover roughly the padding pixels.
            shader = LinearGradient(
                area.left, area.top, area.right, area.top,
                gradientColors!!, null, Shader.TileMode.CLAMP
            )
            gradientPaint.setShader(shader)
        }
        val radius = DisplayUtil.dipToPx(12f)
        canvas.drawRoundRect(area, radius, radius, gradientPaint)
    }

    private fun hueToPoint(h: Float): PointF {
        val bounds = this.bounds ?: return PointF(0f, 0f)
        val effectiveWidth = bounds.width()
        val p = PointF()
        p.x = when {
            // Continuing the 388px example, hue 180 maps to 180 * (388 - 28) / 360 + 14 = 194, the
            // center of the track.
            h <= 0 -> horizontalPadding
            h >= 360 -> bounds.width() - horizontalPadding
            else -> h * (effectiveWidth - 2 * horizontalPadding) / 360 + horizontalPadding
        }
        p.y = bounds.centerY()
        return p
    }

    /**
     * Returns false whenever no down point is stored. Because ACTION_UP clears touchPoint first,
     * the up event itself reports not handled.
     */
    private fun updateHueFromTouch(event: MotionEvent): Boolean = touchPoint?.let { ev ->
        var handled = false
        val x = ev.x
        val y = ev.y
        bounds?.let {
            if (it.contains(x.toFloat(), y.toFloat())) {
                hue = xToHue(event.x, it)
                handled = true
            }
        }
        handled
    } ?: false

    private fun xToHue(x: Float, bounds: RectF): Float {
        val effectiveWidth = bounds.width()
        return when {
            // x values inside either padding strip clamp to 0 or 360. Otherwise, x = 194 in the
            // 388px example gives (194 - 14) * 360 / 360 = 180.
            x < horizontalPadding -> 0f
            x > effectiveWidth - horizontalPadding -> 360f
            else -> (x - horizontalPadding) * 360 / (effectiveWidth - horizontalPadding * 2)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The gradient is drawn first so the thumb paints on top of it.
        drawGradient(canvas)
        drawThumb(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The drawing area spans the full width but is inset by 2dp at the top and bottom.
        val area = RectF(
            0f,
            0f + DisplayUtil.dipToPx(2f),
            w.toFloat(),
            h - DisplayUtil.dipToPx(2f)
        )
        buildGradientColors(area)
        // Forces drawGradient to build a new shader for the new width on the next draw.
        shader = null
        bounds = area
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val touchHandled = when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint = Point(event.x.toInt(), event.y.toInt())
                updateHueFromTouch(event)
            }
            MotionEvent.ACTION_MOVE -> {
                updateHueFromTouch(event)
            }
            MotionEvent.ACTION_UP -> {
                touchPoint = null
                updateHueFromTouch(event)
            }
            else -> false
        }

        // Only a handled event notifies the listener, redraws and consumes the event; everything
        // else goes to the default View handling.
        if (touchHandled) {
            colorListener?.onHueChanged(hue)
            invalidate()
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Only the hue component of the color is kept. The listener is not called here.
     */
    fun setColor(color: Int) {
        val hvs = FloatArray(3)
        Color.colorToHSV(color, hvs)
        hue = hvs[0]
        invalidate()
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        colorListener = listener
    }

    interface OnColorChangedListener {
        fun onHueChanged(hue: Float)
    }
}
