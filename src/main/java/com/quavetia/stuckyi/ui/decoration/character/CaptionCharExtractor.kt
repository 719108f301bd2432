/*
 * Turns caption sticker text into one bitmap per character, plus an optional background bitmap,
 * each wrapped in a CharInfo with its container position, size and draw order. extractCharInfos
 * derives the text, the padded render area, offsets, a Layout and a TextRenderer. extractChars
 * then walks each '\n'-separated line with its own layout when the sticker is non-EMPTY and has no
 * text effect; otherwise it walks the grapheme clusters of the whole text. The measure paint
 * shared through CharExtractor is set to the caption font before any layout is built. Each
 * character box is enlarged for stroke, shadow, font bonuses and transitions, and its position is
 * shifted back by the same indents so the glyph keeps its layout spot.
 */
package com.quavetia.stuckyi.ui.decoration.character

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint

import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.CaptionStickerContentSizeCalculator
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

import java.text.BreakIterator

import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils
import unnamed.GlyphRules
import unnamed.SpanPaints
import unnamed.PlaceholderSpan

/**
 * 캡션 텍스트 스티커용 CharExtractor.
 * 글자별 비트맵을 생성하여 CharInfo로 반환한다.
 *
 * - [TextEffect 사용] TextRenderer로 글자별 비트맵 생성
 * - [TextEffect 미사용] 스티커의 span(SpanPaints 포함)으로 글자별 비트맵 생성
 */
class CaptionCharExtractor : CharExtractor {

    /**
     * BG 문자 배경 정보 추출.
     * 뷰 영역 크기만큼 배경 비트맵을 생성하여 CharInfo로 반환한다.
     *
     * @return BG 배경 비트맵이 채워진 CharInfo, BG가 없거나 렌더링 불가능하면 null
     */
    override fun createBackgroundCharInfo(textItem: DecorationTextItem): CharExtractor.CharInfo? {
        // The cast throws ClassCastException for any other style type. A missing bgSource returns
        // null before any bitmap is allocated, so captions without a background produce no
        // background CharInfo.
        val captionStyle = textItem.textStyle as CaptionTextStyle
        val bgSource = captionStyle.bgSource ?: return null

        // The background rectangle is built only from this helper's view position, view size and
        // textWidthOffset, never from the text itself.
        val decorationHelper = (textItem.textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper

        // The left edge moves right by half of textWidthOffset, and viewRect takes the full offset
        // off the width, so the rectangle is narrowed equally on both sides.
        val offsetXToAdd = (decorationHelper.textWidthOffset / 2)

        val absoluteViewPositionX = decorationHelper.viewPositionRelativeContainer.x + offsetXToAdd
        val absoluteViewPositionY = decorationHelper.viewPositionRelativeContainer.y

        // Example: x 50, view width 200 and textWidthOffset 20 give left 60 and right 200 + 60 -
        // 20 = 240, which is a width of 180. The height is the full view height.
        val viewRect = RectF(
            absoluteViewPositionX,
            absoluteViewPositionY,
            decorationHelper.viewSize.width + absoluteViewPositionX - decorationHelper.textWidthOffset,
            decorationHelper.viewSize.height + absoluteViewPositionY
        )
        //이 값이 정확히 BG Source의 크기이다.

        val width = viewRect.width().toInt()
        // toInt truncates both sides. A view less than one pixel wide or tall gives 0 and returns
        // null below, which keeps createBitmap from being called with a non-positive size.
        val height = viewRect.height().toInt()
        if (width <= 0 || height <= 0) return null

        // The font width bonus is truncated to Int before it reaches drawBackground. The
        // background is drawn at scale 1 on both axes, so bitmap pixels match view pixels, and
        // preScaledValue is passed as the caption scale.
        val fontWidthBonus = CaptionTextMeasurer.getFontWidthBonus(textItem.textStyle.font).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        DecorationTextRenderer.drawBackground(
            canvas,
            bgSource,
            width,
            height,
            1f, // scaleX
            1f, // scaleY
            captionScale = captionStyle.preScaledValue,
            fontWidthBonus
        )

        // The bitmap is placed at the narrowed left edge, not the raw container x.
        // originalWidth/originalHeight keep the untrimmed view size while w/h are the trimmed
        // size. Order 0 puts the background first.
        return CharExtractor.CharInfo(
            translateX = absoluteViewPositionX,
            translateY = absoluteViewPositionY,
            w = width.toFloat(),
            h = height.toFloat(),
            viewRatio = width.toFloat() / height.toFloat(),
            originalWidth = decorationHelper.viewSize.width,
            originalHeight = decorationHelper.viewSize.height,
            bitmap = bitmap,
            order = 0
        )
    }

    /**
     * 글자별 비트맵을 생성하여 CharInfo 리스트로 반환한다.
     * FILL 타입이면 뷰 너비에 맞춰 텍스트를 줄바꿈한다.
     *
     * DecorationTextItem에서 Layout 빌드부터 CharInfo 추출까지 일괄 처리.
     */
    override fun extractCharInfos(textItem: DecorationTextItem): List<CharExtractor.CharInfo> {
        val captionStyle = textItem.textStyle as CaptionTextStyle
        // inputText wins whenever it is non-null; text is only the fallback.
        var textToRender = textItem.inputText ?: textItem.text

        // TextEffect를 쓰는 경우에는 끝의 줄바꿈을 제거하고 scaledSpan을 사용한다.
        val textEffect = if (captionStyle.captionSticker != CaptionSticker.EMPTY && !captionStyle.captionSticker.useTextEffect()) {
            captionStyle.span
        } else {
            // Example: "ab\n\n" has length 4, so the scan goes 3, 2, 1 and stops on 'b', leaving
            // "ab". The loop never checks index 0, so a lone "\n" is kept. An empty string gives
            // -1 and substring(0, 0) returns empty.
            var actualEndPos = textToRender.length - 1
            while (actualEndPos > 0 && textToRender[actualEndPos] == '\n') {
                actualEndPos--
            }
            textToRender = textToRender.substring(0, actualEndPos + 1)
            captionStyle.scaledSpan
        }

        val bgSource = captionStyle.bgSource
        // Without a background the padding is a zero Rect, so the render area equals the whole
        // view.
        val bgPadding = bgSource?.maxPadding ?: Rect(0, 0, 0, 0)

        // The render area is the view minus the background padding on each side, truncated to Int.
        // Example: width 300 with left/right padding 10 gives 280.
        val renderWidth = (captionStyle.captionSticker.owner.decorationHelper.viewSize.width - bgPadding.left - bgPadding.right).toInt()
        var renderHeight = (captionStyle.captionSticker.owner.decorationHelper.viewSize.height - bgPadding.top - bgPadding.bottom).toInt()

        // The offsets start at the view margins plus the top/left padding, which places the padded
        // text area inside the container. The fill branch resets both to 0.
        var xOffset = captionStyle.captionSticker.owner.decorationHelper.viewLeftMargin + bgPadding.left
        var yOffset = captionStyle.captionSticker.owner.decorationHelper.viewTopMargin + bgPadding.top

        //FILLING이 포함되어 있으면, 여기서 최종 재 조정해야 한다.
        if (textItem.isFilType()) {
            // For fill type only the height is recomputed: inverseHeightFromChildScale gets the
            // raw view height, the vertical padding and a child scale of 1/scaleY. renderWidth
            // keeps its padded value.
            renderHeight = CaptionStickerContentSizeCalculator.inverseHeightFromChildScale(
                captionStyle.captionSticker.owner.decorationHelper.viewSize.height,
                bgPadding.top.toFloat(),
                bgPadding.bottom.toFloat(),
                childScale = (1 / textItem.scaleY)
            ).toInt()

            // This is the same padded width as renderWidth, before truncation.
            val viewWidth =
                captionStyle.captionSticker.owner.decorationHelper.viewSize.width - bgPadding.left - bgPadding.right

            // The text is rewrapped so each line fits viewWidth, with maxExtraWidth as the offset.
            // The lambda measures each candidate with the same size, font, sticker and font
            // padding used for rendering, and keeps only the width. The wrapped text then feeds
            // the layout, the renderer and the character walk.
            textToRender = CaptionTextMeasurer.wrapText(
                text = textToRender,
                limitWidth = viewWidth.toInt(),
                lineBreakSeparator = null,
                offsetWidth = captionStyle.captionSticker.maxExtraWidth()
            ) { candidateText ->
                val (captionSize, _) = CaptionTextMeasurer.measureCaptionSize(
                    candidateText, captionStyle.pixelFontSize, captionStyle.font,
                    captionStyle.captionSticker, captionStyle.captionSticker.owner,
                    captionStyle.includeFontPadding()
                )
                captionSize.width
            }

            xOffset = 0f
            yOffset = 0f
        }

        // Layout 빌드
        CharExtractor.getMeasurePaint().textSize = captionStyle.pixelFontSize
        // The measure paint is shared state from CharExtractor. Both its text size and typeface
        // are set here, before buildLayout and extractChars read it; building the layout first
        // would measure with whatever font a previous caller left.
        CharExtractor.getMeasurePaint().typeface = captionStyle.typeface
        // The layout wraps at renderWidth with the base sticker's letter and line spacing.
        // buildCharInfo takes line indices and horizontal positions from it.
        val textLayout = buildLayout(
            captionStyle, textToRender, renderWidth,
            captionStyle.baseTextSticker.letterSpacing,
            captionStyle.baseTextSticker.lineSpacingPx
        )

        // The renderer receives the render area in dp via DensityUtils.pxToDp, the final text, the
        // pixel font size and the item's scaleX/scaleY. It is built for every caption: both paths
        // use it for offsets or line positions, and it draws glyphs only in the text-effect
        // branches.
        val textRenderParams = TextRenderParams.fromCaptionSticker(
            captionStyle.captionSticker,
            captionStyle,
            DensityUtils.pxToDp(renderWidth),
            DensityUtils.pxToDp(renderHeight),
            textToRender,
            captionStyle.pixelFontSize,
            0f,
            null,
            null,
            true,
            textItem.scaleX,
            textItem.scaleY,
            null
        )

        val textRenderer = TextRenderer(textRenderParams)

        val charInfoList = mutableListOf<CharExtractor.CharInfo>()

        // The shared measure paint and the span chosen above are passed through. The span is only
        // used for drawing on the non-effect branches.
        val extractedLines = extractChars(
            textToRender, CharExtractor.getMeasurePaint(), textLayout, renderWidth, renderHeight,
            textEffect, xOffset, yOffset, captionStyle, textRenderer
        )

        charInfoList.addAll(extractedLines)

        return charInfoList
    }


    /**
     * 캡션 스티커 종류에 따라 줄 단위 또는 전체 텍스트 기준으로 문자 정보 추출
     */
    fun extractChars(
        targetString: String,
        pixelFontSize: TextPaint,
        layout: Layout,
        renderWidth: Int,
        renderHeight: Int,
        textEffect: PlaceholderSpan?,
        xOffset: Float,
        yOffset: Float,
        captionStyle: CaptionTextStyle,
        textRenderer: TextRenderer?
    ): List<CharExtractor.CharInfo> {
        // Uses the same condition as the span choice in extractCharInfos, so the per-line path
        // always receives the text untrimmed together with span.
        if (captionStyle.captionSticker != CaptionSticker.EMPTY && !captionStyle.captionSticker.useTextEffect()) {
            return extractLineChars(targetString, pixelFontSize, layout, renderWidth, renderHeight,
                textEffect, xOffset, yOffset, captionStyle, textRenderer)
        } else {
            // 각 문자별로 처리
            val iterator = BreakIterator.getCharacterInstance()
            // A character instance reports grapheme-cluster boundaries, so a surrogate pair or a
            // base letter plus combining marks becomes one CharInfo. start trails
            // iterator.current() by one cluster.
            iterator.setText(targetString)
            var start = 0

            // These lines are split on '\n' only. buildCharInfo indexes them with the line number
            // it gets from the full layout.
            val lines = targetString.split("\n")
            val charInfoList = mutableListOf<CharExtractor.CharInfo>()

            // Example: "a\nb" gives boundaries 1, 2 and 3, so the clusters are "a", "\n" and "b".
            // The "\n" yields null, leaving two CharInfos with order 0 and 2.
            while (iterator.next() != BreakIterator.DONE) {
                val end = iterator.current()
                val charLength = end - start
                // The cluster's special-glyph flag is passed to buildCharInfo along with its
                // offset and length.
                val isGlyph = GlyphRules.getInstance().isSpecialGlyph(targetString.subSequence(start, start + charLength))
                val charInfo = buildCharInfo(
                    targetString, lines, start, charLength, isGlyph, pixelFontSize, layout,
                    renderWidth, renderHeight, xOffset, yOffset, textEffect, captionStyle, textRenderer
                )

                if (charInfo != null) {
                    charInfoList.add(charInfo)
                }

                start = end
            }

            return charInfoList
        }

    }

    /**
     * TextPaint | Layout 기반으로 문자와 그들의 정보를 담고 있는 리스트 반환
     *
     */
    private fun extractLineChars(
        targetString: String,
        pixelFontSize: TextPaint,
        layout: Layout,
        renderWidth: Int,
        renderHeight: Int,
        textEffect: PlaceholderSpan?,
        xOffset: Float,
        yOffset: Float,
        captionStyle: CaptionTextStyle,
        contentTextRenderer: TextRenderer?
    ): List<CharExtractor.CharInfo> {

        // An empty line yields no characters, but it still counts in rawLines.size, which
        // buildGlyphInfo uses to split the render height into equal slots.
        val rawLines = targetString.split("\n")
        val charInfoList = mutableListOf<CharExtractor.CharInfo>()
        // computeOffset runs once for the whole text before any line is walked. Its
        // offsetX/offsetY are added to every character's offsets, and both are 0 when no renderer
        // is given.
        contentTextRenderer?.computeOffset(targetString, false, false)

        val captionContentLeftMarginOffsetX = contentTextRenderer?.offsetX ?: 0f
        val captionContentTopMarginOffsetY = contentTextRenderer?.offsetY ?: 0f


        //라인별로 한 줄씩 처리함
        rawLines.forEachIndexed<String> { currentLineIndex, eachLineStr ->
            val stretchedString = SpannableString(eachLineStr)
            // scaledSpan covers the whole line regardless of which span was passed in as
            // textEffect for drawing. The line layout measures the spanned text and is given
            // ALIGN_CENTER within renderWidth, so getPrimaryHorizontal in buildGlyphInfo reads
            // positions from a centered line.
            stretchedString.setSpan(
                captionStyle.scaledSpan,
                0,
                eachLineStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            //각 라인별로 Layout생성
            val eachRawLineLayout = createLayout(
                true,
                stretchedString,
                pixelFontSize,
                renderWidth,
                0,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )

            // 현재 라인에 대한 BreakIterator를 초기화
            val breakIterator = BreakIterator.getCharacterInstance()
            // Offsets from this iterator are relative to eachLineStr, so start, and the order
            // stored in each CharInfo, restart at 0 on every line.
            breakIterator.setText(eachLineStr) // 현재 라인의 텍스트로 설정

            // 현재 라인의 문자 시작 위치
            var each_character_left_position = 0

            while (breakIterator.next() != BreakIterator.DONE) {
                val char_frame_right_position = breakIterator.current()
                //각 라인별 문자의 길이
                val charLineLength = char_frame_right_position - each_character_left_position // 현재 라인 내에서의 길이

                // The offsets passed on already include the renderer's content offsets. The
                // special-glyph flag is computed on the same cluster the offsets select.
                val folderInfo = buildGlyphInfo(
                    eachLineStr, rawLines, each_character_left_position, charLineLength, currentLineIndex, GlyphRules.getInstance().isSpecialGlyph(
                        eachLineStr.subSequence(
                            each_character_left_position,
                            each_character_left_position + charLineLength
                        )), pixelFontSize, eachRawLineLayout, renderWidth, renderHeight, xOffset + captionContentLeftMarginOffsetX,
                    yOffset + captionContentTopMarginOffsetY, textEffect, captionStyle, contentTextRenderer)

                if (folderInfo != null) {
                    charInfoList.add(folderInfo)
                }

                each_character_left_position = char_frame_right_position // 다음 시작 위치로 업데이트
            }
        }

        return charInfoList
    }

    /**
     * 단일 문자의 정보를 생성
     */
    fun buildCharInfo(
        targetString: String,
        lines: List<String>,
        start: Int,
        charLength: Int,
        isGlyph: Boolean,
        pixelFontSize: Paint,
        layout: Layout,
        renderWidth: Int,
        renderHeight: Int,
        xOffset: Float,
        yOffset: Float,
        textEffect: PlaceholderSpan?,
        captionStyle: CaptionTextStyle,
        textRenderer: TextRenderer?
    ): CharExtractor.CharInfo? {
        // Only the cluster's first char is tested, so any cluster starting with '\n' produces no
        // CharInfo.
        val charIndex = targetString[start]

        if(charIndex == '\n') {
            return null
        }

        //현재가 target Lines에서 몇번째인지, layout에서 구하면 쉽게 나옴
        val lineIndex = layout.getLineForOffset(start)
        // line stays 0. It is only the horizontal correction used for the character at offset 0 on
        // the non-effect branch.
        val line = 0f

        val rectF = RectF(0f, 0f, 0f, 0f)
        val end = start + charLength

        //이게 해당 캐릭이 bitmap에 그려질 때의 최대 길이(원본반환)
        val height = pixelFontSize.measureText(targetString, start, end)
        val boundsRect = Rect(0, 0, 0, 0)
        pixelFontSize.getTextBounds(targetString, start, end, boundsRect)

        val baseTextWidth =  if(height > boundsRect.width()) height else boundsRect.width().toFloat()

        val lsSize = if (captionStyle.baseTextSticker.letterSpacing > 0f) {
            ((layout.height / layout.lineCount)  * (captionStyle.baseTextSticker.letterSpacing + 1) ) / 2
        } else {
            0f
        }

        // lsSize uses integer division of layout.height by lineCount, times (letterSpacing + 1) /
        // 2. Example: height 120 over 2 lines gives 60, and letterSpacing 0.5 gives 60 * 1.5 / 2 =
        // 45 added to the width. Zero or negative spacing adds nothing.
        val textWidth = baseTextWidth + lsSize

        // lineIndex comes from the full layout's getLineForOffset, and the renderer returns that
        // line's position using the average line height. Only its y is used, and with no renderer
        // y falls back to 0.
        val targetTextRect = textRenderer?.getLinePosition(targetString,
            lines[lineIndex], lines.size, lineIndex,
            (layout.height / layout.lineCount).toFloat()
        )

        val targetLayer = textRenderer?.pickLargestLayer()
        // With text effect the stroke is the largest layer's scaled stroke width, or the sticker's
        // maxOutlineSize when no layer is found. Otherwise it is the style's mOutlineSize.
        val strokeWidthX = if (captionStyle.captionSticker.useTextEffect()) {
            if(targetLayer != null) {
                val maxScaledStrokeWidthX = targetLayer.scaledStrokeWidth(targetLayer.pixelFontSize)

                maxScaledStrokeWidthX
            }
            else {
                captionStyle.captionSticker.maxOutlineSize
            }
        }
        else
        {
            captionStyle.mOutlineSize
        }

        //정식 Offset 가운데 기준
        val halfStroke = strokeWidthX / 2f
        // x is the layout pen position moved left by half the stroke, so the outline's left half
        // stays inside the box.
        val x = (layout.getPrimaryHorizontal(start) - halfStroke)
        val y = targetTextRect?.y ?: 0f

        // The horizontal padding uses the getFontHeightBonus result and the vertical padding uses
        // getFontPadding(font, 1).
        val fontWidthBonus = CaptionTextMeasurer.getFontHeightBonus(captionStyle.font)
        val fontHeightBonus = CaptionTextMeasurer.getFontPadding(captionStyle.font, 1)

        val doubleStroke = strokeWidthX * 2f
        // Example: stroke 4 and mShadowDx 2 give 2 * 2 + 8 + bonus, which is 12 plus the font
        // bonus.
        val paddingLeftRight = captionStyle.mShadowDx * 2f + doubleStroke + fontWidthBonus
        val paddingTopBottom = doubleStroke + captionStyle.mShadowDy * 2f + fontHeightBonus

        // getTextBounds에 의한 음수 left/top 보정
        val leftIndent = (if (boundsRect.left < 0) boundsRect.left * -1f * captionStyle.captionSticker.maxTransitionX else 0f) +
                strokeWidthX + boundsRect.left
        // leftIndent is stroke + bounds.left, plus -bounds.left * maxTransitionX when bounds.left
        // is negative. Example: left -3, maxTransitionX 2 and stroke 4 give 6 + 4 - 3 = 7.
        // topIndent adds half of a negative bounds.top: top -30 gives 15 + stroke.
        val topIndent = (if (boundsRect.top < 0) boundsRect.top * -0.5f else 0f) + strokeWidthX
        val positiveLeft = if (boundsRect.left > 0) boundsRect.left.toFloat() else 0f

        // The box is the wider of advance and ink, plus letter spacing, padding, left indent and
        // any positive bounds.left. Its height is descent minus ascent plus padding and top
        // indent.
        rectF.right = textWidth + paddingLeftRight + leftIndent + positiveLeft
        rectF.bottom = pixelFontSize.descent() - pixelFontSize.ascent() + paddingTopBottom + topIndent

        // <1> 최대한 큰 영역 만큼 bitmap 생성해야돔
        if (rectF.width() > 0 && rectF.height() > 0) {
            // The effect branch grows the box by the pre-scaled maximum transitions and two more
            // strokes, so offset or stroked layers are not clipped.
            if (captionStyle.captionSticker.useTextEffect()) {
                val extraStroke = 2 * strokeWidthX
                rectF.right += captionStyle.captionSticker.maxTransitionX * captionStyle.preScaledValue + extraStroke
                rectF.bottom += captionStyle.captionSticker.maxTransitionY * captionStyle.preScaledValue + extraStroke

                val bitmap = Bitmap.createBitmap(rectF.width().toInt(), rectF.height().toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // The drawing origin sits inside the box. The baseline is top - ascent, which is
                // positive because ascent is negative, plus topIndent; it is truncated before the
                // stroke is added.
                val renderered_box_x = rectF.left + leftIndent - positiveLeft + strokeWidthX
                val renderered_box_y = (rectF.top - pixelFontSize.ascent() + topIndent).toInt() + strokeWidthX

                // Draws only the cluster [start, start + charLength). With a null renderer nothing
                // is drawn, but the empty bitmap is still returned.
                textRenderer?.drawRange(
                    targetString, start, charLength,
                    renderered_box_x,
                    renderered_box_y,
                    canvas, captionStyle.preScaledValue, x)

                // The position moves the box back so the glyph lands on its layout spot. The
                // indents and half stroke are subtracted, along with half the scaled X transition
                // and the full scaled Y transition.
                val resultX = x + xOffset - leftIndent + positiveLeft - halfStroke -
                        captionStyle.captionSticker.maxTransitionX * captionStyle.preScaledValue / 2f
                val resultY = y + yOffset - topIndent - halfStroke -
                        captionStyle.captionSticker.maxTransitionY * captionStyle.preScaledValue

                val viewWidth = rectF.width()
                val viewHeight = rectF.height()

                return CharExtractor.CharInfo(
                    resultX, resultY,
                    viewWidth, viewHeight, viewWidth / viewHeight, renderWidth.toFloat(), renderHeight.toFloat(), bitmap, order = start
                )
            }

            // This non-effect box gets no transition or extra stroke room, only the size computed
            // above.
            val bitmap = Bitmap.createBitmap(rectF.width().toInt(), rectF.height().toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            val renderered_box_x = rectF.left + leftIndent - positiveLeft
            // This baseline also adds mOutlineSize, which the effect branch does not.
            val renderered_box_y = (rectF.top - pixelFontSize.ascent() + captionStyle.mOutlineSize + topIndent).toInt()

            // With a null span the bitmap stays blank but is still returned.
            textEffect?.draw(canvas, targetString, start, end, renderered_box_x,
                0, renderered_box_y, 0, pixelFontSize)

            // Every character except the one at offset 0 moves left by mOutlineSize.
            val resultX = x + xOffset + (if (start != 0) -captionStyle.mOutlineSize else line) -
                    leftIndent + positiveLeft
            val resultY = y + yOffset - topIndent

            val viewWidth = rectF.width()
            val viewHeight = rectF.height()

            // order is the cluster's offset in the whole text, which is unique per CharInfo on
            // this path.
            return CharExtractor.CharInfo(
                resultX, resultY,
                viewWidth, viewHeight, viewWidth / viewHeight, renderWidth.toFloat(), renderHeight.toFloat(), bitmap, order = start
            )
        }
        // Reached only when the box has zero or negative width or height, so no bitmap is
        // allocated.
        return null
    }



    /**
     * The per-line counterpart of buildCharInfo: stroke room comes from mOutlineSize and
     * mShadowRadius instead of the renderer, and y comes from an equal height slot per raw line
     * rather than from the renderer.
     */
    private fun buildGlyphInfo(
        targetString: String,
        lines: List<String>,
        start: Int,
        charLength: Int,
        lineIndex: Int,
        isGlyph: Boolean,
        pixelFontSize: Paint,
        layout: Layout,
        renderWidth: Int,
        renderHeight: Int,
        xOffset: Float,
        yOffset: Float,
        textEffect: PlaceholderSpan?,
        captionStyle: CaptionTextStyle,
        textRenderer: TextRenderer?
    ): CharExtractor.CharInfo? {

        val rectF = RectF(0f, 0f, 0f, 0f)

        val end = start + charLength
        val measuredStringWidth = pixelFontSize.measureText(targetString, start, end)
        val boundsRect = Rect(0, 0, 0, 0)
        pixelFontSize.getTextBounds(targetString, start, end, boundsRect)

        val fontWidthBonus = CaptionTextMeasurer.getFontHeightBonus(captionStyle.font)
        val fontHeightBonus = CaptionTextMeasurer.getFontPadding(captionStyle.font, 1)

        // Takes the wider of advance and ink bounds, as in buildCharInfo.
        val measureWidthUsable = if(measuredStringWidth > boundsRect.width()) measuredStringWidth else boundsRect.width().toFloat()

        // Same formula as buildCharInfo, but layout is the single-line layout here, so the unit is
        // that line's own height.
        val lsSize = when {
            captionStyle.baseTextSticker.letterSpacing > 0f -> {
                val unit = layout.height / layout.lineCount
                val lsUnit = (captionStyle.baseTextSticker.letterSpacing + 1f)
                val lsRatio = lsUnit / 2f

                unit * lsRatio
            }
            else -> 0f
        }

        val textWidthAmountRelated = measureWidthUsable + lsSize

        // Both paddings count the outline twice, the shadow offset twice, the shadow radius once
        // and a font bonus. Example: outline 3, dx 2, radius 4 and bonus 0 give 14.
        val paddingLeftRight = captionStyle.mOutlineSize + captionStyle.mShadowDx * 2f + fontWidthBonus +
                captionStyle.mShadowRadius + captionStyle.mOutlineSize
        val paddingTopBottom = captionStyle.mOutlineSize + captionStyle.mShadowDy * 2f + fontHeightBonus +
                captionStyle.mShadowRadius + captionStyle.mOutlineSize

        val boundsLeftNegativeConstraint = when {
            boundsRect.left < 0 -> (boundsRect.left * - 1f)
            else -> 0f
        }

        // Unlike buildCharInfo, a negative bounds.left is added back unscaled.
        val leftIndent = boundsLeftNegativeConstraint + captionStyle.mShadowRadius + captionStyle.mOutlineSize
        val topIndent = fontHeightBonus + captionStyle.mShadowRadius + captionStyle.mOutlineSize

        val boundsLeftPositiveConstraint = when {
            boundsRect.left > 0 -> boundsRect.left.toFloat()
            else -> 0f
        }

        rectF.right = textWidthAmountRelated + paddingLeftRight + leftIndent + boundsLeftPositiveConstraint

        val height_amount_based_with_descent = (pixelFontSize.descent() - pixelFontSize.ascent())
        rectF.bottom = height_amount_based_with_descent + paddingTopBottom + topIndent

        // Transitions are added unscaled here, while buildCharInfo multiplies them by
        // preScaledValue.
        if (captionStyle.captionSticker.useTextEffect()) {
            rectF.right += captionStyle.captionSticker.maxTransitionX
            rectF.bottom += captionStyle.captionSticker.maxTransitionY
        }

        // 라인 높이 기준으로 현재 라인의 top 위치 계산
        val lineFontPadding = CaptionTextMeasurer.getFontPadding(captionStyle.font, 1)
        val renderHeightAmount = renderHeight.toFloat()
        val lineHeight = (renderHeightAmount - lineFontPadding) / lines.size
        Math.abs(pixelFontSize.ascent())
        pixelFontSize.descent()
        val lineTop = lineIndex * lineHeight + lineFontPadding / 2f +
                (lineHeight - layout.height) * 0.5f - captionStyle.mOutlineSize

        // Read from the centered single-line layout, so x already includes the centering gap
        // within renderWidth.
        val primaryHorizontal = layout.getPrimaryHorizontal(start)
        val renderered_box_x = rectF.left + leftIndent - boundsLeftPositiveConstraint
        val renderered_box_y = (rectF.top - pixelFontSize.ascent() + captionStyle.mOutlineSize + topIndent).toInt()

        // Every character except the one at offset 0 of its line moves left by mOutlineSize, and
        // the indents are removed so the glyph keeps its layout position.
        val resultX = primaryHorizontal + xOffset + (if (start != 0) -captionStyle.mOutlineSize else 0f) -
                leftIndent + boundsLeftPositiveConstraint
        val resultY = lineTop + yOffset - topIndent

        // <1> 최대한 큰 영역 만큼 bitmap 생성해야돔
        if (rectF.width() > 0 && rectF.height() > 0) {
            val bitmap = Bitmap.createBitmap(rectF.width().toInt(), rectF.height().toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // With text effect the renderer draws at scale 1 and receives the layout x. Otherwise
            // the span passed in draws the cluster.
            if (captionStyle.captionSticker.useTextEffect()) {
                textRenderer?.drawRange(
                    targetString, start, charLength,
                    renderered_box_x,
                    renderered_box_y.toFloat(),
                    canvas, 1f, primaryHorizontal)
            }
            else {
                // For SpanPaints, the same draw call is issued once for each of shadowPaint,
                // outlinePaint and fillPaint that is non-null, in that order.
                val multiLayerTextSpan = textEffect as? SpanPaints

                if(multiLayerTextSpan != null) {
                    // 아래 레이어
                    if (multiLayerTextSpan.shadowPaint() != null)
                        multiLayerTextSpan.draw(
                            canvas, targetString, start, end,
                            renderered_box_x,
                            0,
                            renderered_box_y, 0, pixelFontSize
                        )

                    // 중간 레이어
                    if (multiLayerTextSpan.outlinePaint() != null)
                        multiLayerTextSpan.draw(canvas, targetString, start, end, renderered_box_x,
                            0,
                            renderered_box_y, 0, pixelFontSize)

                    // 위 레이어
                    if (multiLayerTextSpan.fillPaint() != null)
                        multiLayerTextSpan.draw(canvas, targetString, start, end, renderered_box_x,
                            0,
                            renderered_box_y, 0, pixelFontSize)
                }
                else {
                    //이때는 원본 UI 그대로 주면 된다.
                    textEffect?.draw(canvas, targetString, start, end, renderered_box_x,
                        0,
                        renderered_box_y, 0, pixelFontSize)
                }
            }

            val viewWidth = rectF.width()
            val viewHeight = rectF.height()

            // order is the offset within the line, so characters on different lines can share an
            // order value.
            return CharExtractor.CharInfo(
                resultX, resultY,
                viewWidth, viewHeight, viewWidth / viewHeight, renderWidth.toFloat(), renderHeightAmount, bitmap, order = start
            )
        }
        // Reached only when the box has zero or negative width or height, so no bitmap is
        // allocated.
        return null
    }
}
