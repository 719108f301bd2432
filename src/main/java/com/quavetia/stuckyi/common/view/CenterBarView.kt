/*
 * Draws a thin white rounded bar with a soft shadow, either at a fixed height or stretched to the
 * height it is given. Callers can slide it along its ConstraintLayout constraints by ratio and can
 * recolor it.
 */
package com.quavetia.stuckyi.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.common.component.util.DisplayUtil

open class CenterBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0

) : View(context, attrs, defStyle) {

    val w: Float = DisplayUtil.dipToPx(2f)
    /**
     * A negative height from XML selects the stretch mode used by onMeasure and onDraw; when attrs
     * are present but this attribute is missing, the value becomes 10f, not this default.
     */
    var h = DisplayUtil.dipToPx(164f)
    private val shadowOffset = DisplayUtil.dipToPx(0.5f)

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val round = DisplayUtil.dipToPx(1f)
    private val topOffset = DisplayUtil.dipToPx(4f)

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, Styleables.CenterBarView, defStyle, 0)

            h = typedArray.getDimension(0,10f)
            typedArray.recycle()
        }
        val shadowColor = Color.parseColor("#66000000")
        paint.color = Color.WHITE  //set default color
        paint.setShadowLayer(round, shadowOffset, shadowOffset, shadowColor)

        // you must setLayerType
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

    }

    /**
     * Places the bar at this fraction (0 to 1) of the room between its horizontal constraints, as
     * a play head across a trim window.
     */
    fun setRatio(ratio: Float) {
        // Outside a ConstraintLayout the call does nothing; values are clamped, so 1.5 places the
        // bar at the far end.
        val params = layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.horizontalBias = ratio.coerceIn(0f, 1f)
        layoutParams = params
    }

    fun setBarColor(color: Int) {
        paint.color = color
        // postInvalidate lets this be called from any thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // In stretch mode the bar starts below topOffset and runs to the bottom of the canvas.
        if(h < 0f){
            canvas?.drawRoundRect(
                shadowOffset,
                shadowOffset+ topOffset,
                w,
                canvas.height.toFloat(),
                round,
                round,
                paint
            )
        }
        else{
            // The rect starts at shadowOffset but ends at w, so at density 2 (w 4px, offset 1px)
            // the visible bar is 3px wide.
            canvas?.drawRoundRect(
                shadowOffset,
                shadowOffset,
                w,
                h,
                round,
                round,
                paint
            )
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(h < 0f){
            setMeasuredDimension(
                w.toInt() + (shadowOffset * 2).toInt(),
                View.MeasureSpec.getSize(heightMeasureSpec)
            )
        }
        else{
            // Room for the shadow is added on both sides; at density 2 a 164dp bar measures 4+2 by
            // 328+2, so 6 by 330 pixels.
            setMeasuredDimension(
                w.toInt() + (shadowOffset * 2).toInt(),
                h.toInt() + (shadowOffset * 2).toInt()
            )
        }

    }

    fun setChangeColor(color: String) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string; the shadow
        // is then removed and the software layer is set again with the new paint.
        paint.color = Color.parseColor(color)
        paint.clearShadowLayer()
        setLayerType(LAYER_TYPE_SOFTWARE, paint)
    }

}
