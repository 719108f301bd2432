/*
 * Draws the image layers of a SnowTextStyle's text sticker, tinted with the style's text color.
 * setTextStyle sizes the view from the sticker and loads the sticker into a TextRenderer. It also
 * rebuilds a MULTIPLY color filter when the text color changes. onDraw renders the layers through
 * that filter inside an offscreen layer.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.common.component.util.dipToPx
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.engine.text.TextSticker
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle

class SnowImageLayerView(context: Context, attrs: AttributeSet?, defStyle: Int) : View(context, attrs, defStyle) {
    private var viewWidth = 0
    private var viewHeight = 0

    private var hasTextStyle = false
    private val tintPaint = Paint()
    /**
     * A color of -1 is opaque white, and multiplying by white leaves pixels unchanged, so the
     * initial filter is neutral.
     */
    private var tintFilter = PorterDuffColorFilter(-1, PorterDuff.Mode.MULTIPLY)
    /**
     * Starts as WHITE to match the neutral filter, so a white style does not build a new filter.
     */
    private var lastTextColor = Color.WHITE
    private val textRenderer = TextRenderer(TextRenderParams.fromTextSticker(TextSticker.NULL, null, null))

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setText(text: String, textKey: Float) {
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (hasTextStyle) {
            // Everything drawn until the restore goes into an offscreen layer. On restore, that
            // layer is composited through tintPaint, so its color filter multiplies all image
            // layers by the text color.
            val saveCount = canvas?.saveLayer(null, tintPaint)
            textRenderer.drawImageLayers(canvas, -1, "")
            if (saveCount != null) canvas?.restoreToCount(saveCount)
        }
    }

    fun setTextStyle(textStyle: DecorationTextStyle) {
        // The flag is cleared first, so a style that is not a SnowTextStyle stops onDraw from
        // drawing the previous layers.
        hasTextStyle = false
        if (textStyle is SnowTextStyle) {
            val st = textStyle
            viewWidth = st.textSticker.width.dipToPx().toInt()
            viewHeight = st.textSticker.height.dipToPx().toInt()
            textRenderer.setParams(TextRenderParams.fromTextSticker(st.textSticker, null, textStyle.pixelFontSize))
            if (lastTextColor != textStyle.mTextColor) {
                // The filter is rebuilt only when the color differs, which avoids allocating a new
                // filter on every call with the same color.
                tintFilter = PorterDuffColorFilter(textStyle.mTextColor, PorterDuff.Mode.MULTIPLY)
                tintPaint.colorFilter = tintFilter
                lastTextColor = textStyle.mTextColor
            }
            layoutParams.apply {
                width = viewWidth
                height = viewHeight
            }
            requestLayout()
            hasTextStyle = true
        }
        invalidate()
    }
}
