/*
 * Renders a caption decoration (text plus optional background boxes), either into a new ARGB
 * bitmap sized from the view or onto a caller's canvas. Each public method takes the view size and
 * subtracts a padding offset on every side and the sticker's start and end margins to get a box.
 * It then subtracts the background's maximum padding from that box to get the text area. When the
 * sticker uses a text effect, drawing goes to TextRenderer with sizes converted to dp; otherwise
 * the companion object draws the background rectangles first and the text second, each inside its
 * own canvas save. The companion's paints are shared by every instance and reconfigured on every
 * draw.
 */
package com.quavetia.stuckyi.ui.decoration

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.text.BoringLayout
import android.text.DynamicLayout
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.util.Size
import android.view.Gravity
import com.quavetia.stuckyi.common.component.util.TextUtil
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils
import unnamed.SpanPaints
import kotlin.math.max

/**
 * Holds one caption's inputs. The three draw methods repeat the same layout math and differ in two
 * ways: whether the box is scaled by the item's scaleX and scaleY, and whether a bitmap is
 * allocated or the caller's canvas is used.
 */
class DecorationTextRenderer(private val params: Param) {

    /**
     * Read once at construction. Every method dispatches on its concrete type, and any style other
     * than CustomTextStyle or CaptionTextStyle makes the methods draw nothing.
     */
    private val textStyle: DecorationTextStyle = params.textItem.textStyle

    /**
     * Produces the caption at its unscaled size. Returns null for a non-positive view size, a
     * custom style without a caption sticker, or an unsupported style type.
     */
    fun renderToBitmap(): Bitmap? {
        val width = params.viewSize.width
        val height = params.viewSize.height

        if (width <= 0 || height <= 0) {
            return null
        }

        // A CustomTextStyle may lack a sticker, and then no bitmap is made; a CaptionTextStyle
        // always carries one.
        val captionSticker: CaptionSticker = when (textStyle) {
            is CustomTextStyle -> textStyle.captionSticker ?: return null
            is CaptionTextStyle -> textStyle.captionSticker
            else -> return null
        }
        // Inset kept on all four sides between the view edge and the caption box, which is why it
        // is subtracted twice from each dimension.
        val offset = DecorationItemView.paddingDelta

        val minBoxMarginStart = captionSticker.minBoxMarginStart
        val minBoxMarginEnd = captionSticker.minBoxMarginEnd

        val doubleOffset = (2 * offset).toInt()
        // The box is what remains after both insets and both sticker margins. Example: width 300,
        // offset 10 (doubleOffset 20) and margins 8 and 12 give boxWidth 260; the factor 1f takes
        // the place where renderScaledBitmap applies scaleX.
        val boxWidth = ((width - doubleOffset - minBoxMarginStart - minBoxMarginEnd) * 1f).toInt()
        // Height loses only the two insets; sticker margins apply horizontally only.
        val boxHeight = ((height - doubleOffset) * 1f).toInt()
        val marginStart = minBoxMarginStart.toInt()
        // Adds the insets and truncated margins back, so with whole-number margins the bitmap
        // matches the view width: 260 + 20 + 8 + 12 = 300.
        val totalWidth = boxWidth + doubleOffset + marginStart + minBoxMarginEnd.toInt()
        val totalHeight = doubleOffset + boxHeight

        // A freshly created ARGB_8888 bitmap starts fully transparent, so anything not painted
        // stays see-through.
        val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // A missing background or missing padding counts as zero; the largest padding the
        // background can need is reserved around the text.
        val rawBGPaddingLeft = (params.bgSource?.maxPadding?.left ?: 0) * 1f
        val rawBGPaddingRight = (params.bgSource?.maxPadding?.right ?: 0) * 1f
        val rawBGPaddingTop = (params.bgSource?.maxPadding?.top ?: 0) * 1f
        val rawBGPaddingBottom = (params.bgSource?.maxPadding?.bottom ?: 0) * 1f

        // Text area inside the background padding. Example: boxWidth 260 with left padding 10 and
        // right padding 6 leaves 244.
        val textWidth = boxWidth - rawBGPaddingLeft - rawBGPaddingRight
        val textHeight = boxHeight - rawBGPaddingTop - rawBGPaddingBottom

        if (captionSticker.useTextEffect()) {
            // Fraction of the whole bitmap that the text area occupies, e.g. 244 / 300 ≈ 0.81
            // across. The division is done in float because the paddings are floats.
            val scaleFactor = PointF(
                textWidth / totalWidth,
                textHeight / totalHeight
            )

            // Half the imbalance between the start and end margins plus paddings shifts the text
            // centre. Example: margins 8 and 12 with paddings 10 and 6 give (8 - 12 + 10 - 6) / 2
            // = 0, so the text stays centred.
            val textOffset = PointF(
                (minBoxMarginStart - minBoxMarginEnd + rawBGPaddingLeft - rawBGPaddingRight) / 2f,
                (rawBGPaddingTop - rawBGPaddingBottom) / 2f
            )

            // Both style branches build identical parameters; only the static type handed to
            // fromCaptionSticker differs.
            val textRenderer = when (textStyle) {
                is CustomTextStyle -> {
                    // Canvas size and text offset go in as dp, while the inset offset is passed
                    // without conversion.
                    TextRenderer(
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            DensityUtils.pxToDp(canvas.width),
                            DensityUtils.pxToDp(canvas.height),
                            params.captionProperty.text,
                            params.captionProperty.textSize,
                            offset,
                            scaleFactor,
                            PointF(
                                DensityUtils.pxToDp(textOffset.x.toInt()),
                                DensityUtils.pxToDp(textOffset.y.toInt())
                            ),
                            false,
                            1f,
                            1f,
                            null
                        )
                    )
                }

                is CaptionTextStyle -> {
                    TextRenderer(
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            DensityUtils.pxToDp(canvas.width),
                            DensityUtils.pxToDp(canvas.height),
                            params.captionProperty.text,
                            params.captionProperty.textSize,
                            offset,
                            scaleFactor,
                            PointF(
                                DensityUtils.pxToDp(textOffset.x.toInt()),
                                DensityUtils.pxToDp(textOffset.y.toInt())
                            ),
                            false,
                            1f,
                            1f,
                            null
                        )
                    )
                }

                else -> return null
            }

            // CaptionDrawer is not called on this path; the renderer draws straight into the new
            // bitmap's canvas.
            textRenderer.drawText(
                canvas,
                -1,
                ""
            )

            return bitmap
        } else {
            // The background is drawn in box coordinates: the origin moves past the inset and the
            // start margin, and the saved count restores it before the text pass.
            val backgroundSave = canvas.save()
            canvas.translate(marginStart + offset, offset)

            // Pre-scaled styles multiply background insets, outline widths and corner radii by
            // their stored factor; other styles use 1.
            val scale = if (params.textItem.textStyle.preScaled) {
                params.textItem.textStyle.preScaledValue
            } else 1f
            // The font width bonus acts as an extra horizontal inset, with half of it taken from
            // each side of every background rectangle.
            CaptionDrawer.drawBackground(
                canvas,
                params.bgSource,
                boxWidth,
                boxHeight,
                1f,
                1f,
                scale,
                CaptionTextMeasurer.getFontWidthBonus(params.textItem.textStyle.font).toInt()
            )
            // Restoring here keeps the background translation from adding to the text translation
            // below.
            canvas.restoreToCount(backgroundSave)

            val textSave = canvas.save()
            // The text origin sits past the inset, the start margin and the left and top
            // background padding, so the text area lines up inside the box drawn above.
            canvas.translate(offset + rawBGPaddingLeft + minBoxMarginStart, offset + rawBGPaddingTop)

            // Text is centred vertically within textHeight and aligned horizontally within
            // textWidth by the style's alignment.
            CaptionDrawer.drawText(
                canvas = canvas,
                text = params.captionProperty.text,
                textSize = params.captionProperty.textSize,
                typeface = params.captionProperty.typeface,
                textStyle = textStyle,
                width = textWidth.toInt(),
                height = textHeight.toInt()
            )

            canvas.restoreToCount(textSave)

            return bitmap
        }
    }

    /**
     * Draws the same unscaled caption onto the caller's canvas at its current origin. Unlike
     * renderToBitmap, it ignores useTextEffect and always takes the CaptionDrawer path.
     */
    fun drawCaption(canvas: Canvas, width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        val captionSticker: CaptionSticker = when (textStyle) {
            is CustomTextStyle -> textStyle.captionSticker ?: return
            is CaptionTextStyle -> textStyle.captionSticker
            else -> return
        }

        val offset = DecorationItemView.paddingDelta

        val minBoxMarginStart = captionSticker.minBoxMarginStart
        val minBoxMarginEnd = captionSticker.minBoxMarginEnd

        val doubleOffset = (2 * offset).toInt()
        // Same box math as renderToBitmap, without a bitmap to size.
        val boxWidth = ((width - doubleOffset - minBoxMarginStart - minBoxMarginEnd) * 1f).toInt()
        val boxHeight = ((height - doubleOffset) * 1f).toInt()

        val rawBGPaddingLeft = (params.bgSource?.maxPadding?.left ?: 0) * 1f
        val rawBGPaddingRight = (params.bgSource?.maxPadding?.right ?: 0) * 1f
        val rawBGPaddingTop = (params.bgSource?.maxPadding?.top ?: 0) * 1f
        val rawBGPaddingBottom = params.bgSource?.maxPadding?.bottom ?: 0

        val textWidth = boxWidth - rawBGPaddingLeft - rawBGPaddingRight
        val textHeight = boxHeight - rawBGPaddingTop - rawBGPaddingBottom * 1f

        // Stops before drawing anything when the background paddings exceed the box. For example,
        // this happens when the view is narrower than both insets plus margins and the paddings
        // are zero or more.
        if (textWidth < 0 || textHeight < 0) return

        // Every translation is wrapped in save and restoreToCount, so the caller's canvas matrix
        // comes back unchanged.
        val backgroundSave = canvas.save()
        canvas.translate(minBoxMarginStart.toInt() + offset, offset)

        val scale = if (params.textItem.textStyle.preScaled) {
            params.textItem.textStyle.preScaledValue
        } else 1f
        CaptionDrawer.drawBackground(
            canvas,
            params.bgSource,
            boxWidth,
            boxHeight,
            1f,
            1f,
            scale,
            CaptionTextMeasurer.getFontWidthBonus(params.textItem.textStyle.font).toInt()
        )
        canvas.restoreToCount(backgroundSave)

        val textSave = canvas.save()
        // Same text origin as in renderToBitmap: inset, start margin and background padding.
        canvas.translate(
            rawBGPaddingLeft + offset + minBoxMarginStart,
            offset + rawBGPaddingTop
        )
        CaptionDrawer.drawText(
            canvas = canvas,
            text = params.captionProperty.text,
            textSize = params.captionProperty.textSize,
            typeface = params.captionProperty.typeface,
            textStyle = textStyle,
            width = textWidth.toInt(),
            height = textHeight.toInt()
        )
        canvas.restoreToCount(textSave)
    }

    /**
     * Works like renderToBitmap but multiplies the box and background paddings by the item's
     * scaleX and scaleY; the insets and sticker margins stay unscaled.
     */
    fun renderScaledBitmap(): Bitmap? {
        val scaleX = params.textItem.scaleX
        val scaleY = params.textItem.scaleY
        val width = params.viewSize.width
        val height = params.viewSize.height

        if (width <= 0 || height <= 0) {
            return null
        }

        val captionSticker: CaptionSticker = when (textStyle) {
            is CustomTextStyle -> textStyle.captionSticker ?: return null
            is CaptionTextStyle -> textStyle.captionSticker
            else -> return null
        }
        val offset = DecorationItemView.paddingDelta

        val minBoxMarginStart = captionSticker.minBoxMarginStart
        val minBoxMarginEnd = captionSticker.minBoxMarginEnd

        val doubleOffset = (2 * offset).toInt()
        // Example: width 300, offset 10, margins 8 and 12 and scaleX 2 give (300 - 20 - 20) × 2 =
        // 520, and the bitmap becomes 520 + 20 + 8 + 12 = 560 wide.
        val boxWidth = ((width - doubleOffset - minBoxMarginStart - minBoxMarginEnd) * scaleX).toInt()
        val boxHeight = ((height - doubleOffset) * scaleY).toInt()
        val marginStart = minBoxMarginStart.toInt()
        val totalWidth = boxWidth + doubleOffset + marginStart + minBoxMarginEnd.toInt()
        val totalHeight = doubleOffset + boxHeight

        val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Paddings scale on the same axis as the box, so the text area keeps its share of the box.
        val rawBGPaddingLeft = (params.bgSource?.maxPadding?.left ?: 0) * scaleX
        val rawBGPaddingRight = (params.bgSource?.maxPadding?.right ?: 0) * scaleX
        val rawBGPaddingTop = (params.bgSource?.maxPadding?.top ?: 0) * scaleY
        val rawBGPaddingBottom = (params.bgSource?.maxPadding?.bottom ?: 0) * scaleY

        val textWidth = boxWidth - rawBGPaddingLeft - rawBGPaddingRight
        val textHeight = boxHeight - rawBGPaddingTop - rawBGPaddingBottom

        if (captionSticker.useTextEffect()) {
            val scaleFactor = PointF(
                (textWidth / totalWidth),
                (textHeight / totalHeight)
            )

            val textOffset = PointF(
                (minBoxMarginStart - minBoxMarginEnd + rawBGPaddingLeft - rawBGPaddingRight) / 2f,
                (rawBGPaddingTop - rawBGPaddingBottom) / 2f
            )

            val textRenderer = when (textStyle) {
                is CustomTextStyle -> {
                    // The custom style passes the inverse of the caption's vertical scale as a
                    // parameter and no caption extension.
                    TextRenderer(
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            DensityUtils.pxToDp(canvas.width),
                            DensityUtils.pxToDp(canvas.height),
                            params.captionProperty.text,
                            params.captionProperty.textSize,
                            offset,
                            scaleFactor,
                            PointF(
                                DensityUtils.pxToDp(textOffset.x.toInt()),
                                DensityUtils.pxToDp(textOffset.y.toInt())
                            ),
                            false,
                            1f,
                            1 / params.captionProperty.scaleY,
                            null
                        )
                    )
                }

                is CaptionTextStyle -> {
                    // The caption style passes 1f in that position. It hands the scaled box size,
                    // both scales and the font width bonus to the renderer through a FillTypeBox
                    // extension.
                    TextRenderer(
                        TextRenderParams.fromCaptionSticker(
                            captionSticker,
                            textStyle,
                            DensityUtils.pxToDp(canvas.width),
                            DensityUtils.pxToDp(canvas.height),
                            params.captionProperty.text,
                            params.captionProperty.textSize,
                            offset,
                            scaleFactor,
                            PointF(
                                DensityUtils.pxToDp(textOffset.x.toInt()),
                                DensityUtils.pxToDp(textOffset.y.toInt())
                            ),
                            false,
                            1f,
                            1f,
                            TextRenderParams.CaptionExtension.FillTypeBox(
                                boxWidth,
                                boxHeight,
                                scaleX,
                                scaleY,
                                CaptionTextMeasurer.getFontWidthBonus(params.textItem.textStyle.font).toInt()
                            )
                        )
                    )
                }

                else -> return null
            }

            textRenderer.drawText(
                canvas,
                -1,
                ""
            )

            return bitmap
        } else {
            val backgroundSave = canvas.save()
            // Same translation as the unscaled path; scaling reaches the background only through
            // boxWidth, boxHeight and the scale arguments.
            canvas.translate(marginStart + offset, offset)

            val scale = if (params.textItem.textStyle.preScaled) {
                params.textItem.textStyle.preScaledValue
            } else 1f
            // Inside drawBackground, scaleX and scaleY multiply each rectangle's padding
            // difference, so the background insets grow with the box.
            CaptionDrawer.drawBackground(
                canvas,
                params.bgSource,
                boxWidth,
                boxHeight,
                scaleX,
                scaleY,
                scale,
                CaptionTextMeasurer.getFontWidthBonus(params.textItem.textStyle.font).toInt()
            )
            canvas.restoreToCount(backgroundSave)

            val textSave = canvas.save()
            canvas.translate(
                rawBGPaddingLeft + offset + minBoxMarginStart,
                offset + rawBGPaddingTop
            )

            // The text size is not multiplied by scaleX or scaleY; only the area the text is
            // centred in grows.
            CaptionDrawer.drawText(
                canvas = canvas,
                text = params.captionProperty.text,
                textSize = params.captionProperty.textSize,
                typeface = params.captionProperty.typeface,
                textStyle = textStyle,
                width = textWidth.toInt(),
                height = textHeight.toInt()
            )

            canvas.restoreToCount(textSave)

            return bitmap
        }
    }

    /**
     * Inputs for one render: the view size, the decoration item that supplies style and scales,
     * the caption's text properties and an optional background description.
     */
    data class Param(
        val viewSize: Size,
        val textItem: DecorationTextItem,
        val captionProperty: CaptionProperty,
        val bgSource: BGSource?
    )

    /**
     * Text appearance for the caption. scaleY is inverted for custom-style text effects in
     * renderScaledBitmap.
     */
    data class CaptionProperty(
        val viewSize: Size,
        val scaleY: Float,
        val typeface: Typeface,
        val textSize: Float,
        val text: String
    )

    /**
     * No state apart from the three paints below, which every instance and call shares and
     * overwrites before use.
     */
    companion object CaptionDrawer {

        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Text size, typeface and colour are overwritten on each drawText call.
         */
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Decides whether text must be laid out with DynamicLayout. Returns true when the text
         * contains emoji or when building a single-line boring layout of it throws.
         */
        private fun buildSpannedText(
            text: String,
            captionSpan: SpanPaints,
            width: Int,
            alignment: Layout.Alignment,
            paint: TextPaint
        ): Boolean {
            // Text with emoji goes straight to the fallback without the probe.
            var useFallback = TextUtil.containsEmoji(text)

            if (!useFallback) {
                try {
                    // Newlines become spaces so the probe sees the whole text as one line, since
                    // BoringLayout handles a single line only.
                    val line = text.replace("\n", " ")
                    val previewString = SpannableString(line).apply {
                        setSpan(captionSpan, 0, line.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    // The layout is built only to see whether building it throws, and the result
                    // is discarded.
                    createLayout(
                        useFallback,
                        previewString,
                        paint,
                        width,
                        0,
                        alignment,
                        1f,
                        0f,
                        false
                    )
                } catch (e: Exception) {
                    // Any exception from the boring path selects the DynamicLayout fallback for
                    // the whole drawText call.
                    useFallback = true
                }
            }
            return useFallback
        }

        /**
         * Builds a layout for one span of text: DynamicLayout when useFallback is set, otherwise a
         * BoringLayout created at boringWidth and then widened.
         */
        private fun createLayout(
            useFallback: Boolean, spanned: SpannableString,
            paint: TextPaint, width: Int,
            boringWidth: Int, alignment: Layout.Alignment, spacingMult: Float,
            spacingAdd: Float,
            includePadding: Boolean
        ): Layout {
            return if (useFallback) {
                // DynamicLayout.Builder exists only from API 28; older versions use the
                // constructor with the same settings. The Builder takes the spacing add before the
                // multiplier, the reverse of the constructor's order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DynamicLayout.Builder
                        .obtain(spanned, paint, width)
                        .setAlignment(alignment)
                        .setLineSpacing(spacingAdd, spacingMult)
                        .setIncludePad(includePadding)
                        .build().apply {
                            this.increaseWidthTo(width)
                        }
                } else {
                    DynamicLayout(
                        spanned, paint, width,
                        alignment, spacingMult, spacingAdd,
                        includePadding
                    ).apply {
                        this.increaseWidthTo(width)
                    }
                }
            } else {
                // isBoring returns null for text a boring layout cannot handle, such as text with
                // a line break, and that null is passed straight to make.
                val boring = BoringLayout.isBoring(spanned.toString(), paint)

                // Callers pass boringWidth 0, so the layout starts zero-wide and increaseWidthTo
                // stretches it to width, the span across which alignment places the line.
                BoringLayout.make(
                    spanned, paint, boringWidth,
                    alignment,
                    spacingMult, spacingAdd,
                    boring,
                    includePadding
                ).apply { this.increaseWidthTo(width) }
            }
        }

        /**
         * Draws text centred vertically in a width × height area at the canvas origin, in up to
         * three passes per layout: shadow, outline and fill.
         */
        private fun drawText(
            canvas: Canvas,
            text: String,
            textSize: Float,
            typeface: Typeface,
            textStyle: DecorationTextStyle,
            width: Int,
            height: Int
        ) {
            val includePadding = textStyle.includeFontPadding()
            // The style's span must be a SpanPaints; any other span throws
            // IllegalArgumentException.
            val captionSpan = textStyle.span as? SpanPaints
                ?: throw IllegalArgumentException("span is not captionSpan")

            val spannedText = SpannableString(text).apply {
                setSpan(captionSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // textAlign holds a Gravity value
            val alignment = when (textStyle.textAlign) {
                // Only these exact values match. Any other value, including LEFT or RIGHT without
                // CENTER_VERTICAL, is centred.
                Gravity.CENTER -> Layout.Alignment.ALIGN_CENTER
                Gravity.CENTER_VERTICAL or Gravity.LEFT -> Layout.Alignment.ALIGN_NORMAL
                Gravity.CENTER_VERTICAL or Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }

            // Set before the probe so that it measures with the same size and typeface used for
            // drawing.
            textPaint.textSize = textSize
            textPaint.typeface = typeface

            val useFallback =
                buildSpannedText(text, captionSpan, width, alignment, textPaint)

            // Multi-line text is split and each line is laid out separately; after the font
            // padding is removed, the height is divided evenly into one slot per line.
            if (text.contains("\n")) {
                val lines = text.split("\n")
                val fontPadding = CaptionTextMeasurer.getFontPadding(textStyle.font, lines.size)
                val linePadding = fontPadding / 2f
                // Example: height 200, two lines and fontPadding 20 give linePadding 10 and
                // lineHeight 90.
                val lineHeight = (height - fontPadding) / lines.size

                lines.forEachIndexed { index, line ->
                    val lineSpanned = SpannableString(line).apply {
                        setSpan(captionSpan, 0, line.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    val textLayout = createLayout(
                        useFallback, lineSpanned, textPaint, width, 0,
                        alignment, 1f, 0f, includePadding
                    )

                    // Centres each line in its slot. With a layout height of 50 the offset is 20,
                    // so the first line's top lands at 0 + 10 + 20 = 30 and the second at 90 + 10
                    // + 20 = 120.
                    val verticalOffset = ((lineHeight - textLayout.height) * 0.5f)

                    val lineSave = canvas.save()
                    canvas.translate(0f, index * lineHeight + linePadding + verticalOffset)

                    // The shadow pass runs only when the span has a shadow paint, and it uses the
                    // paint's current colour.
                    if (captionSpan.shadowPaint() != null) {
                        textLayout.draw(canvas)
                    }

                    // The outline is drawn before the fill, so the fill colour lands on top; the
                    // shared paint keeps the last colour set after the method returns.
                    captionSpan.outlinePaint()?.let {
                        textPaint.color = it.color
                        textLayout.draw(canvas)
                    }
                    captionSpan.fillPaint()?.let {
                        textPaint.color = it.color
                        textLayout.draw(canvas)
                    }
                    canvas.restoreToCount(lineSave)
                }

            } else {
                val textLayout = createLayout(
                    useFallback, spannedText, textPaint, width, 0,
                    alignment,
                    1f, 0f, includePadding
                )

                // Example: height 100 and a layout 60 high move the text down by 20.
                val verticalOffset = ((height - textLayout.height) * 0.5f)

                val textSave = canvas.save()
                canvas.translate(0f, verticalOffset)

                if (captionSpan.shadowPaint() != null) {
                    textLayout.draw(canvas)
                }

                captionSpan.outlinePaint()?.let {
                    textPaint.color = it.color
                    textLayout.draw(canvas)
                }
                captionSpan.fillPaint()?.let {
                    textPaint.color = it.color
                    textLayout.draw(canvas)
                }
                canvas.restoreToCount(textSave)
            }
        }

        /**
         * Paints each background rectangle inset from a totalWidth × totalHeight box at the canvas
         * origin. How far in each rectangle sits is set by the difference between the clamped
         * source padding and that rectangle's own padding.
         */
        fun drawBackground(
            canvas: Canvas,
            bgSource: BGSource?,
            totalWidth: Int,
            totalHeight: Int,
            scaleX: Float,
            scaleY: Float,
            captionScale: Float,
            exFontPaddingX: Int
        ) {
            // Allocated once per call and reused for every rectangle in the list.
            val reusableRect = Rect()
            val reusableRectF = RectF()
            if (bgSource != null) {
                val padding = bgSource.padding
                // negative paddings are clamped to zero
                val validPadding = Rect(
                    max(0, padding.left),
                    max(0, padding.top),
                    max(0, padding.right),
                    max(0, padding.bottom)
                )

                fillPaint.style = Paint.Style.FILL
                strokePaint.style = Paint.Style.STROKE

                // Rectangles are drawn in list order, so later ones cover earlier ones.
                bgSource.rectList.forEach {
                    // With includeOutlineMargin, the whole rectangle, fill included, is inset by
                    // half the stroke so the centred stroke stays inside its bounds; here the
                    // stroke width scales by captionScale.
                    if (it.includeOutlineMargin) {
                        val strokeWidth = it.outlineWidth * captionScale

                        fillPaint.color = it.fillColor
                        strokePaint.color = it.outlineColor
                        strokePaint.strokeWidth = strokeWidth

                        // Half-width truncated to an integer: strokes under 2 px give a margin of
                        // 0, and then no outline is drawn.
                        val margin = (strokeWidth / 2).toInt()

                        val elMargin = exFontPaddingX / 2

                        // Example: source padding left 12, rectangle paddingLeft 4, scaleX and
                        // captionScale 1 and exFontPaddingX 6 give left = 8 + 3 = 11. With
                        // totalWidth 260 and the same numbers on the right, right = 260 - 8 - 3 =
                        // 249.
                        reusableRect.set(
                            (((validPadding.left * scaleX) -
                                    it.paddingLeft * scaleX) * captionScale).toInt() + elMargin,
                            (((validPadding.top * scaleY) -
                                    it.paddingTop * scaleY) * captionScale).toInt(),
                            (totalWidth - ((validPadding.right * scaleX) -
                                    it.paddingRight * scaleX) * captionScale).toInt() - elMargin,
                            (totalHeight - ((validPadding.bottom * scaleY) -
                                    it.paddingBottom * scaleY) * captionScale).toInt()
                        )

                        reusableRect.left += margin
                        reusableRect.top += margin
                        reusableRect.right -= margin
                        reusableRect.bottom -= margin

                        // The corner radius scales by captionScale only, not by scaleX or scaleY.
                        if (it.radius > 0f) {
                            reusableRectF.set(reusableRect)
                            canvas.drawRoundRect(
                                reusableRectF,
                                it.radius * captionScale,
                                it.radius * captionScale,
                                fillPaint
                            )
                        } else {
                            canvas.drawRect(reusableRect, fillPaint)
                        }

                        if (margin > 0) {
                            if (it.radius > 0f) {
                                reusableRectF.set(reusableRect)
                                canvas.drawRoundRect(
                                    reusableRectF,
                                    it.radius * captionScale,
                                    it.radius * captionScale,
                                    strokePaint
                                )
                            } else {
                                canvas.drawRect(reusableRect, strokePaint)
                            }
                        }
                    } else {
                        // Without the margin flag the fill covers the full rectangle and only the
                        // outline is inset; the stroke width scales by scaleX rather than by
                        // captionScale.
                        val strokeWidth = it.outlineWidth * scaleX

                        fillPaint.color = it.fillColor
                        strokePaint.color = it.outlineColor
                        strokePaint.strokeWidth = strokeWidth

                        val margin = (strokeWidth / 2).toInt()

                        val elMargin = exFontPaddingX / 2

                        reusableRect.set(
                            (((validPadding.left * scaleX) -
                                    it.paddingLeft * scaleX) * captionScale).toInt() + elMargin,
                            (((validPadding.top * scaleY) -
                                    it.paddingTop * scaleY) * captionScale).toInt(),
                            (totalWidth - ((validPadding.right * scaleX) -
                                    it.paddingRight * scaleX) * captionScale).toInt() - elMargin,
                            (totalHeight - ((validPadding.bottom * scaleY) -
                                    it.paddingBottom * scaleY) * captionScale).toInt()
                        )

                        if (it.radius > 0f) {
                            reusableRectF.set(reusableRect)
                            canvas.drawRoundRect(
                                reusableRectF,
                                it.radius * captionScale,
                                it.radius * captionScale,
                                fillPaint
                            )
                        } else {
                            canvas.drawRect(reusableRect, fillPaint)
                        }

                        // The inset is applied after the fill, so the stroke's outer edge meets
                        // the fill's edge.
                        reusableRect.left += margin
                        reusableRect.top += margin
                        reusableRect.right -= margin
                        reusableRect.bottom -= margin

                        if (margin > 0) {
                            if (it.radius > 0f) {
                                reusableRectF.set(reusableRect)
                                canvas.drawRoundRect(
                                    reusableRectF,
                                    it.radius * captionScale,
                                    it.radius * captionScale,
                                    strokePaint
                                )
                            } else {
                                canvas.drawRect(reusableRect, strokePaint)
                            }
                        }
                    }
                }
            } else {
                // Drawing transparent with the default source-over mode leaves the canvas
                // unchanged, so no background appears.
                canvas.drawColor(Color.TRANSPARENT)
            }
        }
    }
}
