/*
 * Draws a saturation/value square for one hue and lets the user drag a ring-shaped thumb over it
 * to choose a color. hue, saturation and value are the only color state; drawing turns them into a
 * gradient fill and a thumb position, and touches turn a position back into saturation and value.
 * Each accepted touch, setColor and setHue rebuilds an opaque color with getColor and passes it to
 * the listener. The gradient bounds come from onSizeChanged, so drawing and touch handling do
 * nothing useful before the view has a size.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.quavetia.stuckyi.common.component.util.DisplayUtil

class SatValColorPicker @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(ctx, attrs, defStyleAttr) {

    private var colorListener: OnColorChangedListener? = null
    private var pickerBounds: RectF? = null
    /**
     * Where the current gesture began; it is null between gestures and decides whether moves may
     * change the color.
     */
    private var touchPoint: Point? = null
    private val fillPaint = Paint()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cornerRadius = DisplayUtil.dipToPx(4f)
    private val thumbRadius = DisplayUtil.dipToPx(13f)
    /**
     * Kept between draws and cleared when the size changes, whereas saturationShader is rebuilt on
     * every draw because the hue can change.
     */
    private var valueShader: LinearGradient? = null
    private var saturationShader: LinearGradient? = null
    /**
     * With saturation 0 and value 1, the thumb starts at the top-left corner of the bounds.
     */
    private var hue = 180f
    private var saturation: Float = 0f
    private var value: Float = 1f

    init {
        strokePaint.color = Color.WHITE
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = DisplayUtil.dipToPx(2f)
        strokePaint.setShadowLayer(DisplayUtil.dipToPx(2f), 0f, 0f, Color.parseColor("#80000000"))

        isFocusable = true
        isFocusableInTouchMode = true

        setLayerType(LAYER_TYPE_SOFTWARE, null) // setShadowLayer 그림자를 그리려면 하드웨어 가속을 끈다
    }

    private fun drawThumb(canvas: Canvas) {
        val point = satValToPoint(saturation, value)
        canvas.drawCircle(point.x, point.y, thumbRadius, strokePaint)
    }

    /**
     * The fill multiplies the vertical value gradient by a horizontal gradient that ends in the
     * hue at full saturation and brightness, so the color changes along both axes.
     */
    private fun drawGradient(canvas: Canvas) {
        val bounds = pickerBounds ?: return

        // Built on the first draw after the bounds are set, because it only spans top to bottom.
        if (valueShader == null) {
            val mX = bounds.left
            val mY = bounds.top
            val mX2 = bounds.left
            val mY2 = bounds.bottom

            valueShader = LinearGradient(
                mX, mY, mX2, mY2, -0x1, -0x1000000,
                Shader.TileMode.CLAMP
            )
        }

        val hsvColor = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))

        saturationShader = LinearGradient(
            bounds.left, bounds.top,
            bounds.right, bounds.top,
            -0x1, hsvColor, Shader.TileMode.CLAMP
        )

        val mLinearGradient = saturationShader!!
        val mLinearGradient2 = valueShader!!

        fillPaint.setShader(
            ComposeShader(mLinearGradient2, mLinearGradient, PorterDuff.Mode.MULTIPLY)
        )

        canvas.drawRoundRect(
            bounds,
            cornerRadius,
            cornerRadius,
            fillPaint
        )
    }

    /**
     * The start point only decides whether to update; the position comes from e, so a drag that
     * began inside keeps updating after it leaves the bounds, and pointToSatVal clamps it to the
     * nearest edge.
     */
    private fun updateFromTouch(e: MotionEvent): Boolean {
        val touchPointLocal = touchPoint ?: return false

        var changed = false

        val x = touchPointLocal.x
        val y = touchPointLocal.y

        // 터치를 시작한 점이 피커 영역 안일 때만 값을 갱신
        val bounds = pickerBounds
        val insideBounds = bounds?.contains(x.toFloat(), y.toFloat()) ?: false

        if (insideBounds) {
            val satVal = pointToSatVal(e.x, e.y)

            saturation = satVal[0]
            value = satVal[1]

            changed = true
        }

        return changed
    }

    /**
     * Clamps the point to the bounds and scales each axis into 0..1, flipping y so the top means
     * full value. With bounds 200 wide and 100 high, (50, 25) gives saturation 0.25 and value
     * 0.75, and any x left of the bounds gives saturation 0.
     */
    private fun pointToSatVal(x: Float, y: Float): FloatArray {
        val bounds = pickerBounds ?: return floatArrayOf(0f, 0f) // safe return

        val result = FloatArray(2)

        var xLocal = x
        var yLocal = y

        val width = bounds.width()
        val height = bounds.height()

        if (xLocal < bounds.left) xLocal = 0f
        else if (xLocal > bounds.right) xLocal = width
        else xLocal -= bounds.left

        if (yLocal < bounds.top) yLocal = 0f
        else if (yLocal > bounds.bottom) yLocal = height
        else yLocal -= bounds.top

        result[0] = (1f / width) * xLocal
        result[1] = 1f - (1f / height) * yLocal

        return result
    }

    /**
     * Reverses pointToSatVal: in the same bounds, saturation 0.25 and value 0.75 map back to (50,
     * 25).
     */
    private fun satValToPoint(saturation: Float, value: Float): PointF {
        val bounds = pickerBounds ?: return PointF(0f, 0f) // safe return

        val height = bounds.height()
        val width = bounds.width()

        val point = PointF()

        point.x = saturation * width + bounds.left
        point.y = (1f - value) * height + bounds.top

        return point
    }

    override fun onDraw(canvas: Canvas) {
        // The thumb is drawn after the gradient so that the ring sits on top of it.
        drawGradient(canvas)
        drawThumb(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The bounds always cover the whole view, and clearing valueShader makes the next draw
        // rebuild it for the new height.
        pickerBounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        valueShader = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val result = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchPoint = Point(event.x.toInt(), event.y.toInt())

                updateFromTouch(event)
            }
            MotionEvent.ACTION_UP -> {
                // The start point is cleared before the update, so updateFromTouch returns false
                // on release and the event goes to super with no listener call.
                touchPoint = null

                updateFromTouch(event)
            }
            MotionEvent.ACTION_MOVE -> {
                updateFromTouch(event)
            }
            else -> false
        }

        // The listener hears about every accepted down or move, always with a fully opaque color.
        if (result) {
            colorListener?.let {
                it.onColorChanged(getColor())
            }

            invalidate()

            return true
        }

        return super.onTouchEvent(event)
    }

    /**
     * Alpha in color is dropped: the listener gets the color rebuilt from HSV by getColor, which
     * always uses 255.
     */
    fun setColor(color: Int) {
        val floatArray = floatArrayOf(0f, 0f, 0f)

        Color.colorToHSV(color, floatArray)

        hue = floatArray[0]
        saturation = floatArray[1]
        value = floatArray[2]

        invalidate()

        colorListener?.let {
            it.onColorChanged(getColor())
        }
    }

    /**
     * Only the hue changes, so the thumb stays where it is and the next draw recolors the
     * saturation gradient.
     */
    fun setHue(hue: Float) {
        this.hue = hue
        invalidate()

        colorListener?.let {
            it.onColorChanged(getColor())
        }
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener?) {
        colorListener = listener
    }

    fun getColor(): Int = Color.HSVToColor(255, floatArrayOf(hue, saturation, value))

    interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }
}
