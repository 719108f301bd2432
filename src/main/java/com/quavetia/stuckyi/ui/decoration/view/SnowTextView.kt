/*
 * Renders the text of a SnowTextStyle through a TextRenderer. updateText rebuilds the renderer's
 * params from the sticker and the given text. It then takes the view's size and position from the
 * sticker owner's decoration helper. When DebugSettings.isNeverDebug() is true, onDraw also fills
 * a translucent background and outlines the tool's text rect under the text.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.engine.text.TextSticker
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.data.local.DebugSettings
import com.quavetia.stuckyi.common.component.util.dp

class SnowTextView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {
    var debugPaint: Paint? = null
    var textRenderer = TextRenderer(TextRenderParams.fromTextSticker(TextSticker.NULL, null, null))

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // Outlines the text rect of the primary text layer as given by the tool
    private fun drawToolRect(canvas: Canvas) {
        if (textRenderer.renderParams.toolExtension == null) return
        val layer = textRenderer.renderParams.layers
            .firstOrNull { it.isText && it.isPrimaryFromTool }
        if (layer != null) {
            if (debugPaint == null) {
                debugPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.color = Color.parseColor("#550000ff")
                }
            }
            val w = textRenderer.renderParams.toolExtension!!.textRectWidthFromTool.dp
            val h = textRenderer.renderParams.toolExtension!!.textRectHeightFromTool.dp
            // The rect is centred on the canvas centre shifted by the layer translation in dp.
            // Example: a 400x200 canvas, zero translation and a tool rect of 100x40 px give a rect
            // from (150, 80) to (250, 120).
            val cx = canvas.width * 0.5f + layer.translation.x.dp
            val cy = canvas.height * 0.5f + layer.translation.y.dp
            canvas.drawRect(
                RectF(
                    cx - (w * 0.5f),
                    cy - (h * 0.5f),
                    cx + (w * 0.5f),
                    cy + (h * 0.5f),
                ),
                debugPaint!!,
            )
        }
    }

    fun updateText(text: String, textStyle: DecorationTextStyle) {
        if (textStyle is SnowTextStyle) {
            textRenderer.setParams(TextRenderParams.fromTextSticker(textStyle.textSticker, text, textStyle.pixelFontSize))
            // Size and position both come from the stickerOwner's decoration helper after the
            // params are set. A style that is not a SnowTextStyle leaves the layout as it was and
            // only redraws.
            layoutParams.width = textRenderer.renderParams.stickerOwner.decorationHelper.viewSize.width.toInt()
            layoutParams.height = textRenderer.renderParams.stickerOwner.decorationHelper.viewSize.height.toInt()
            x = textRenderer.renderParams.stickerOwner.decorationHelper.viewLeftMargin
            y = textRenderer.renderParams.stickerOwner.decorationHelper.viewTopMargin
            requestLayout()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (DebugSettings.isNeverDebug()) {
            canvas?.drawColor(Color.parseColor("#55ff0000"))
            canvas?.let { drawToolRect(it) }
        }
        // The text is drawn last, so it sits above both debug overlays.
        textRenderer.drawText(canvas, -1, "")
    }
}
