/*
 * Shows the background sticker bitmap of a SnowTextStyle and sizes and places itself to match it.
 * bindTextStyle and bindTextItem are the two entry points. Each finds the first sticker whose draw
 * type counts as a background sticker and loads its bitmap with StickerBitmapLoader. bindTextStyle
 * then goes through layoutSticker, which applies stretch, rotation and margins. bindTextItem goes
 * through resetLayoutForBitmap, which only scales the size and clears translation. If the style is
 * not a SnowTextStyle or has no such sticker, the view is hidden.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.widget.ImageView
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.data.sticker.DrawType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import com.quavetia.stuckyi.data.local.DebugSettings

/**
 * ImageView whose FIT_XY scale type stretches the bitmap to whatever width and height the layout
 * params are given.
 */
class SequenceImageView : ImageView {
    private var overlayPaint: Paint? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        scaleType = ScaleType.FIT_XY
    }

    /**
     * Sizes the view to the bitmap scaled by item.scale, or to a parent-relative size for the FILL
     * stretch types, then rotates and positions it. With a null bitmap the size and position
     * become 0 and the current image is left unchanged. layoutParams must be non-null here.
     */
    private fun layoutSticker(bgBitmap: Bitmap?, item: StickerItem, parentSize: Point) {
        var imageWidth = 0
        var imageHeight = 0
        var paddingX = 0.0f
        var paddingY = 0.0f
        bgBitmap?.run {
            paddingX = item.decorationHelper.viewLeftMargin
            paddingY = item.decorationHelper.viewTopMargin
            imageWidth = (width * item.scale).toInt().coerceAtLeast(minimumValue = 0)
            imageHeight = (height * item.scale).toInt().coerceAtLeast(minimumValue = 0)
            when (item.stretchType) {
                StickerItem.StretchType.FILL_VERTICAL -> {
                    // The view takes the parent height and keeps the aspect ratio. Example: a
                    // 200x100 bitmap, scale 1.5 and parent height 600 give height 900 and width
                    // (600/100)*200*1.5 = 1800. This branch does not clamp the result at 0.
                    imageHeight = (parentSize.y * item.scale).toInt()
                    imageWidth =
                        ((parentSize.y.toFloat() / height) * width * item.scale).toInt()
                }
                StickerItem.StretchType.FILL_HORIZONTAL -> {
                    imageWidth = (parentSize.x * item.scale).toInt()
                    imageHeight =
                        ((parentSize.x.toFloat() / width) * height * item.scale).toInt()
                }
                else -> {}
            }
            setImageBitmap(this)
        }
        layoutParams.apply {
            width = imageWidth
            height = imageHeight
        }
        // The rotation is negated so that a positive rotateZ turns the view the opposite way from
        // the View rotation convention.
        rotation = -item.rotateZ
        requestLayout()

        // x and y are set after the layout request and are absolute positions taken from the
        // helper margins, not from the view's padding.
        x = paddingX
        y = paddingY
    }

    /**
     * Scales the view to the bitmap times item.scale. For example, 200x100 at scale 0.5 gives
     * 100x50. Unlike layoutSticker, it ignores the stretch type, rotation and margins, and it
     * zeroes the translation.
     */
    private fun resetLayoutForBitmap(bgBitmap: Bitmap?, item: StickerItem) {
        var imageWidth = 0
        var imageHeight = 0
        bgBitmap?.run {
            imageWidth = (width * item.scale).toInt().coerceAtLeast(minimumValue = 0)
            imageHeight = (height * item.scale).toInt().coerceAtLeast(minimumValue = 0)
            setImageBitmap(this)
        }
        layoutParams.width = imageWidth
        layoutParams.height = imageHeight
        translationX = 0f
        translationY = 0f
        requestLayout()
    }

    /**
     * Returns this view's current width when the style is a SnowTextStyle containing a sticker
     * whose draw type is exactly BACKGROUND, and 0 otherwise. parentSize is not read.
     */
    fun getBackgroundWidth(textStyle: DecorationTextStyle, parentSize: Point): Int {
        return (textStyle as? SnowTextStyle)?.stickerItems?.find { it.drawType == DrawType.BACKGROUND }?.let {
            width
        } ?: 0
    }

    fun bindTextItem(decorationItem: DecorationTextItem, surfaceSize: SizeCompat) {
        (decorationItem.textStyle as? SnowTextStyle)?.also { textStyle ->
            textStyle.stickerItems.find { it.drawType.isBgSticker() }?.also { item ->
                kotlin.run {
                    DecorationRectCalculator.getItemsUnionRect(
                        surfaceWidth = surfaceSize.width,
                        surfaceHeight = surfaceSize.height,
                        stickerItems = (decorationItem.textStyle as SnowTextStyle).stickerItems,
                        margin = DecorationItemView.paddingDelta,
                        decorationItem = decorationItem,
                    )
                    // The view is made visible before the resize, so the new layout params take
                    // effect while the view is shown.
                    show()
                    resetLayoutForBitmap(
                        StickerBitmapLoader.loadStickerBitmap(textStyle.contentPath, item),
                        item,
                    )
                }
            } ?: kotlin.run {
                setGone()
            }
        } ?: kotlin.run {
            // Clearing the bitmap before hiding keeps the old sticker from reappearing if the view
            // is later shown without a new bind.
            setImageBitmap(null)
            setGone()
        }
    }

    fun bindTextStyle(textStyle: DecorationTextStyle, parentSize: Point) {
        val snowTextStyle = textStyle as? SnowTextStyle
        if (snowTextStyle == null) {
            setImageBitmap(null)
            setGone()
            return
        }
        val item = snowTextStyle.stickerItems.find { it.drawType.isBgSticker() }
        if (item != null) {
            show()
            layoutSticker(StickerBitmapLoader.loadStickerBitmap(snowTextStyle.contentPath, item), item, parentSize)
        } else {
            setImageBitmap(null)
            setGone()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Debug overlay that tints the whole view
        if (DebugSettings.isNeverDebug()) {
            if (overlayPaint == null) {
                // The paint is created once, on the first debug draw, and reused afterwards. Flag
                // 1 is Paint.ANTI_ALIAS_FLAG.
                overlayPaint = Paint(1).also {
                    it.color = Color.parseColor("#550000ff")
                }
            }
            // The paint is drawn before super.onDraw, so the bitmap is painted on top of the tint.
            canvas?.drawPaint(overlayPaint!!)
        }
        super.onDraw(canvas)
    }
}
