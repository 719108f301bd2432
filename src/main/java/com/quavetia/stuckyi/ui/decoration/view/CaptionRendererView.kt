/*
 * Draws a caption through a DecorationTextRenderer that setCaption builds from the container size,
 * the item, the current captionProperty and the item's own background source. setCaption stores
 * the item, pixel size and style before building the renderer, because captionProperty reads them,
 * and then sizes the view to the container. onDraw only delegates to the renderer, so nothing is
 * drawn until setCaption has run.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Size
import android.view.View
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationConstants
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle

class CaptionRendererView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private var textStyle: DecorationTextStyle = CaptionTextStyle.createDefault()
    private var textItem: DecorationTextItem? = null

    var pixelTextSize = DecorationConstants.defaultTextSize

    private var renderer: DecorationTextRenderer? = null

    fun setCaption(
        item: DecorationTextItem, text: String, textStyle: DecorationTextStyle, pixelSize: Float, sizeOverride: Float? = null, editable: Boolean = false
    ) {
        textItem = item
        pixelTextSize = pixelSize
        this.textStyle = textStyle
        // The cast throws a ClassCastException unless textStyle is a CaptionTextStyle; the same
        // holds in captionProperty.
        val sizeF = (this.textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.containerSize
        renderer = DecorationTextRenderer(
            DecorationTextRenderer.Param(
                Size(sizeF.width.toInt(), sizeF.height.toInt()), item, captionProperty, item.textStyle.bgSource
            )
        )
        this.layoutParams.width = sizeF.width.toInt()
        this.layoutParams.height = sizeF.height.toInt()
        requestLayout()
    }

    /**
     * The text area is the helper's viewSize minus the background's maxPadding, truncated to Int;
     * for example, width 500 with padding left 20 and right 30 gives 450. Without a background
     * source the padding is zero, and a missing item gives empty text.
     */
    val captionProperty: DecorationTextRenderer.CaptionProperty
        get() {
            val captionStyle = (textStyle as CaptionTextStyle)
            val bgStyle = captionStyle.bgSource

            val padding = bgStyle?.maxPadding ?: Rect(0, 0, 0, 0)
            val textWidth = (captionStyle.captionSticker.owner.decorationHelper.viewSize.width - padding.left - padding.right).toInt()
            val textHeight = (captionStyle.captionSticker.owner.decorationHelper.viewSize.height - padding.top - padding.bottom).toInt()
            // scaleY here is the view's own vertical scale.
            return DecorationTextRenderer.CaptionProperty(
                Size(textWidth, textHeight),
                scaleY,
                textStyle.typeface ?: Typeface.DEFAULT,
                pixelTextSize,
                textItem?.text ?: ""
            )
        }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            // Inside apply, width and height are the canvas's, not the view's measured size.
            renderer?.drawCaption(this, this.width, this.height)
        }
    }
}
