/*
 * Renders sticker text into a private bitmap, then draws that bitmap onto the view, centred and
 * shrunk when needed. setTextFont supplies the text, size and typeface, setTextStyle the style and
 * span, and setSize the caption box. setTextFont invalidates only on a change, and setSize
 * invalidates every time. onDraw rebuilds a TextRenderer from the current state on each pass,
 * clears and paints the offscreen canvas that onSizeChanged first creates, and then blits it
 * through a scale-then-translate matrix. Drawing happens only while useTextEffect is set, and only
 * the snow and caption branches produce a renderer.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import unnamed.DensityUtils
import unnamed.PlaceholderSpan

class TextRenderView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : View(context, attrs, defStyle), TextStyleApplier {

    /**
     * While this is null, setTextFont drops every call.
     */
    private var span: PlaceholderSpan? = null
    private var textSize = 0F
    private var textStyle: DecorationTextStyle? = null
    /**
     * Set in setTextStyle: true for snow styles, the sticker's own answer for captions, and false
     * otherwise; onDraw draws nothing while it is false.
     */
    private var useTextEffect: Boolean = false
    private var textRenderer: TextRenderer? = null

    /**
     * Made at the view size in onSizeChanged; onDraw only ever enlarges it, when the content is
     * bigger.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Caption box from setSize, null until setSize is called; the caption branch draws nothing
     * while either value is null or negative.
     */
    private var width: Int? = null
    private var height: Int? = null
    /**
     * Half of this is the smallest side margin of a caption whose background sets a maximum
     * padding.
     */
    private var padding = 0

    private var text = ""
    private var typeface: Typeface = Typeface.DEFAULT
    private val matrix = Matrix()
    /**
     * The values are stored even when unchanged, but only a change to the typeface, size or text
     * invalidates; with no span the call is dropped, values included.
     */
    override fun setTextFont(text: String, textSize: Float, typeface: Typeface) {
        if (span == null) {
            return
        }
        var needUpdate = false
        if (typeface != this.typeface) {
            needUpdate = true
        }
        this.typeface = typeface

        if (this.textSize != textSize){
            needUpdate = true
        }
        this.textSize = textSize

        if (this.text != text){
            needUpdate = true
        }
        this.text = text

        if (!needUpdate){
            return
        }

        invalidate()

    }

    /**
     * Stores the span only; it neither sets useTextEffect nor redraws.
     */
    override fun setTextData(span: PlaceholderSpan) {
        this.span = span
    }

    override fun setTextStyle(textStyle: DecorationTextStyle) {
        // useTextEffect is recalculated only when the span changes; with the same span the old
        // flag stays, whatever the style type. setTextStyle never invalidates.
        if (this.span != textStyle.span){
            useTextEffect = when(textStyle){
                is SnowTextStyle -> true
                is CaptionTextStyle -> textStyle.captionSticker.useTextEffect()
                else -> false
            }
        }
        this.span = textStyle.span
        this.textStyle = textStyle
    }

    /**
     * This override and the two below are ignored; the drawing size and placement come only from
     * setSize, the sticker and the view size.
     */
    override fun setTextBounds(left: Int, top: Int, right: Int, bottom: Int) {
    }

    override fun updateTextLayout(
        width: Int,
        height: Int,
        scaleX: Float,
        scaleY: Float,
        rotation: Int,
        translationX: Int,
        translationY: Int,
        paddingTop: Int,
        paddingEnd: Int,
        paddingBottom: Int,
        paddingStart: Int
    ) {
    }

    override fun setTextGravity(gravity: Int) {
    }

    /**
     * Snow styles ignore these values; only the caption branch reads them.
     */
    fun setSize(width: Int, height: Int, padding: Int) {
        this.width = width
        this.height = height
        this.padding = padding
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        // The offscreen canvas first appears in onSizeChanged, so a view never sized above zero
        // draws nothing.
        if (textStyle != null && useTextEffect && canvas != null && this.canvas != null) {
            val contentWidth: Int?
            val contentHeight: Int?
            var renderOffset: PointF? = null
            when(textStyle){
                is SnowTextStyle ->{
                    val textSticker = (textStyle as SnowTextStyle).textSticker
                    // The sticker's dp sizes, converted to pixels and truncated.
                    contentWidth = textSticker.width.dpToPx(StuckyiApplication.application).toInt()
                    contentHeight = textSticker.height.dpToPx((StuckyiApplication.application)).toInt()


                    // Grow-only: a larger bitmap, such as the view-sized one, is kept, and its
                    // area beyond the content is cleared to transparent below.
                    if (bitmap == null || bitmap?.width!! < contentWidth || bitmap?.height!! < contentHeight) {
                        this.bitmap =
                            Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888)
                        this.canvas = Canvas(bitmap!!)
                    }

                    val textRenderParams: TextRenderParams = TextRenderParams.fromTextSticker(
                        textSticker,
                        text,
                        textSize
                    )
                    // Rebuilt on every draw from the current text and size.
                    textRenderer = TextRenderer(textRenderParams)
                }
                is CaptionTextStyle ->{
                    val textSticker = (textStyle as CaptionTextStyle).captionSticker

                    // Local copies allow smart casts of the mutable fields.
                    val width = width
                    val height = height
                    if (width == null || height == null || width < 0 || height < 0) {
                        textRenderer = null
                        contentWidth = null
                        contentHeight = null
                    }else{
                        var stickPadding = PointF(1f, 1f)
                        // Each side margin takes the larger of half the padding and the
                        // background's maximum padding on that side, and top and bottom are at
                        // least zero; with no maximum padding all four are zero. Width 200,
                        // padding 20 and maxPadding left 4, right 16 give margins 10 and 16, so
                        // contentWidth is 226.
                        val temp =
                            (textStyle as CaptionTextStyle).bgSource?.maxPadding?.let {
                                RectF(
                                    (padding / 2f).coerceAtLeast(it.left.toFloat()),
                                    0f.coerceAtLeast(it.top.toFloat()),
                                    (padding / 2f).coerceAtLeast(it.right.toFloat()),
                                    0f.coerceAtLeast(it.bottom.toFloat())
                                )
                            }
                                ?: RectF(0f, 0f, 0f, 0f)
                        contentWidth = (width + temp.left + temp.right).toInt()
                        contentHeight = (height + temp.top + temp.bottom).toInt()
                        // With zero sticker margins, that example gives x = (10 - 16) / 2 = -3
                        // pixels, which is truncated to whole pixels and converted to dp.
                        renderOffset = PointF(
                            (textSticker.minBoxMarginStart - textSticker.minBoxMarginEnd + temp.left - temp.right) / 2f,
                            (temp.top - temp.bottom) / 2f
                        ).apply {
                            x = DensityUtils.pxToDp(x.toInt()); y = DensityUtils.pxToDp(y.toInt())
                        }
                        if (bitmap == null || bitmap?.width!! < contentWidth || bitmap?.height!! < contentHeight) {
                            this.bitmap = Bitmap.createBitmap(
                                contentWidth,
                                contentHeight,
                                Bitmap.Config.ARGB_8888
                            )
                            this.canvas = Canvas(bitmap!!)
                        }
                        // The renderer gets the content size in dp, while the bitmap and the clip
                        // use pixels.
                        val textRenderParams: TextRenderParams = TextRenderParams.fromCaptionSticker(
                            textSticker,
                            textStyle as CaptionTextStyle,
                            DensityUtils.pxToDp(contentWidth),
                            DensityUtils.pxToDp(contentHeight),
                            text,
                            textSize,
                            0f,
                            stickPadding,
                            renderOffset,
                            false,
                            1f,
                            1f,
                            null
                        )
                        textRenderer = TextRenderer(textRenderParams)
                    }
                }
                else -> {
                    textRenderer = null
                    contentWidth = null
                    contentHeight = null
                }
            }

            // Without a renderer or a content size, the view falls back to super.onDraw.
            if (textRenderer != null && contentWidth != null && contentHeight != null) {
                canvas.let { canvas ->
                    val canvasClear = this.canvas!!
                    // Clearing the whole bitmap before clipping removes any text left from an
                    // earlier, larger draw.
                    canvasClear.drawColor(0, PorterDuff.Mode.CLEAR)
                    val saveCount = canvasClear.save()
                    // Keeps the renderer inside the content rectangle at the bitmap's top-left
                    // corner.
                    canvasClear.clipRect(0, 0, contentWidth, contentHeight)
                    textRenderer?.apply {
                        drawText(canvasClear, -1, "")
                    }
                    canvasClear.restoreToCount(saveCount)

                    val x: Float
                    val y: Float
                    val scale: Float
                    val boundsRatio = contentWidth.toFloat() / contentHeight.toFloat()
                    val canvasRatio = canvas.width.toFloat() / canvas.height.toFloat()

                    // The fit test uses the bitmap size, but the centring uses the content size:
                    // content 100x50 in a 300x200 view gives x 100 and y 75 at scale 1.
                    if (bitmap!!.width <= canvas.width && bitmap!!.height <= canvas.height) {

                        x = (canvas.width - contentWidth.toFloat()) / 2f
                        y = (canvas.height - contentHeight.toFloat()) / 2f
                        scale = 1f
                    } else {
                        // Otherwise the side that limits the fit sets the scale. For example,
                        // content 400x100 on a 200x200 canvas gives scale 0.5, x 0 and y 75.
                        if (boundsRatio > canvasRatio) {

                            scale = canvas.width.toFloat() / contentWidth
                            x = 0f
                            y = (canvas.height - contentHeight.toFloat() * scale) / 2f

                        } else {

                            // Height-limited case: content 100x400 on a 200x200 canvas gives scale
                            // 0.5, x 75 and y 0.
                            scale = canvas.height.toFloat() / contentHeight

                            x = (canvas.width - contentWidth.toFloat() * scale) / 2f
                            y = 0f
                        }
                    }
                    // Scaling comes before translation, so x and y are applied in view pixels:
                    // y 75 at scale 0.5 lands at 75.
                    matrix.reset()
                    this.matrix.postScale(scale, scale)
                    this.matrix.postTranslate(x, y)
                    // The whole bitmap is drawn; outside the content it is transparent.
                    canvas.drawBitmap(bitmap!!, matrix, null)
                }
            }
            else {
                super.onDraw(canvas)
            }
        }
    }

    /**
     * Recreates the bitmap at exactly the view size whenever the size differs and is not empty. onDraw needs the
     * canvas set here.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bitmap.createBitmap rejects zero sizes, so an empty view keeps its old bitmap; a bitmap
        // enlarged by onDraw is replaced here by a view-sized one.
        if (w > 0 && h > 0 && (bitmap == null || bitmap?.width != w || bitmap?.height != h)) {
            this.bitmap =
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) // 建立一個新的Bitmap，寬、高同尺寸View
            this.canvas = Canvas(bitmap!!) // Separate draw work from View canvas.準備一個獨立的繪圖畫布
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
