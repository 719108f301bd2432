/*
 * Splits a string into units for vertical text, measures them, draws them down a column and cuts
 * them into per-character bitmaps. layoutText or layoutTextWithFlags must run first. They walk the
 * text by grapheme cluster. Runs of ordinary characters become units with isRotated false. Each
 * wide character (Han, Hangul, kana, digit, space or special glyph) becomes its own unit with
 * isRotated set. Both methods store the result in units along with the spacing values they were
 * given. measure, drawVertical and extractChars then read that shared list and those fields, so
 * they always reflect the most recent layout call.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Build.VERSION
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.stuckyi.ui.decoration.character.CharExtractor
import com.quavetia.stuckyi.ui.decoration.character.CharExtractor.CharInfo
import com.quavetia.stuckyi.ui.decoration.character.DecorationCharExtractor
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import java.lang.Character.UnicodeBlock
import java.lang.Character.UnicodeScript
import java.lang.Character.codePointAt
import java.text.BreakIterator
import kotlin.math.abs
import kotlin.math.max

/**
 * An instance holds state: each layout call replaces the previous result rather than adding to it.
 */
class VerticalTextLayout {

    /**
     * Only the two layout methods fill this list, and both clear it first. Every other method
     * reads it in order, so list order equals text order.
     */
    private val units: MutableList<VerticalTextUnit> by lazy { ArrayList<VerticalTextUnit>() }
    /**
     * Copied from the last layout call; measure adds it to the height of the box it returns.
     */
    private var paddingBottom: Float = 0f
    /**
     * Letter spacing from the last layout call, in the em units Paint.letterSpacing uses.
     * drawVertical and extractChars put it back on the paint for non-rotated runs.
     */
    private var letterSpacing: Float = 0f
    /**
     * startOffset from the last layout call; drawVertical adds it to the shift of non-rotated runs
     * whose skipLetterSpacing is set.
     */
    private var startOffset: Float = 0f
    /**
     * Created only the first time drawVertical needs text bounds, and overwritten on each use.
     */
    private val tempRectLazy = lazy { Rect() }
    private val tempRect by tempRectLazy

    /**
     * One measured slice of the text, where offset and length index into mText. measuredWidth and
     * measureHeight include startOffset and any letter-spacing scale. originalWidth and
     * originalHeight keep the size before the final startOffset and before scaling. skipDrawing
     * units still take up space but draw nothing.
     */
    data class VerticalTextUnit(
        val mText: String,
        val offset: Int,
        val length: Int,
        val isRotated: Boolean,
        val measuredWidth: Float,
        val measureHeight: Float,
        val skipLetterSpacing: Boolean,
        val isDigit: Boolean,
        val isEmoji: Boolean,
        val originalWidth: Float,
        val originalHeight: Float,
        val drawUnderLine: Boolean,
        val underlineWidth: Float,
        val drawStrikethrough: Boolean,
        val skipDrawing: Boolean,
    ) {
        /**
         * Builds units; the values held here are shared by every create call.
         */
        companion object TextUnitFactory {
            /**
             * Width and height given to a lone space: 10 dp, converted to pixels once on first
             * use.
             */
            private val defaultSpaceWidthLazy = lazy { DisplayUtil.dipToPx(10f) }
            /**
             * Scratch bounds reused by every create call, so its contents mean something only
             * within one call.
             */
            private val sharedRect = Rect()

            private fun getSpaceWidth(): Float {
                return defaultSpaceWidthLazy.value
            }

            /**
             * Measures text[offset, offset + length) with paint and returns the unit. length must
             * be at least 1, because the last character of the range is read first. For text that
             * is not a single space, the paint's letterSpacing is changed while measuring and set
             * back to 0 afterwards. Example, non-rotated with skipLetterSpacing, measureText 40,
             * bounds left 2, startOffset 3, no underline: width 40 - 2 + 3 = 41 is kept as
             * originalWidth, and the stored measuredWidth is 41 + 3 = 44.
             */
            @SuppressLint("NewApi")
            fun create(
                mText: String,
                offset: Int,
                length: Int,
                isRotated: Boolean,
                paint: TextPaint,
                letterSpacing: Float,
                skipLetterSpacing: Boolean,
                startOffset: Float,
                isEmoji: Boolean,
                isDigit: Boolean,
                drawUnderLine: Boolean,
                underlineWidth: Float,
                drawStrikethrough: Boolean,
            ): VerticalTextUnit {
                // A trailing newline counts in the caller's length but is left out of measuring
                // and of the stored length.
                var measureLength = length

                if (mText[offset + measureLength - 1] == '\n') {
                    measureLength--
                }

                // Reached when the range was only a newline: the unit keeps its offset but has
                // zero size, no decorations and skipDrawing set.
                if (measureLength == 0) {
                    // except '\n'
                    return VerticalTextUnit(
                        mText = mText,
                        offset = offset,
                        length = measureLength,
                        isRotated = isRotated,
                        measuredWidth = 0f,
                        measureHeight = 0f,
                        skipLetterSpacing = skipLetterSpacing,
                        isDigit = isDigit,
                        isEmoji = isEmoji,
                        originalWidth = 0f,
                        originalHeight = 0f,
                        drawUnderLine = false,
                        underlineWidth = 0f,
                        drawStrikethrough = false,
                        skipDrawing = true,
                    )
                }

                // Only the single-space branch changes these two flags.
                var returnIsRotated = isRotated
                var returnSkipDrawing = false

                // Each of these four values is assigned exactly once, in one of the branches
                // below.
                val measureWidth: Float
                val measureHeight: Float
                val originalWidth: Float
                val originalHeight: Float


                // Matches only a range that is exactly one space; any other text goes through
                // normal measuring.
                if (mText.subSequence(
                        offset,
                        offset + measureLength
                    ) == " "
                ) {
                    // a space is always treated as rotated
                    returnIsRotated = true
                    // A space gets a square of the fixed space width and is never drawn, so its
                    // only effect is its advance.
                    returnSkipDrawing = true
                    measureWidth = getSpaceWidth()
                    measureHeight = getSpaceWidth()
                    originalWidth = measureWidth
                    originalHeight = measureHeight
                } else {
                    // An underline reserves two underline widths on both axes; for example,
                    // underlineWidth 3 adds 6.
                    val underlinePadding = if (drawUnderLine) 2 * underlineWidth else 0f

                    // Non-rotated runs are measured with letter spacing applied, the same way
                    // drawVertical draws them.
                    if (!isRotated) {
                        paint.letterSpacing = letterSpacing
                        // Cleared so that, without skipLetterSpacing, the sharedRect.left
                        // subtracted below is zero.
                        sharedRect.set(0, 0, 0, 0)

                        if (skipLetterSpacing) {
                            // 텍스트 왼쪽 여백을 재서 너비에서 제외
                            paint.getTextBounds(
                                mText,
                                offset,
                                offset + measureLength,
                                sharedRect
                            )
                        }

                        // startOffset is added here and again when the unit is returned.
                        measureWidth =
                            paint.measureText(mText, offset, offset + measureLength) -
                                    (sharedRect.left) +
                                    startOffset + underlinePadding
                        // Height is the font's ascent-to-descent span, whatever characters the run
                        // holds.
                        measureHeight =
                            paint.fontMetrics.run { descent - ascent } +
                                    startOffset + underlinePadding
                        originalWidth = measureWidth
                        originalHeight = measureHeight

                    } else {
                        // Rotated units are measured without letter spacing; the spacing is
                        // applied afterwards as a multiplier.
                        paint.letterSpacing = 0f
                        val unscaledWidth =
                            paint.measureText(mText, offset, offset + measureLength) + startOffset + underlinePadding
                        val unscaledHeight =
                            paint.fontMetrics.run { descent - ascent } + startOffset + underlinePadding

                        originalWidth = unscaledWidth
                        originalHeight = unscaledHeight
                        // With spacing, the height (the advance) grows by the factor 1 +
                        // letterSpacing, and the width grows only for special glyphs flagged as
                        // emoji. Example: unscaledHeight 30 with letterSpacing 0.1 gives 33,
                        // stored as 33 + startOffset.
                        if (!skipLetterSpacing) {
                            measureWidth = if (isEmoji) (letterSpacing + 1.0f) * unscaledWidth else unscaledWidth
                            measureHeight = (letterSpacing + 1.0f) * unscaledHeight
                        } else {
                            measureWidth = unscaledWidth
                            measureHeight = unscaledHeight
                        }
                    }
                    // Resets the caller's paint so later measuring starts from zero spacing.
                    paint.letterSpacing = 0f
                }

                // The stored sizes add startOffset on top of the measured values; the original
                // sizes do not.
                return VerticalTextUnit(
                    mText = mText,
                    offset = offset,
                    length = measureLength,
                    isRotated = returnIsRotated,
                    measuredWidth = measureWidth + startOffset,
                    measureHeight = measureHeight + startOffset,
                    skipLetterSpacing = skipLetterSpacing,
                    isDigit = isDigit,
                    isEmoji = isEmoji,
                    originalWidth = originalWidth,
                    originalHeight = originalHeight,
                    drawUnderLine = drawUnderLine,
                    underlineWidth = underlineWidth,
                    drawStrikethrough = drawStrikethrough,
                    skipDrawing = returnSkipDrawing,
                )
            }
        }
    }

    /**
     * Draws the units of the last layout call along a column. The canvas is moved to (x, vOffset)
     * and turned 90 degrees, so each advance moves down the column. Rotated units turn the canvas
     * back by -90 degrees around their own origin, so they stay upright relative to the caller's
     * canvas. Other runs follow the turned canvas. applyRotationModifier receives each unit's
     * angle and unscaled size and returns the paint to draw with. The passed paint's letterSpacing
     * is left at whatever the last unit set.
     */
    fun drawVertical(
        canvas: Canvas,
        x: Float,
        y: Float,
        vOffset: Float,
        shapeOffset: Int,
        paint: TextPaint,
        text: String,
        applyRotationModifier: (
            rotationDegree: Float,
            textPaint: TextPaint,
            textWidth: Float,
            textHeight: Float,
            hOffset: Float,
            offsetWithinUnit: Float
        ) -> TextPaint

    ) {
        // The matching restore at the end undoes everything below, including the per-unit
        // translations.
        canvas.save()

        canvas.translate(x, vOffset)
        canvas.rotate(90f)

        // Units are drawn in text order, and each pass ends by translating along the turned
        // x-axis, so the next unit starts where this one ends.
        units.forEachIndexed { _, textUnit ->
            val rotationDegree = if (textUnit.isRotated) 90f else 0f
            val startOffset = textUnit.offset
            val endOffset = textUnit.offset + textUnit.length

            // Advance along the column. Rotated units use their stored height. Other runs use
            // their measured length with letter spacing applied to the paint.
            val translation = if (textUnit.isRotated) {
                paint.letterSpacing = 0f
                textUnit.measureHeight
            } else {
                paint.letterSpacing = letterSpacing
                paint.measureText(
                    text,
                    startOffset,
                    endOffset
                )
            }

            // Runs that skip letter spacing are shifted back by their left bearing and forward by
            // startOffset, matching the width computed in create. Example: bounds left 2 and
            // startOffset 3 give 1.
            val adjustOffset = if (!textUnit.isRotated && textUnit.skipLetterSpacing) {
                paint.getTextBounds(text, startOffset, endOffset, tempRect)

                -tempRect.left.toFloat() + this.startOffset
            } else {
                0f
            }
            // The last argument passes 80 percent of the unit's original height as the offset
            // within the unit.
            val adjustedTextPaint =
                applyRotationModifier(
                    rotationDegree,
                    paint,
                    textUnit.originalWidth,
                    textUnit.originalHeight,
                    0f,
                    textUnit.originalHeight * 0.8f
                )

            // skipDrawing units (spaces and bare newlines) draw nothing but still advance at the
            // bottom of the loop.
            if (!textUnit.skipDrawing) {
                if (textUnit.isRotated) {
                    // A nested save, so the -90 degree turn and the shapeOffset shift apply to
                    // this unit only.
                    canvas.save()
                    canvas.rotate(-90f)
                    // After turning back, the baseline is placed one advance below the unit's
                    // start, so the glyph fills the cell above it. shapeOffset is subtracted on
                    // both axes.
                    canvas.translate(-shapeOffset.toFloat(), translation - shapeOffset)
                    // Here the y argument is the baseline, so baselineShift from the returned
                    // paint moves the upright glyph sideways.
                    canvas.drawText(
                        text,
                        startOffset,
                        endOffset,
                        -adjustedTextPaint.baselineShift.toFloat(),
                        0f,
                        adjustedTextPaint
                    )

                    // The underline spans from the baseline row down to the font's descent.
                    if (textUnit.drawUnderLine) {
                        SpanPaints.drawDecoration(
                            canvas,
                            text,
                            startOffset,
                            endOffset,
                            -adjustedTextPaint.baselineShift.toFloat(),
                            0,
                            0,
                            adjustedTextPaint.fontMetricsInt.descent,
                            adjustedTextPaint,
                            textUnit.underlineWidth,
                        )
                    }

                    canvas.restore()
                } else {

                    // Sideways runs are drawn at the bearing-adjusted x, with baselineShift as the
                    // baseline.
                    canvas.drawText(
                        text,
                        startOffset,
                        endOffset,
                        adjustOffset,
                        adjustedTextPaint.baselineShift.toFloat(),
                        adjustedTextPaint
                    )

                    if (textUnit.drawUnderLine) {
                        SpanPaints.drawDecoration(
                            canvas,
                            text,
                            startOffset,
                            endOffset,
                            adjustOffset,
                            0,
                            adjustedTextPaint.baselineShift,
                            (adjustedTextPaint.baselineShift + adjustedTextPaint.fontMetrics.descent).toInt(),
                            adjustedTextPaint,
                            textUnit.underlineWidth
                        )
                    }
                }
            }

            // Applied even to skipped units, so spaces keep their gap.
            canvas.translate(translation, 0.0f)
        }

        canvas.restore()
    }

    /**
     * Renders each unit of the last layout call into bitmaps and returns them with page positions,
     * walking down from (translateX + x, translateY + vOffset). Each rotated unit becomes one
     * bitmap with order 0. Other runs are laid out horizontally and cut per grapheme by
     * DecorationCharExtractor. Each piece is then turned 90 degrees, its x and y are swapped, and
     * it is tagged with the unit index as its order. The style's span shadow is rotated for each
     * unit and reset to 0 at the end.
     */
    @SuppressLint("NewApi")
    fun extractChars(
        x: Float,
        y: Float,
        vOffset: Float,
        shapeOffset: Int,
        paint: Paint,
        text: String,
        lineHeight: Float,
        shapeWidth: Float,
        textSpan: PlaceholderSpan,
        translateX: Float,
        translateY: Float,
        textStyle: CustomTextStyle
    ): List<CharInfo> {
        // left stays fixed; only top moves as the units are walked.
        val left = translateX + x
        val adjustBonus = CaptionTextMeasurer.getFontHeightBonus(textStyle.font)
        val positions = ArrayList<CharInfo>()
        // top advances once per unit, with outline-size adjustments for some units.
        var top = translateY + vOffset

        units.forEachIndexed { unitIndex, unit ->
            val startOffset = unit.offset
            val endOffset = unit.offset + unit.length
            val rotationAngle = if (unit.isRotated) 90f else 0f
            // The shadow is turned with the unit, so the shadow offsets below match the unit's
            // angle.
            textStyle.rotateSpanShadow(rotationAngle)

            val blurOffsetX = textStyle.calculateShadowBlurOffset()

            val scaledSpreadOffset = textStyle.calculateCharacterAnimationShadowOffset(rotationAngle)

            // Shadow padding on each side: the first value of the pair feeds y and the second
            // feeds x. Example: spread (2, -3) with blur 1.5 gives offsetY 3 and offsetX 4.5.
            val offsetY = abs(scaledSpreadOffset.first) * blurOffsetX
            val offsetX = abs(scaledSpreadOffset.second) * blurOffsetX

            if (unit.isRotated) {
                if (!unit.skipDrawing) {
                    paint.letterSpacing = 0f
                    var rect = RectF(0f, 0f, 0f, 0f)
                    // Special glyphs flagged as emoji get 30 extra pixels, split evenly between
                    // both sides.
                    val totalVerticalPad = if (unit.isEmoji) 30f else 0f

                    // The bitmap width covers the measured width, the font's height bonus, the
                    // emoji pad and the shadow on both sides. The height also adds the underline
                    // reserve when underlining.
                    rect.right =
                        unit.measuredWidth + adjustBonus + totalVerticalPad + 2 * offsetX
                    rect.bottom =
                        unit.measureHeight + totalVerticalPad + 2 * offsetY + if (unit.drawUnderLine) 2 * unit.underlineWidth else 0f

                    paint.getTextBounds(text, startOffset, endOffset, Rect(0, 0, 0, 0))
                    // Zero-size units produce no bitmap but still advance top below.
                    if (unit.measuredWidth > 0 && unit.measureHeight > 0) {
                        // Sizes are truncated to whole pixels.
                        var bitmap = Bitmap.createBitmap(
                            rect.width().toInt(),
                            rect.height().toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        var canvas = Canvas(bitmap)

                        // The glyph starts after half the pad plus the shadow offset. drawTop is
                        // the baseline, one ascent below that inset.
                        val drawLeft = rect.left + totalVerticalPad / 2 + offsetX
                        val drawTop =
                            rect.top - paint.ascent() + totalVerticalPad / 2 + offsetY

                        // A SpanPaints span first applies its mask shader for this single range to
                        // the paint.
                        if (textSpan is SpanPaints) {
                            textSpan.applyMaskShaderSingle(
                                text,
                                startOffset,
                                endOffset,
                                0f,
                                0f,
                                paint
                            )
                        }

                        textSpan.draw(
                            canvas,
                            text,
                            startOffset,
                            endOffset,
                            drawLeft,
                            0,
                            drawTop.toInt(),
                            drawTop.toInt() + paint.fontMetricsInt.descent,
                            paint
                        )

                        // The bitmap's position is moved up and left by the same inset, so the
                        // glyph lands at (left, top).
                        val adjustedX = left - totalVerticalPad / 2f - offsetX
                        val adjustedY = top - totalVerticalPad / 2f - offsetY

                        // Rotated bitmaps carry lineHeight and shapeWidth as their original size
                        // and have order 0.
                        positions.add(
                            CharInfo(
                                translateX = adjustedX,
                                translateY = adjustedY,
                                w = rect.width(),
                                h = rect.height(),
                                viewRatio = rect.width() / rect.height(),
                                originalWidth = lineHeight,
                                originalHeight = shapeWidth,
                                bitmap = bitmap,
                                order = 0,
                            )
                        )
                    }
                }
                // Advance. Units that skip letter spacing use their unscaled height times 1 +
                // letterSpacing, plus the outline size. Other units use their stored height. This
                // also runs for skipped units such as spaces.
                top += if (unit.skipLetterSpacing) {
                    (unit.originalHeight * (letterSpacing + 1.0f)) + textStyle.scaledOutlineSize
                } else {
                    unit.measureHeight
                }
            } else {
                paint.getTextBounds(text, startOffset, endOffset, Rect(0, 0, 0, 0))

                var rect = RectF(0f, 0f, 0f, 0f)

                rect.right = unit.measuredWidth
                rect.bottom = unit.measureHeight

                // Unlike rotated units, zero-size runs here do not advance top.
                if (unit.measuredWidth > 0 && unit.measureHeight > 0) {
                    if (!unit.skipDrawing) {
                        val substring = text.substring(startOffset, endOffset)
                        val includeFontPadding = textStyle.includeFontPadding()
                        // The span covers the whole run, so the layout draws it with the span's
                        // effects.
                        val textSpannable = SpannableString(substring)

                        textSpannable.setSpan(
                            textSpan, 0, substring.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        val charExtractor = DecorationCharExtractor()

                        // The shared render paint gets the same spacing and text size as the
                        // drawing paint before the layout is built.
                        CharExtractor.getRenderPaint().letterSpacing = letterSpacing
                        CharExtractor.getRenderPaint().textSize = paint.textSize

                        // Each drawn run pulls top back by one and a half outline sizes before its
                        // characters are placed.
                        top -= textStyle.scaledOutlineSize * 1.5f

                        // The run is laid out horizontally and centred, using the unit's thickness
                        // (measureHeight) as the layout width; the pieces are turned afterwards.
                        val layout = charExtractor.createLayout(
                            isDynamic = true,
                            spannable = textSpannable,
                            textPaint = CharExtractor.getRenderPaint(),
                            width = unit.measureHeight.toInt(),
                            outerWidth = 0,
                            align = Layout.Alignment.ALIGN_CENTER,
                            spacingMult = 1f,
                            spacingAdd = 0f,
                            includePadding = includeFontPadding
                        )
                        // Centring pushes the first character to the right; subtracting its offset
                        // moves the run back to the start of the column.
                        val verticalAjPadding = -layout.getPrimaryHorizontal(0)

                        // Cuts the run into grapheme clusters; start and end index the substring,
                        // not text.
                        val iterator = BreakIterator.getCharacterInstance()
                        iterator.setText(text.substring(startOffset, endOffset))
                        var start = 0
                        var end: Int

                        val fontSize = textStyle.pixelFontSize
                        val bold = textStyle.typeface

                        // Character measuring uses the style's pixel font size and typeface, not
                        // the passed paint.
                        CharExtractor.getMeasurePaint().textSize = fontSize
                        CharExtractor.getMeasurePaint().setTypeface(bold)

                        (textSpan as? SpanPaints)?.clearMaskSuppression()

                        // Counts the characters already handled; it is only checked against zero,
                        // so the first piece skips the half-outline offset.
                        var indexPosition = 0

                        while (iterator.next() != BreakIterator.DONE) {
                            end = iterator.current()
                            val strLength = end - start

                            // validViewWidth and validViewHeight are swapped relative to the
                            // unit's measured size, matching the horizontal layout.
                            when (val info = charExtractor.createCharInfo(
                                typeText = substring,
                                startIndex = start,
                                count = strLength,
                                isSingleGlyph = false,
                                typePaint = CharExtractor.getMeasurePaint(),
                                staticLayout = layout,
                                validViewWidth = unit.measureHeight.toInt(),
                                validViewHeight = unit.measuredWidth.toInt(),
                                xOffset = 0f,
                                yOffset = 0f,
                                effect = textSpan,
                                textStyle = textStyle,
                                isLetterSpacingLine = true,
                            )) {
                                // A null result is reported, and no position is added for that
                                // grapheme.
                                null -> CharInfo.reportMissing()
                                else -> {
                                    val targetBitmap = info.bitmap
                                    // Each piece is turned 90 degrees; pieces without a bitmap are
                                    // dropped.
                                    val originBitmap = targetBitmap?.let {
                                        ImageUtils.rotateBitmap(
                                            it,
                                            90
                                        )
                                    }
                                    if (originBitmap != null) {
                                        // The layout's x becomes the page y and its y becomes the
                                        // page x, because the piece was turned. Example: info at
                                        // (12, 5) with left 100, top 200, outline 4, not the first
                                        // piece and padding -6 gives (107, 208).
                                        positions.add(
                                            CharInfo(
                                                translateX = info.translateY + left + textStyle.scaledOutlineSize / 2f,
                                                translateY = info.translateX + top + (if (indexPosition != 0) textStyle.scaledOutlineSize / 2f else 0f) + verticalAjPadding,
                                                w = originBitmap.width.toFloat(),
                                                h = originBitmap.height.toFloat(),
                                                viewRatio = originBitmap.width.toFloat() / originBitmap.height,
                                                originalWidth = unit.measureHeight,
                                                originalHeight = unit.measuredWidth,
                                                bitmap = originBitmap,
                                                order = unitIndex,
                                            )
                                        )
                                    }
                                }
                            }
                            // start and indexPosition move together by the grapheme length.
                            start += strLength
                            indexPosition += strLength
                        }
                    }

                    // Units that skip letter spacing advance by their original width; the others
                    // advance by their stored width.
                    top += if (unit.skipLetterSpacing) {
                        unit.originalWidth
                    } else {
                        unit.measuredWidth
                    }
                }
            }
        }

        (textSpan as? SpanPaints)?.clearMaskSuppression()
        // Resets the shadow rotation that the loop changed for each unit.
        textStyle.rotateSpanShadow(0f)

        return positions
    }

    /**
     * Decides whether a code point gets its own rotated unit: spaces, digits, and Han, Hangul,
     * Hiragana or Katakana characters. Example: 'A' gives false, '7' gives true through isDigit,
     * and a Hangul syllable gives true.
     */
    fun isWideChar(codePoint: Int): Boolean {
        // 공백 문자는 무조건 수직으로 가야함
        if (codePointAt(" ", 0) == codePoint) {
            return true
        }

        // A code point in no Unicode block returns false here, before the digit test is reached.
        val block = UnicodeBlock.of(codePoint) ?: return false

        val isDigit = Character.isDigit(codePoint)

        // From API 24 the code point's script decides; older devices compare against the block
        // list below.
        val isWide = if (VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val script = UnicodeScript.of(codePoint)
            script == UnicodeScript.HAN // 한문자 (중국 한자)
                    || script == UnicodeScript.HANGUL
                    || script == UnicodeScript.HIRAGANA
                    || script == UnicodeScript.KATAKANA
        } else { // Compare Unicode blocks directly below API 24
            val isHiragana =
                block == UnicodeBlock.HIRAGANA
            val isKatakana =
                block == UnicodeBlock.KATAKANA
                        || block == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS

            val isHangul =
                block == UnicodeBlock.HANGUL_JAMO
                        || block == UnicodeBlock.HANGUL_JAMO_EXTENDED_A
                        || block == UnicodeBlock.HANGUL_JAMO_EXTENDED_B
                        || block == UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                        || block == UnicodeBlock.HANGUL_SYLLABLES

            val isCjk =
                block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                        || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                        || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                        || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                        || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                        || block == UnicodeBlock.CJK_COMPATIBILITY
                        || block == UnicodeBlock.CJK_COMPATIBILITY_FORMS
                        || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                        || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                        || block == UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                        || block == UnicodeBlock.CJK_STROKES
                        || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                        || block == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                        || block == UnicodeBlock.ENCLOSED_IDEOGRAPHIC_SUPPLEMENT
                        || block == UnicodeBlock.KANGXI_RADICALS
                        || block == UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS

            isHiragana || isKatakana || isHangul || isCjk
        }

        // Digits count as wide in either branch.
        return isWide || isDigit
    }

    /**
     * Bounding box of the laid-out units, with the text direction along x. Rotated units add their
     * height to the width and offer their width as thickness; other runs add their width and offer
     * their height. Example: a run 44 by 30 and a rotated unit 28 by 33 give width 44 + 33 = 77
     * and height max(30, 28) = 30, plus paddingBottom. With no units the box is zero-sized apart
     * from the padding.
     */
    fun measure(): RectF {
        var width = 0f
        var height = 0f

        units.forEach { textUnit ->
            if (textUnit.isRotated) {
                width += textUnit.measureHeight
                height = max(height, textUnit.measuredWidth)
            } else {
                width += textUnit.measuredWidth
                height = max(height, textUnit.measureHeight)
            }
        }

        return RectF(
            0f,
            0f,
            width,
            height + paddingBottom
        )
    }

    /**
     * Rebuilds units for text[start, end) and stores the spacing values the other methods reuse.
     * Graphemes that are not wide collect into one pending run. A wide grapheme flushes that run
     * as a non-rotated unit and then becomes its own rotated unit. skipLetterSpacing is true only
     * for units created while the list was still empty, and for the final run.
     */
    fun layoutText(
        paint: TextPaint,
        text: String,
        start: Int,
        end: Int,
        paddingBottom: Float,
        letterSpacing: Float,
        startOffset: Float,
        drawUnderLine: Boolean,
        underlineWidth: Float,
        drawStrikethrough: Boolean
    ) {
        this.paddingBottom = paddingBottom
        this.letterSpacing = letterSpacing
        this.startOffset = startOffset

        // Units from a previous call are discarded, so calls never accumulate.
        units.clear()

        val iterator = BreakIterator.getCharacterInstance()
        // Iterator positions are relative to start; currentTextStart tracks the same point as an
        // absolute index in text.
        iterator.setText(text.substring(start, end))

        var last = 0
        var current: Int
        var codePoint: Int

        var currentTextStart = start
        var currentRunStart = start
        var currentStrLength = 0

        while (iterator.next() != BreakIterator.DONE) {
            // Only the grapheme's first code point is classified, so combining marks follow their
            // base character.
            codePoint = codePointAt(text, currentTextStart)
            current = iterator.current()

            val len = current - last
            // isSpecialGlyph sees the whole grapheme; a match makes it a rotated unit with isEmoji
            // set.
            val specialGlyphRules = GlyphRules.getInstance()
            val currentEnd = currentTextStart + len

            val isSpecial =
                specialGlyphRules.isSpecialGlyph(text.subSequence(currentTextStart, currentEnd))

            val isWideChar = isWideChar(codePoint) || isSpecial

            // A non-wide grapheme only lengthens the pending run; the unit is created later.
            if (!isWideChar) {
                currentStrLength += len
            } else {
                // Read before the flush, so the pending run and the wide grapheme share the same
                // value. Example for "ab中文": when 中 arrives units is empty, so run "ab" and 中 both
                // get true; when 文 arrives it gets false.
                val isLastUnit = units.isEmpty()

                // flush the pending run of upright characters before the wide one
                if (currentStrLength > 0) {
                    units += VerticalTextUnit.create(
                        text,
                        currentRunStart,
                        currentStrLength,
                        isRotated = false,
                        paint,
                        letterSpacing,
                        isLastUnit,
                        startOffset,
                        isEmoji = false,
                        isDigit = false,
                        drawUnderLine = drawUnderLine,
                        underlineWidth = underlineWidth,
                        drawStrikethrough = drawStrikethrough,
                    )
                }
                currentStrLength = 0
                units += VerticalTextUnit.create(
                    text,
                    currentTextStart,
                    len,
                    isRotated = true,
                    paint,
                    letterSpacing,
                    isLastUnit,
                    startOffset,
                    isEmoji = isSpecial,
                    isDigit = Character.isDigit(codePoint),
                    drawUnderLine = drawUnderLine,
                    underlineWidth = underlineWidth,
                    drawStrikethrough = drawStrikethrough,
                )

                // The next run starts after the wide grapheme.
                currentRunStart = currentEnd
            }

            // Keeps last and currentTextStart in step, so len on the next pass is the length of
            // the next grapheme.
            last = iterator.current()
            currentTextStart = currentEnd
        }

        // A run pending after the last wide grapheme is always created with skipLetterSpacing
        // true.
        if (currentStrLength > 0) {
            units += VerticalTextUnit.create(
                text,
                currentRunStart,
                currentStrLength,
                isRotated = false,
                paint,
                letterSpacing,
                true,
                startOffset,
                isEmoji = false,
                isDigit = false,
                drawUnderLine = drawUnderLine,
                underlineWidth = underlineWidth,
                drawStrikethrough = drawStrikethrough
            )
        }
    }

    // originalSkipLetterSpacing 플레그가 TextUnitFactory.create의 파라매터 skipLetterSpacing에 영향을 미치게 만들어주는 함수
    fun layoutTextWithFlags(
        paint: TextPaint,
        text: String,
        start: Int,
        end: Int,
        paddingBottom: Float,
        letterSpacing: Float,
        originalSkipLetterSpacing: Boolean,
        startOffset: Float,
        drawUnderLine: Boolean,
        underlineWidth: Float,
        drawStrikethrough: Boolean
    ) {
        // Uses the same grapheme walk and unit split as layoutText; only the skipLetterSpacing
        // value differs.
        this.paddingBottom = paddingBottom
        this.letterSpacing = letterSpacing
        this.startOffset = startOffset

        units.clear()

        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text.substring(start, end))

        var last = 0
        var current: Int
        var codePoint: Int

        var currentTextStart = start
        var currentRunStart = start
        var currentStrLength = 0

        while (iterator.next() != BreakIterator.DONE) {
            codePoint = codePointAt(text, currentTextStart)
            current = iterator.current()

            val len = current - last
            val specialGlyphRules = GlyphRules.getInstance()
            val currentEnd = currentTextStart + len

            val isSpecial =
                specialGlyphRules.isSpecialGlyph(text.subSequence(currentTextStart, currentEnd))

            val isWideChar = isWideChar(codePoint) || isSpecial

            if (!isWideChar) {
                currentStrLength += len
            } else {
                // Every unit, the trailing run included, receives the caller's flag, whether or
                // not units is empty.
                val originalIsLastUnit = originalSkipLetterSpacing

                // Flushes the pending run before the wide grapheme, as layoutText does.
                if (currentStrLength > 0) {
                    units += VerticalTextUnit.create(
                        text,
                        currentRunStart,
                        currentStrLength,
                        isRotated = false,
                        paint,
                        letterSpacing,
                        originalIsLastUnit,
                        startOffset,
                        isEmoji = false,
                        isDigit = false,
                        drawUnderLine = drawUnderLine,
                        underlineWidth = underlineWidth,
                        drawStrikethrough = drawStrikethrough,
                    )
                }
                currentStrLength = 0
                units += VerticalTextUnit.create(
                    text,
                    currentTextStart,
                    len,
                    isRotated = true,
                    paint,
                    letterSpacing,
                    originalIsLastUnit,
                    startOffset,
                    isEmoji = isSpecial,
                    isDigit = Character.isDigit(codePoint),
                    drawUnderLine = drawUnderLine,
                    underlineWidth = underlineWidth,
                    drawStrikethrough = drawStrikethrough,
                )

                currentRunStart = currentEnd
            }

            last = iterator.current()
            currentTextStart = currentEnd
        }

        // The trailing run uses the same caller flag.
        if (currentStrLength > 0) {
            units += VerticalTextUnit.create(
                text,
                currentRunStart,
                currentStrLength,
                isRotated = false,
                paint,
                letterSpacing,
                originalSkipLetterSpacing,
                startOffset,
                isEmoji = false,
                isDigit = false,
                drawUnderLine = drawUnderLine,
                underlineWidth = underlineWidth,
                drawStrikethrough = drawStrikethrough
            )
        }
    }
}
