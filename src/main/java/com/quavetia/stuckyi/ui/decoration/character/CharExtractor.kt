/*
 * Turns decoration text into per-character render info and builds the text Layouts that extractors
 * measure from. The companion picks the extractor by style type: CustomTextStyle goes to
 * DecorationCharExtractor, CaptionTextStyle to CaptionCharExtractor, and any other style yields an
 * empty list or null. LayoutBuilder.buildLayout sets up the shared render paint from the style,
 * then calls back into the extractor's createLayout, which by default uses
 * buildLayoutFromSpannable; an extractor can therefore replace layout creation alone. The render
 * and measure paints are single shared instances, so each buildLayout call overwrites the render
 * paint settings for all users.
 */
package com.quavetia.stuckyi.ui.decoration.character

import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
import android.text.BoringLayout
import android.text.DynamicLayout
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import unnamed.SpanPaints

interface CharExtractor {
    /**
     * The default delegates to buildLayoutFromSpannable. Overriding it changes only how the Layout
     * object is made, because buildLayout still configures the paint before calling this.
     */
    fun createLayout(
        isDynamic: Boolean,
        spannable: SpannableString,
        textPaint: TextPaint,
        width: Int,
        outerWidth: Int,
        align: Layout.Alignment,
        spacingMult: Float,
        spacingAdd: Float,
        includePadding: Boolean,
    ): Layout = LayoutBuilder.buildLayoutFromSpannable(
        this, isDynamic, spannable, textPaint, width, outerWidth, align, spacingMult, spacingAdd, includePadding,
    )

    /**
     * The default goes through LayoutBuilder.buildLayout, which ends by calling this extractor's
     * createLayout.
     */
    fun buildLayout(
        textStyle: DecorationTextStyle,
        text: String,
        width: Int,
        letterSpacing: Float,
        spacingAdd: Float,
    ): Layout = LayoutBuilder.buildLayout(this, textStyle, text, width, letterSpacing, spacingAdd)

    fun extractCharInfos(textItem: DecorationTextItem): List<CharInfo>

    fun createBackgroundCharInfo(textItem: DecorationTextItem): CharInfo?

    object LayoutBuilder {
        fun buildLayout(
            extractor: CharExtractor,
            textStyle: DecorationTextStyle,
            text: String,
            width: Int,
            letterSpacing: Float,
            spacingAdd: Float,
        ): Layout {
            // The style's scaledSpan covers the whole text, from 0 to its length.
            val spannable = SpannableString(text)
            val span = textStyle.scaledSpan
            spannable.setSpan(
                span,
                0,
                text.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
            )

            // Only three exact gravity values are matched: CENTER_VERTICAL or LEFT, CENTER, and
            // CENTER_VERTICAL or RIGHT. Any other value, such as plain LEFT or TOP or LEFT, falls
            // back to center alignment.
            val alignment = when (textStyle.textAlign) {
                Gravity.CENTER_VERTICAL or Gravity.LEFT -> {
                    Layout.Alignment.ALIGN_NORMAL
                }
                Gravity.CENTER -> {
                    Layout.Alignment.ALIGN_CENTER
                }
                Gravity.CENTER_VERTICAL or Gravity.RIGHT -> {
                    Layout.Alignment.ALIGN_OPPOSITE
                }
                else -> {
                    Layout.Alignment.ALIGN_CENTER
                }
            }

            val utils = CharExtractorUtils
            // The shared render paint is reconfigured from the style on every call, so the paint
            // reflects the most recent buildLayout.
            utils.getRenderPaint().textSize = textStyle.pixelFontSize
            utils.getRenderPaint().typeface = textStyle.typeface
            utils.getRenderPaint().letterSpacing = letterSpacing

            // The first matching branch wins, so a caption with an outline size above 0 ignores
            // its text effect. Outlined styles stroke with the outline width and the miter limit,
            // and a caption using its text effect fills and strokes at the sticker's
            // maxOutlineSize.
            if (textStyle is CustomTextStyle && textStyle.scaledOutlineSize > 0f) {
                utils.getRenderPaint().style = Paint.Style.STROKE
                utils.getRenderPaint().strokeMiter = SpanPaints.miterLimit()
                utils.getRenderPaint().strokeWidth = textStyle.scaledOutlineSize
            } else if (textStyle is CaptionTextStyle && textStyle.scaledOutlineSize > 0f) {
                utils.getRenderPaint().style = Paint.Style.STROKE
                utils.getRenderPaint().strokeMiter = SpanPaints.miterLimit()
                utils.getRenderPaint().strokeWidth = textStyle.scaledOutlineSize
            } else if (textStyle is CaptionTextStyle && textStyle.captionSticker.useTextEffect()) {
                utils.getRenderPaint().style = Paint.Style.FILL_AND_STROKE
                utils.getRenderPaint().strokeWidth = textStyle.captionSticker.maxOutlineSize
            } else {
                // The stroke width is reset to 0 because the paint is shared; without this reset,
                // an earlier outline's width would carry over.
                utils.getRenderPaint().style = Paint.Style.FILL
                utils.getRenderPaint().strokeWidth = 0f
            }

            // Always builds a dynamic layout with line spacing multiplier 1, so only spacingAdd
            // changes line spacing; outerWidth 0 is not read on the dynamic path.
            return extractor.createLayout(
                true,
                spannable,
                utils.getRenderPaint(),
                width,
                0,
                alignment,
                1f,
                spacingAdd,
                textStyle.includeFontPadding(),
            )
        }

        fun buildLayoutFromSpannable(
            extractor: CharExtractor,
            isDynamic: Boolean,
            spannable: SpannableString,
            textPaint: TextPaint,
            width: Int,
            outerWidth: Int,
            align: Layout.Alignment,
            spacingMult: Float,
            spacingAdd: Float,
            includePadding: Boolean,
        ): Layout {
            val layout = if (isDynamic) {
                // Android P and later use the builder, and earlier versions use the constructor
                // with the same settings; note that setLineSpacing takes the add amount before the
                // multiplier, the reverse of the constructor's order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DynamicLayout.Builder
                        .obtain(
                            spannable,
                            textPaint,
                            width,
                        )
                        .setAlignment(align)
                        .setLineSpacing(spacingAdd, spacingMult)
                        .setIncludePad(includePadding)
                        .build()
                        .apply {
                            // The dynamic layout already wraps at width, so this call does not
                            // change it.
                            increaseWidthTo(width)
                        }
                } else {
                    DynamicLayout(
                        spannable,
                        textPaint,
                        width,
                        align,
                        spacingMult,
                        spacingAdd,
                        includePadding,
                    ).apply {
                        increaseWidthTo(width)
                    }
                }
            } else {
                // Builds a single-line BoringLayout at outerWidth, taking its metrics from
                // isBoring on the plain string.
                BoringLayout.make(
                    spannable,
                    textPaint,
                    outerWidth,
                    align,
                    spacingMult,
                    spacingAdd,
                    BoringLayout.isBoring(spannable.toString(), textPaint),
                    includePadding,
                ).apply {
                    // Widens the layout from outerWidth to width without rewrapping the text.
                    increaseWidthTo(width)
                }
            }
            return layout
        }
    }

    companion object CharExtractorUtils {
        /**
         * Both paints are anti-aliased, created once, and handed out by reference through the
         * getters below.
         */
        private val measurePaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        private val renderPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        /**
         * A new extractor is created on each call, so extractors hold no state between calls.
         */
        fun extractChars(textItem: DecorationTextItem): List<CharInfo> {
            return when (textItem.textStyle) {
                is CustomTextStyle -> {
                    DecorationCharExtractor().extractCharInfos(textItem)
                }
                is CaptionTextStyle -> {
                    CaptionCharExtractor().extractCharInfos(textItem)
                }
                else -> emptyList()
            }
        }

        /**
         * Returns null for any style other than the two handled types.
         */
        fun extractChar(textItem: DecorationTextItem): CharInfo? {
            return when (textItem.textStyle) {
                is CustomTextStyle -> {
                    DecorationCharExtractor().createBackgroundCharInfo(textItem)
                }
                is CaptionTextStyle -> {
                    CaptionCharExtractor().createBackgroundCharInfo(textItem)
                }
                else -> null
            }
        }

        fun getRenderPaint(): TextPaint {
            return renderPaint
        }

        fun getMeasurePaint(): TextPaint {
            return measurePaint
        }
    }

    @Keep
    data class CharInfo(
        var translateX: Float,
        val translateY: Float,
        val w: Float,
        val h: Float,
        val viewRatio: Float,
        val originalWidth: Float,
        val originalHeight: Float,
        val bitmap: Bitmap?,
        val order: Int
    ) {
        companion object {
            private const val TAG = "CharExtractor"

            /**
             * Logs a grapheme that yielded no char info; it is left out of the result.
             */
            fun reportMissing() {
                Log.w(TAG, "no char info for a grapheme; it is left out")
            }

            /**
             * All sizes are zero, there is no bitmap, and order is -1.
             */
            fun empty(): CharInfo {
                return CharInfo(
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    null,
                    -1,
                )
            }
        }
    }
}
