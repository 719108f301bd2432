/*
 * Draws thin guide bars that show snapping feedback. The horizontal pair are short upright bars at
 * the top and bottom edges, centred on the view's width; the vertical pair are flat bars at the
 * left and right edges, centred on its height. onSizeChanged rebuilds the rectangles for the new
 * size, and each setter toggles one pair and redraws. Bar width and length come from styled
 * attributes or default to 1.5 dp and 50 dp, and one shadowed paint draws every bar.
 */
package com.quavetia.stuckyi.common.view.magnetic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.Styleables
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import unnamed.DensityUtils

class HitGuideView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : View(context, attrs, defStyleAttr, defStyleRes) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0, 0)

    private var horizontalVisible = false
    private var verticalVisible = false

    /**
     * These initial values are replaced in init, where the length gets 50 dp rather than 1.5 dp.
     */
    private var guideWidth = DensityUtils.dipToPxInt(1.5f)
    private var guideLength = DensityUtils.dipToPxInt(1.5f)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val horizontalGuides = ArrayList<RectF>()
    private val verticalGuides = ArrayList<RectF>()

    init {
        if (attrs != null) {
            // Index 1 supplies the width and index 0 the length, each falling back to the same dp
            // defaults as the branch without attributes.
            val ta = context.obtainStyledAttributes(attrs, Styleables.HitGuideView, defStyleAttr, 0)
            guideWidth = ta.getDimensionPixelSize(1, DensityUtils.dipToPxInt(1.5f))
            guideLength = ta.getDimensionPixelSize(0, DensityUtils.dipToPxInt(50f))
            ta.recycle()
        } else {
            guideWidth = DensityUtils.dipToPxInt(1.5f)
            guideLength = DensityUtils.dipToPxInt(50f)
        }

        val shadowColor = Color.parseColor("#33000000")
        val shadowOffset = DisplayUtil.dipToPx(0.5f)
        val shadowRadius = DisplayUtil.dipToPx(1f)

        paint.color = Color.parseColor("#ff6effe4")
        paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor)

        // The shadow layer on rectangles needs software rendering, so the view's layer is switched
        // to software with this paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
    }

    fun setHorizontalVisible(visible: Boolean) {
        this.horizontalVisible = visible
        invalidate()
    }

    fun setVerticalVisible(visible: Boolean) {
        this.verticalVisible = visible
        invalidate()
    }

    /**
     * The rectangles exist only after the first onSizeChanged; before that both lists are empty
     * and nothing is drawn.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)


        if (horizontalVisible) {
            horizontalGuides.forEach {
                canvas?.drawRect(it, paint)
            }
        }

        if (verticalVisible) {
            verticalGuides.forEach {
                canvas?.drawRect(it, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        horizontalGuides.clear()
        val cX = w * 0.5f
        // With w 1080, guideWidth 4 and guideLength 150 this bar spans x 538 to 542 and y 0 to
        // 150; the next one covers the last 150 px of the height.
        horizontalGuides.add(RectF(cX - guideWidth * 0.5f, 0f, cX + guideWidth * 0.5f, guideLength.toFloat()))
        horizontalGuides.add(RectF(cX - guideWidth * 0.5f, h.toFloat() - guideLength.toFloat(), cX + guideWidth * 0.5f, h.toFloat()))


        verticalGuides.clear()
        val cY = h * 0.5f
        // This is the same construction turned sideways: bars guideLength long hug the left and
        // right edges, centred on cY.
        verticalGuides.add(RectF(0f, cY - guideWidth * 0.5f, guideLength.toFloat(), cY + guideWidth * 0.5f))
        verticalGuides.add(RectF(w.toFloat() - guideLength.toFloat(), cY - guideWidth * 0.5f, w.toFloat(), cY + guideWidth * 0.5f))
    }
}
