/*
 * Turns a decorated text item into one bitmap per character, each with the position where it
 * should be drawn. extractCharInfos chooses the text, sizes the shared measure paint from the
 * style, subtracts background padding from the view size, builds a layout and computes a
 * vertically centred start offset. Vertical writing is handed to TextLineLayout through
 * layoutVerticalText. Horizontal text is split into grapheme clusters, and createCharInfo measures
 * each cluster, renders it through the span effect into its own bitmap and computes its
 * translation. createBackgroundCharInfo separately renders the background drawable into a single
 * bitmap with order 0.
 */
package com.quavetia.stuckyi.ui.decoration.character

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.TextPaint
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import com.quavetia.stuckyi.ui.decoration.character.CharExtractor.CharInfo
import unnamed.CaptionTextMeasurer
import unnamed.GlyphRules
import unnamed.StatefulImageEffect
import unnamed.TextLineLayout
import unnamed.PlaceholderSpan
import unnamed.SpanPaints
import java.text.BreakIterator
import kotlin.math.abs

/**
 * Holds no fields of its own; it keeps measuring state only in the paint shared through
 * CharExtractor.getMeasurePaint.
 */
class DecorationCharExtractor : CharExtractor {
    /**
     * 세로 쓰기: TextLineLayout 로 배치한 뒤 글자별 CharInfo 를 얻는다.
     */
    private fun layoutVerticalText(
        textStyle: CustomTextStyle,
        inputText: String,
        typePaint: TextPaint,
        validViewWidth: Int,
        validViewHeight: Int,
        xOffset: Float,
        yOffset: Float
    ): List<CharExtractor.CharInfo> {
        // 텍스트 정규화
        val normalizedText = TextLineLayout.reverseLines(inputText)

        // layout must run before extractCharInfos on the same helper. The width is passed as
        // leftMargin and the height as componentWidth, and xOffset and yOffset go in as the height
        // and width offsets respectively.
        val layoutHelper = TextLineLayout()
        layoutHelper.layout(
            text = normalizedText,
            textPaint = typePaint,
            letterSpace = textStyle.letterSpacing,
            lineSpace = textStyle.lineSpacing,
            outlineSize = textStyle.scaledOutlineSize,
            fontName = textStyle.font,
            useUnderline = textStyle.useUnderline ?: false,
            scaledValue = textStyle.preScaledValue * SpanPaints.defaultThickness(),
            strikeThrough = textStyle.useStrikeThrough ?: false
        )
        return layoutHelper.extractCharInfos(
            leftMargin = validViewWidth.toFloat(),
            componentWidth = validViewHeight.toFloat(),
            textPaint = typePaint,
            alignment = textStyle.textAlign,
            text = normalizedText,
            fontName = textStyle.font,
            textSpan = textStyle.scaledSpan,
            initialOffsetHeight = xOffset,
            initialOffsetWidth = yOffset,
            textStyle = textStyle
        )
    }

    /**
     * Returns null when the style has no bgSource, so items without a background get no extra
     * entry.
     */
    override fun createBackgroundCharInfo(textItem: DecorationTextItem): CharInfo? {
        val style = textItem.textStyle as CustomTextStyle
        val backgroundDrawable = style.bgSource
            ?: return null
        val helper = (textItem.textStyle as CustomTextStyle).decorationHelper

        // The rect starts half of textWidthOffset in from the view's left edge and is a full
        // textWidthOffset narrower, so it stays centred. For example, a width of 200 with an
        // offset of 20 gives a start 10 in and a width of 180.
        val drawPointX = helper.viewPositionRelativeContainer.x + helper.textWidthOffset/2
        val drawPointY = helper.viewPositionRelativeContainer.y

        val charDrawRect =
            RectF(
                drawPointX,
                drawPointY,
                drawPointX + helper.viewSize.width - helper.textWidthOffset,
                drawPointY + helper.viewSize.height
            )

        // The sizes are truncated to whole pixels; the CharInfo below reports these truncated
        // values, not the float rect.
        val pillWidth = charDrawRect.width().toInt()
        val pillHeight = charDrawRect.height().toInt()

        // Create bitmap and draw the background
        val bitmap = Bitmap.createBitmap(pillWidth, pillHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw the background
        DecorationTextRenderer.drawBackground(
            canvas,
            backgroundDrawable,
            pillWidth,
            pillHeight,
            1F,
            1F,
            style.preScaledValue,
            CaptionTextMeasurer.getFontWidthBonus(style.font).toInt()
        )

        // Create CharInfo for the background
        return CharInfo(
            translateX = drawPointX,
            translateY = drawPointY,
            w = pillWidth.toFloat(),
            h = pillHeight.toFloat(),
            viewRatio = pillWidth.toFloat() / pillHeight.toFloat(),
            originalWidth = style.decorationHelper.viewSize.width,
            originalHeight = style.decorationHelper.viewSize.height,
            bitmap = bitmap,
            order = 0 // Background is not part of text
        )
    }

    /**
     * Returns null for an index past the end, for a newline, or when the computed rect is empty;
     * otherwise it returns a bitmap sized to the glyph plus outline, shadow and font padding.
     */
    fun createCharInfo(
        typeText: String,
        startIndex: Int,
        count: Int,
        isSingleGlyph: Boolean,
        typePaint: Paint,
        staticLayout: Layout,
        validViewWidth: Int,
        validViewHeight: Int,
        xOffset: Float,
        yOffset: Float,
        effect: PlaceholderSpan?,
        textStyle: CustomTextStyle,
        isLetterSpacingLine: Boolean = false
    ): CharInfo? {
        if (startIndex >= typeText.length || typeText[startIndex] == '\n') {
            return null
        }

        // The line index drives both the vertical offset and the outline correction for non-first
        // characters further down.
        val line = staticLayout.getLineForOffset(startIndex)
        // 줄 안에서 글자의 가로 위치
        val primaryX = staticLayout.getPrimaryHorizontal(startIndex)
        val lineYOffset = when {
            Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> staticLayout.getLineTop(line).toFloat()
            else -> (validViewHeight / staticLayout.lineCount) * line.toFloat()
        } - textStyle.mOutlineSize

        val rect = RectF(0f, 0f, 0f, 0f)
        val endIndex = startIndex + count
        // The width is the larger of the advance and the ink bounds, so a glyph with an advance of
        // 40 and bounds of 44 gets 44.
        var maxWidth = typePaint.measureText(typeText, startIndex, endIndex)
        val textBounds = Rect(0,0,0,0)
        typePaint.getTextBounds(typeText, startIndex, endIndex, textBounds)

        maxWidth = if (maxWidth > textBounds.width()) {
            maxWidth
        } else {
            textBounds.width().toFloat()
        }
        // The line height here comes from integer division. With a layout height of 300, 3 lines
        // and a spacing of 0.2, the padding is 100*1.2/2=60.
        maxWidth += if (textStyle.letterSpacing > 0) { // 자간이 0보다 크면 padding 약간 추가
            staticLayout.height / staticLayout.lineCount * (textStyle.letterSpacing + 1) / 2
        } else {
            0F
        }

        // The shadow offsets scale the absolute shadow displacement by the blur offset, so a
        // shadow in either direction widens the bitmap.
        val blurRadiusOffset = textStyle.calculateShadowBlurOffset()
        val shadowParams = textStyle.calculateCharacterAnimationShadowOffset(0f)
        val shadowXOffset = (abs(shadowParams.first) * blurRadiusOffset)
        val shadowYOffset = (abs(shadowParams.second) * blurRadiusOffset)

        // 폰트별 가로 여백
        val fontSidePadding = CaptionTextMeasurer.getFontWidthBonus(textStyle.font)
        val fontPadding = CaptionTextMeasurer.getFontPadding(textStyle.font, 1)
        // The start offsets reserve room for the outline, the shadow on both sides and the
        // font-specific padding.
        val textStartXOffset = textStyle.scaledOutlineSize + (shadowXOffset * 2) + fontSidePadding
        val textStartYOffset = textStyle.scaledOutlineSize + (shadowYOffset * 2) + fontPadding

        val underlineOffset = if (textStyle.useUnderline == true) textStyle.preScaledValue * SpanPaints.defaultThickness() else 0F
        val textBoundStartX = if (textBounds.left < 0) { // 이탤릭체 글자의 경우 왼쪽 x가 음수가 나온다.
            textBounds.left * -1F
        } else {
            0F
        }
        // italic 글자의 경우 left 가 + 인 경우도 있음.
        val textLeftPadding = if (textBounds.left > 0) {
            textBounds.left.toFloat()
        } else {
            0F
        } - (shadowXOffset)

        // 높이는 descent-ascent 와 bottom-top 중 큰 값을 사용하고,
        // 그 차이의 절반만큼 위로 보정한다.
        val yWidth = typePaint.descent() - typePaint.ascent()
        val totalHeight = maxOf(yWidth, typePaint.fontMetrics.bottom - typePaint.fontMetrics.top)
        // For example, with descent-ascent of 50 and bottom-top of 60, the height is 60,
        // extraBelow is 10, and the glyph moves up by 5 plus the shadow offset.
        val extraBelow = totalHeight - yWidth
        val textBoundsYOffset = -(shadowYOffset) - (extraBelow.coerceAtLeast(0f) / 2f)

        // The bitmap width adds every horizontal allowance to the measured width; the height adds
        // font padding a second time on top of textStartYOffset.
        rect.right = maxWidth + textStartXOffset + textBoundStartX + textLeftPadding + shadowXOffset
        rect.bottom = totalHeight + textStartYOffset + fontPadding

        // A zero or negative size skips bitmap creation and falls through to the null return.
        if (rect.width() > 0 && rect.height() > 0) {
            val bitmap = Bitmap.createBitmap( // 텍스트 전용 비트맵
                rect.width().toInt(),
                rect.height().toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            val textBoundsXOffset =
                rect.left + textBoundStartX - textLeftPadding
            // ascent is negative, so the baseline sits |ascent| below the top. Outline and font
            // padding push it further down, the negated textBoundsYOffset adds the shadow and
            // half-height shift, and the underline thickness lifts it.
            val textDrawPointY = (rect.top - typePaint.ascent() + textStyle.mOutlineSize + fontPadding - textBoundsYOffset - underlineOffset).toInt()

            // Stateful effects are told where the glyph sits in the whole layout before drawing
            // and are released afterwards, so the prepare, draw, finish order must hold. On
            // letter-spacing lines the x is measured from offset 0 of the layout.
            val statefulEffect = effect as? StatefulImageEffect
            statefulEffect?.prepare(
                text = typeText,
                charStart = startIndex,
                charEnd = endIndex,
                drawX = primaryX - (
                        if (isLetterSpacingLine) staticLayout.getPrimaryHorizontal(0) else 0F
                        ),
                drawY = lineYOffset + textBoundsYOffset,
                paint = typePaint
            )

            // Drawing uses bitmap-local coordinates: a top of 0, the baseline computed above, and
            // a bottom one descent below it.
            effect?.draw(
                canvas,
                typeText,
                startIndex,
                endIndex,
                textBoundsXOffset,
                0,
                textDrawPointY,
                textDrawPointY + typePaint.fontMetricsInt.descent,
                typePaint
            )

            statefulEffect?.finish()

            // 최종 좌표 계산: 줄의 첫 글자가 아니면 외곽선 두께만큼 왼쪽으로 보정.
            val charStartX = primaryX + xOffset + (
                    if (staticLayout.getLineStart(line) != startIndex) {
                        -textStyle.scaledOutlineSize
                    } else {
                        0f
                    }
                    ) - textBoundStartX + textLeftPadding
            // The y translation undoes the font padding that was added inside the bitmap and keeps
            // the same upward shift used when drawing.
            val finalY = lineYOffset + yOffset - fontPadding + textBoundsYOffset

            // order carries the start offset of the cluster in the (possibly space-padded) text.
            return CharInfo(
                translateX = charStartX,
                translateY = finalY,
                w = rect.width(),
                h = rect.height(),
                viewRatio = rect.width() / rect.height(),
                originalWidth = validViewWidth.toFloat(),
                originalHeight = validViewHeight.toFloat(),
                bitmap = bitmap,
                order = startIndex
            )
        }
        return null
    }

    /**
     * Returns an empty list when every cluster is a newline or measures to an empty rect.
     */
    override fun extractCharInfos(
        textItem: DecorationTextItem
    ): List<CharInfo> {
        val textStyle = textItem.textStyle as CustomTextStyle
        // Only horizontal text for fonts in the italic list gets a space on each side, which
        // shifts every character offset by one.
        val text = if (!textStyle.isVerticalWriting) {

            var replaceText = textItem.inputText ?: textItem.text
            CaptionTextMeasurer.italicFontNames.find {
                textStyle.font.contains(it)
            }?.let {
                // 목록의 폰트이면 앞뒤에 공백 추가.
                replaceText = " $replaceText "
            }

            replaceText
        } else {
            textItem.inputText ?: textItem.text
        }

        val pixelFontSize = textStyle.pixelFontSize
        val font = textStyle.typeface

        // 먼저 글자의 새로운 size 구하기
        CharExtractor.getMeasurePaint().textSize = pixelFontSize
        CharExtractor.getMeasurePaint().typeface = font

        // padding 처리: bgSource가 있으면 padding 값을 가져옴
        val padding = textStyle.bgSource?.let { bgSource ->
            RectF(
                maxOf(0f, bgSource.padding.left.toFloat()),
                maxOf(0f, bgSource.padding.top.toFloat()),
                maxOf(0f, bgSource.padding.right.toFloat()),
                maxOf(0f, bgSource.padding.bottom.toFloat())
            )
        } ?: RectF(0f, 0f, 0f, 0f)

        // padding이 적용된 실제 텍스트 영역 크기 계산
        val textWidth = (textStyle.decorationHelper.viewSize.width - padding.left - padding.right).toInt()
        // The text area is the view size minus padding, truncated to int, and it is used for both
        // layout width and centring.
        val textHeight = (textStyle.decorationHelper.viewSize.height - padding.top - padding.bottom).toInt()
        val staticLayout = buildLayout(
            textStyle,
            text,
            textWidth,
            textStyle.letterSpacing,
            textStyle.lineSpacing
        )

        // padding을 고려한 텍스트 시작 위치
        val textXOffset = textStyle.decorationHelper.viewLeftMargin + padding.left

        // Horizontal text is centred in the remaining height: a textHeight of 300 with a layout
        // height of 200 gives 50. Vertical text gets 0.
        val viewWidthCenter = textHeight
            .takeIf { !textStyle.isVerticalWriting }
            ?.let {
                (it - staticLayout.height) / 2f
            }?: 0f

        val textYOffset = textStyle.decorationHelper.viewTopMargin + padding.top + viewWidthCenter
        // Both spans are reset before any character is drawn through scaledSpan.
        textStyle.scaledSpan.resetScale()
        textStyle.span.resetScale()

        // 세로 쓰기 모드
        if (textStyle.isVerticalWriting) {
            // The vertical branch returns here and does not use the per-character loop below.
            return layoutVerticalText(
                textStyle = textStyle,
                inputText = text,
                typePaint = CharExtractor.getMeasurePaint(),
                validViewWidth = textWidth,
                validViewHeight = textHeight,
                xOffset = textXOffset,
                yOffset = textYOffset
            )
        }

        // The extra x is added to every character's x offset in the loop.
        val textDrawPointX = textStyle.calculatePlusDrawPointX()

        val charInfos = mutableListOf<CharInfo>()
        // A character instance yields user-perceived characters, so combining marks and
        // multi-code-unit emoji stay in one bitmap.
        val breaker = BreakIterator.getCharacterInstance()
        breaker.setText(text)
        var lastIndex = 0
        while (breaker.next() != BreakIterator.DONE) {
            val startIndex = lastIndex
            val currentCursor = breaker.current()
            val endIndex = currentCursor
            // lastIndex carries the end of this cluster to become the start of the next one.
            lastIndex = currentCursor
            val count = endIndex - startIndex

            val letters = text.subSequence(startIndex, startIndex + count)
            // isSpecialGlyph is checked on the cluster's own substring.
            val isSingleGlyph = GlyphRules.getInstance().isSpecialGlyph(letters)

            // Clusters that yield null, such as newlines, are dropped, so list positions need not
            // match text offsets; use order for that.
            createCharInfo(
                typeText = text,
                startIndex = startIndex,
                count = count,
                isSingleGlyph = isSingleGlyph,
                typePaint = CharExtractor.getMeasurePaint(),
                staticLayout = staticLayout,
                validViewWidth = textWidth,
                validViewHeight = textHeight,
                xOffset = textXOffset + textDrawPointX,
                yOffset = textYOffset,
                effect = textStyle.scaledSpan,
                textStyle = textStyle,
            )?.let {
                charInfos.add(it)
            }
        }
        // Entries are in text order because the iterator walks forward.
        return charInfos
    }
}
