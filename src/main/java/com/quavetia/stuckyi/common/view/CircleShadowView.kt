/*
 * Draws one filled circle with a drop shadow, centred in the view and shifted by an optional
 * offset. The constructor reads colours, radius, shadow geometry and offset from styled
 * attributes. It bakes the shadow into the paint once and switches the view to a software layer.
 * onDraw then fills the circle with the current bgColor. shadowColor and the shadow geometry are
 * read only while the constructor sets up the paint.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.common.component.util.DisplayUtil

class CircleShadowView : View {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radius: Float = 0f

    var bgColor = Color.WHITE
    var shadowColor = Color.parseColor("#33000000")
    private var shadowRadius = DisplayUtil.dipToPx(1f)
    private var shadowDx = 0f
    private var shadowDy = 0f

    private var offsetX = 0f
    private var offsetY = 0f

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val strokeWidth = DisplayUtil.dipToPx(0.5f)
        radius = DisplayUtil.dipToPx(12f)
        bgColor = Color.WHITE
        shadowColor = Color.parseColor("#33000000")

        if (attrs != null) {
            // attribute indices within the CircleShadowView styleable
            val typedArray = context.obtainStyledAttributes(attrs, Styleables.CircleShadowView, defStyleAttr, 0)

            // Each get call falls back to the value assigned just above when the attribute is
            // absent, so those assignments act as the defaults.
            bgColor = typedArray.getInt(0, bgColor)
            shadowColor = typedArray.getInt(4, shadowColor)

            // getDimension returns pixels already converted from whatever unit the attribute
            // declares.
            radius = typedArray.getDimension(3, radius)

            shadowDx = typedArray.getDimension(5, shadowDx)
            shadowDy = typedArray.getDimension(6, shadowDy)
            shadowRadius = typedArray.getDimension(7, shadowRadius)

            offsetX = typedArray.getDimension(1, offsetX)
            offsetY = typedArray.getDimension(2, offsetY)
            typedArray.recycle()
        }

        paint.style = Paint.Style.FILL_AND_STROKE
        // This must run after the attribute block so the shadow uses the styled values rather than
        // the defaults.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        // Shadow layers on shapes are not drawn by hardware acceleration on older Android
        // versions, so the view renders in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) {
            return
        }

        // The colour is reapplied on every draw, so a new bgColor shows after the next invalidate.
        paint.color = bgColor

        // The centre is the canvas midpoint plus the offset: on a 100x60 canvas with offsetX 4 and
        // offsetY 0, the circle is centred at (54, 30).
        canvas.drawCircle(
            (canvas.width / 2f) + offsetX,
            (canvas.height / 2f) + offsetY,
            radius,
            paint
        )
    }
}
