/*
 * A caption text view draws styled text in layered passes, or hands drawing to a text-effect
 * renderer. showStyledText is the entry point: it prepares the display text, sizes and places the
 * view from the style's view size and background padding, then stores the style through
 * setTextStyle, which calls applyText to set text, typeface and spacing. onDraw picks one path in
 * order: vertical writing drawn line by line through TextLineLayout, the effect renderer,
 * shadow/outline/fill passes through super.onDraw, or a plain draw. The saved paint fields and the
 * cached SpanPaints are shared between applyText, the draw methods and onSizeChanged.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import unnamed.BuildFlavor
import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils
import unnamed.SpanPaints
import unnamed.TextLineLayout

open class CustomTextView @JvmOverloads
constructor(
    context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle), SelfDrawer {

    // Snapshot of the view paint's size, typeface and letter spacing, taken at the start of each
    // draw and copied onto every SpanPaints paint so that paint.set(it) keeps these metrics.
    private var savedTextSize = 1f
    private var savedTypeface: Typeface? = null
    private var savedLetterSpacing = 0f
    // Text as prepared by showStyledText (space-padded or line-reversed); applyText reads it again
    // from setTextStyle and onSizeChanged.
    private var displayText: String? = null
    // True when plain text is set and the layered passes run; false in span-only mode.
    private val textVisible = AtomicBoolean(true)
    private var captionSpan: SpanPaints? = null
    private val verticalLayoutHelper = TextLineLayout()

    private var textEffectRenderer: TextRenderer? = null
    // Set by showStyledText and initTextEffect; when true, horizontal drawing goes to
    // textEffectRenderer.
    private var useTextEffect: Boolean = false

    // Orientation from the previous showStyledText call, kept so the next call can detect a
    // change.
    private var verticalWriting: Boolean = false

    // applyText returns at once unless this holds a CustomTextStyle.
    private var textStyle: DecorationTextStyle = CaptionTextStyle.createDefault()

    init {
        includeFontPadding = false
    }

    // Pushes displayText and the style's spacing into the TextView; in vertical mode it also has
    // verticalLayoutHelper measure the lines that drawStyledText later draws.
    private fun applyText(s: String?) {
        if (textStyle !is CustomTextStyle) {
            return
        }
        val t = textStyle
        // The scale is reset on every call; only span-only mode sets a new one.
        t.scaledSpan.resetScale()
        val p = t as CustomTextStyle

        val useSpanOnly = p.useSpanOnly
        // Span-only mode clears the text and appends all lines as one spanned piece.
        // textVisible is false, so onDraw draws with plain super.onDraw.
        if (useSpanOnly) {
            text = ""
            textVisible.set(false)
            val calculatePlusDrawPointX = p.calculatePlusDrawPointX()
            t.scaledSpan.setScale(calculatePlusDrawPointX)
            if (s != null) {
                // One span covers the whole joined text, and the inclusive flags let it also cover
                // text inserted at either end.
                val arr = s.split("\n")
                val ss = SpannableStringBuilder()
                arr.forEachIndexed { index, s ->
                    if (index > 0) {
                        ss.append("\n")
                    }
                    ss.append(s)
                }
                ss.setSpan(textStyle.scaledSpan, 0, ss.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // text was just set to "", so the spanned builder becomes the entire content.
                append(ss)
            }
        } else {
            text = s
            textVisible.set(true)
        }
        val typeface = t.typeface
        // A null typeface keeps the paint's current one.
        if (typeface != null) {
            setTypeface(typeface, Typeface.NORMAL)
        }
        // Line and letter spacing go to TextLineLayout instead of the TextView, so the native
        // values are zeroed to avoid applying them twice; null underline or strike flags count as
        // false.
        if (p.isVerticalWriting) {
            setLineSpacing(0f, 1f)
            letterSpacing = 0f
            verticalLayoutHelper.layout(
                text.toString(),
                paint,
                p.letterSpacing,
                p.lineSpacing,
                p.mOutlineSize,
                t.font,
                (p.useUnderline ?: false),
                (p.preScaledValue * SpanPaints.defaultThickness()),
                (p.useStrikeThrough ?: false)
            )
        } else {
            // Horizontal text uses the TextView's spacing, with lineSpacing added in pixels and a
            // multiplier of 1.
            setLineSpacing(p.lineSpacing, 1f)
            letterSpacing = p.letterSpacing
        }
    }

    // Draws vertical text in up to three passes with the same shadow offset: shadow, outline, then
    // either the background mask or the fill. Each pass copies a SpanPaints paint into the view
    // paint and gives TextLineLayout.draw a callback that returns the paint to use.
    private fun drawStyledText(canvas: Canvas) {
        val s = text.toString()
        savedTextSize = paint.textSize
        savedTypeface = paint.typeface
        savedLetterSpacing = paint.letterSpacing
        // Defaults to no offset when the style is not a CustomTextStyle.
        val (dx, dy) = (this.textStyle as? CustomTextStyle)?.calculateVerticalViewShadowOffset() ?: Pair(0f, 0f)
        captionSpan?.shadowPaint()?.let {
            it.textSize = savedTextSize
            it.typeface = savedTypeface
            it.letterSpacing = savedLetterSpacing
            paint.set(it)
            verticalLayoutHelper.draw(
                canvas, this.height, paint, textStyle.textAlign, s, textStyle.font, textStyle as CustomTextStyle, dx, dy
            ) { applyScaledShadowValue, paint, _, _, _, _ ->
                (textStyle as? CustomTextStyle)?.applyScaledShadowValue(applyScaledShadowValue, paint)
                paint
            }
        }
        captionSpan?.outlinePaint()?.let {
            it.textSize = savedTextSize
            it.typeface = savedTypeface
            it.letterSpacing = savedLetterSpacing
            paint.set(it)
            verticalLayoutHelper.draw(
                canvas,
                this.height,
                paint,
                textStyle.textAlign,
                s,
                textStyle.font,
                textStyle as CustomTextStyle,
                dx,
                dy
            ) { _, textPaint, _, _, _, _ -> textPaint }
        }
        // With a background id the fill paint only gets the saved metrics; the mask pass calls
        // drawTextBackground from its callback with that callback's shadow values.
        if ((textStyle as? CustomTextStyle)?.backgroundId != null) {
            captionSpan?.fillPaint()?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
            }
            captionSpan?.maskPaint?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
                paint.set(it)
                verticalLayoutHelper.draw(
                    canvas, this.height, paint, textStyle.textAlign, s, textStyle.font, textStyle as CustomTextStyle, dx, dy
                ) { applyScaledShadowValue, textPaint, shadowOffsetX, shadowOffsetY, shadowRadius, shadowColor ->
                    captionSpan?.drawTextBackground(
                        shadowOffsetX,
                        shadowOffsetY,
                        shadowRadius,
                        shadowColor,
                        textPaint,
                        applyScaledShadowValue,
                        canvas.isHardwareAccelerated
                    )
                    textPaint
                }
            }
            // Called once, after the mask pass has gone over all lines.
            captionSpan?.finishTextBackground()
        } else {
            captionSpan?.fillPaint()?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
                paint.set(it)
                verticalLayoutHelper.draw(
                    canvas,
                    this.height,
                    paint,
                    textStyle.textAlign,
                    s,
                    textStyle.font,
                    textStyle as CustomTextStyle,
                    dx,
                    dy
                ) { _, textPaint, _, _, _, _ -> textPaint }
            }
        }
    }

    // Uses the measured size once the view is laid out; while width or height is 0 it falls back
    // to the helper's view size minus maxPadding, e.g. 400x200 with 10 on each side gives 380x180.
    // A null bgSource means zero padding.
    fun getCaptionProperty(): DecorationTextRenderer.CaptionProperty {
        val bgSource = (this.textStyle as CustomTextStyle).bgSource
        var targetPad = bgSource?.maxPadding ?: Rect()
        val targetWidth =
            if (width > 0) width else ((this.textStyle as CustomTextStyle).decorationHelper.viewSize.width -
                    targetPad.left - targetPad.right).toInt()

        val targetHeight =
            if (height > 0) height else ((this.textStyle as CustomTextStyle).decorationHelper.viewSize.height -
                    targetPad.top - targetPad.bottom).toInt()

        return DecorationTextRenderer.CaptionProperty(
            Size(targetWidth, targetHeight), scaleY, paint.typeface, paint.textSize, displayText ?: ""
        )
    }

    fun getVerticalTextLayout(): TextLineLayout {
        return verticalLayoutHelper
    }

    // The style must be a CustomTextStyle, since it is cast without a check.
    fun showStyledText(
        text: String,
        textStyle: DecorationTextStyle,
        newTextSize: Float,
        isRefresh: Boolean = false
    ) {
        includeFontPadding = textStyle.includeFontPadding()
        val textStyle2 = textStyle as CustomTextStyle

        // Horizontal text whose font name contains an entry of italicFontNames gets one space on
        // each side ("Hi" becomes " Hi "); vertical text has its lines reversed instead.
        val tmpText = if (!textStyle2.isVerticalWriting) {
            val italicFont = CaptionTextMeasurer.italicFontNames.find { ff -> textStyle.font.contains(ff) }
            if (italicFont != null) {
                " $text "
            } else {
                text
            }
        } else TextLineLayout.reverseLines(text)
        displayText = tmpText
        paint.textSize = newTextSize
        // Compared before verticalWriting is overwritten on the next line.
        val orientationChanged = verticalWriting != textStyle2.isVerticalWriting
        verticalWriting = textStyle2.isVerticalWriting
        // Both branches take padding from bgSource.padding with negative sides clamped to 0; only
        // vertical mode also zeroes the spacing and centers the text.
        val padding = if (verticalWriting) {
            setLineSpacing(0f, 1f)
            setLetterSpacing(0f)
            gravity = Gravity.CENTER
            val bgSource = textStyle.bgSource
            if (null != bgSource) {
                RectF(
                    max(0f, bgSource.padding.left.toFloat()),
                    max(0f, bgSource.padding.top.toFloat()),
                    max(0f, bgSource.padding.right.toFloat()),
                    max(0f, bgSource.padding.bottom.toFloat()),
                )
            } else {
                RectF(0f, 0f, 0f, 0f)
            }
        } else {
            gravity = textStyle.textAlign
            val bgSource = textStyle.bgSource
            if (null != bgSource) {
                RectF(
                    max(0f, bgSource.padding.left.toFloat()),
                    max(0f, bgSource.padding.top.toFloat()),
                    max(0f, bgSource.padding.right.toFloat()),
                    max(0f, bgSource.padding.bottom.toFloat()),
                )
            } else {
                RectF(0f, 0f, 0f, 0f)
            }
        }
        // Size is view size minus padding and position is margin plus left/top padding; e.g. width
        // 300 with padding 12 and 8 gives 280, and x is the left margin plus 12.
        textStyle2.decorationHelper.viewSize.let { tmpViewSize ->
            layoutParams.width = (tmpViewSize.width - padding.left - padding.right).toInt()
            layoutParams.height = (tmpViewSize.height - padding.top - padding.bottom).toInt()
            x = textStyle2.decorationHelper.viewLeftMargin + padding.left
            y = textStyle2.decorationHelper.viewTopMargin + padding.top
            // On an orientation change both the scale reset and the relayout wait for the posted
            // runnable; otherwise the layout is requested now and only the scale reset waits.
            if (orientationChanged) {
                post {
                    scaleY = 1.0f
                    requestLayout()
                }
            } else {
                requestLayout()
                post {
                    scaleY = 1.0f
                }
            }
        }
        // Relies on displayText having been set above, because setTextStyle applies it.
        setTextStyle(textStyle)
        val captionSticker = textStyle2.captionSticker

        if (null != captionSticker) {
            // Gets the layout size just computed and the raw text rather than displayText.
            initTextEffect(textStyle2, layoutParams.width, layoutParams.height, text, newTextSize)
        } else {
            useTextEffect = false
        }
    }

    // Requires a non-null captionSticker. When the sticker reports no text effect, useTextEffect
    // becomes false and the old renderer stays unused.
    private fun initTextEffect(
        textStyle: CustomTextStyle,
        tmpWidth: Int,
        tmpHeight: Int,
        text: String,
        newTextSize: Float
    ) {
        val captionSticker = textStyle.captionSticker!!
        useTextEffect = captionSticker.useTextEffect()
        if (useTextEffect) {
            // The renderer takes its rectangle in dp, so the pixel sizes are converted first.
            val rectWidthDp = DensityUtils.toDp(tmpWidth)
            val rectHeightDp = DensityUtils.toDp(tmpHeight)

            textEffectRenderer =
                TextRenderer(
                    TextRenderParams.fromCaptionSticker(
                        captionSticker,
                        textStyle,
                        rectWidthDp,
                        rectHeightDp,
                        text,
                        newTextSize,
                        0f,
                        null,
                        null,
                        true,
                        scaleX,
                        scaleY,
                        null
                    )
                )
        }
    }

    // captionSpan changes only when the new scaledSpan is a SpanPaints; otherwise the earlier one
    // stays.
    private fun setTextStyle(textStyle: DecorationTextStyle) {
        this.textStyle = textStyle
        val p = this.textStyle as? CustomTextStyle
        p?.mShadowDy
        p?.mOutlineSize
        if (this.textStyle.scaledSpan is SpanPaints) {
            this.captionSpan = this.textStyle.scaledSpan as SpanPaints
        }
        applyText(displayText)
    }

    // Vertical writing wins over the text effect, which wins over the layered passes.
    override fun onDraw(canvas: Canvas?) {
        if (verticalWriting) {
            if (canvas == null) return
            drawStyledText(canvas)
            return
        }
        if (useTextEffect) {
            // Falls back to the normal TextView draw when no renderer was built.
            textEffectRenderer?.drawText(canvas, -1, "") ?: super.onDraw(canvas)
            return
        }
        // Draws the whole text up to three times; the outline and fill passes also set the text
        // color from their paint, while the shadow pass leaves it unchanged.
        if (textVisible.get()) {
            savedTextSize = paint.textSize
            savedTypeface = paint.typeface
            savedLetterSpacing = paint.letterSpacing
            captionSpan?.shadowPaint()?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
                paint.set(it)
                super.onDraw(canvas)
            }
            captionSpan?.outlinePaint()?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
                paint.set(it)
                this.setTextColor(it.color)
                super.onDraw(canvas)
            }
            captionSpan?.fillPaint()?.let {
                it.textSize = savedTextSize
                it.typeface = savedTypeface
                it.letterSpacing = savedLetterSpacing
                paint.set(it)
                this.setTextColor(it.color)
                super.onDraw(canvas)
            }
        } else {
            super.onDraw(canvas)
        }
    }

    // Re-applies the text so the vertical line layout is measured again for the new size.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyText(displayText)
        if (BuildFlavor.isAppTool) return
        if (scaleY == 1f) {
        }
    }
}
