/*
 * Lays out vertical text line by line, then draws it or extracts per-character data from that
 * layout. layout must run first: it splits the text at line-break opportunities, measures each
 * segment with VerticalTextLayout, and closes a line at each newline, storing the line's start
 * index and cumulative extent. draw and extractCharInfos then walk the stored lines in order. Each
 * line's character range ends at the next line's start, and its step is the difference between
 * consecutive top values. measureTextBounds and reverseLines work on their arguments alone and
 * never read the stored lines.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import com.quavetia.stuckyi.ui.decoration.character.CharExtractor
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import java.text.BreakIterator
import kotlin.math.max

class TextLineLayout {
    /**
     * Filled by layout and read by draw and extractCharInfos; holds one entry per
     * newline-separated line, or a single entry for empty text.
     */
    private val lines = arrayListOf<LineInfo>()

    fun layout(
        text: String,
        textPaint: TextPaint,
        letterSpace: Float,
        lineSpace: Float,
        outlineSize: Float,
        fontName: String,
        useUnderline: Boolean,
        scaledValue: Float,
        strikeThrough: Boolean
    ) {
        // Clearing first keeps a repeated layout call from appending to the previous result.
        lines.clear()

        if (text.isEmpty()) {
            // For empty text, one line starts at 0 with a top one integer font height tall, so
            // draw still advances by one line.
            val rect = textPaint.fontMetricsInt.bottom - textPaint.fontMetricsInt.top
            lines.add(LineInfo(0, rect, 0f, 0f, 0f, 0f, 0f))
            return
        }
        // The line instance always breaks right after a '\n', so a newline can only end a segment;
        // segments are summed until a newline closes the line.
        val breakIterator = BreakIterator.getLineInstance()
        breakIterator.setText(text)
        val layout = VerticalTextLayout()
        var start = breakIterator.first()
        var end = breakIterator.next()
        var lineStart = start

        // The match is case-sensitive; on a match, every line's fontOffset is the width of "JJ" in
        // this paint, which the centred branch of draw and extractCharInfos subtracts from x.
        val underlineFont = CaptionTextMeasurer.italicFontNames.find {
            fontName.contains(it, false)
        }
        val fontOffset = if (underlineFont != null) {
            textPaint.measureText("JJ")
        } else {
            0f
        }

        // Per open line, lineHeight tracks the tallest segment and totalWidth the summed segment
        // widths; totalHeight accumulates closed lines.
        var lineHeight = 0
        var totalHeight = 0
        var totalWidth = 0f
        while (end != BreakIterator.DONE) {
            var isWrap = false
            // The newline is left out of the measured range; for a segment that is only "\n", end
            // - 1 - start is 0, so letter spacing is skipped.
            if (text[end - 1] == '\n') { // 直前の改行に挟まれた文字列
                layout.layoutTextWithFlags(
                    paint = textPaint,
                    text = text,
                    start = start,
                    end = end - 1,
                    paddingBottom = lineSpace,
                    letterSpacing = letterSpace,
                    originalSkipLetterSpacing = end - 1 - start < 1, // lineEnd-lineStartは改行文字を含むので1以下(空文字または改行文字のみ)の場合
                    startOffset = outlineSize,
                    drawUnderLine = useUnderline,
                    underlineWidth = scaledValue,
                    drawStrikethrough = strikeThrough
                )

                isWrap = true // 波括弧内を通ったら改行が必要
            } else
                layout.layoutTextWithFlags(
                    paint = textPaint,
                    text = text,
                    start = start,
                    end = end,
                    paddingBottom = lineSpace,
                    letterSpacing = letterSpace,
                    originalSkipLetterSpacing = start == 0,
                    startOffset = outlineSize,
                    drawUnderLine = useUnderline,
                    underlineWidth = scaledValue,
                    drawStrikethrough = strikeThrough
                )
            val rect = layout.measure()
            // 縦横逆なのでwidthを計算
            totalWidth += rect.width()
            // Widths of segments on one line add up, while the line's height is that of its
            // tallest segment.
            lineHeight = max(lineHeight, rect.height().toInt())

            // start advances before lineStart is updated below, so a new line begins just after
            // the '\n'.
            start = end
            end = breakIterator.next()
            if (isWrap) {
                // A blank line measures under 2 px, so it gets the full float font height and
                // still takes space.
                if (lineHeight < 2) {
                    lineHeight =
                        (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top).toInt()
                }

                // Example "ab\ncd": segment [0,3) ends in '\n', so [0,2) is measured, say 40 tall,
                // and the line start 0, top 40 is stored; [3,5) is then measured and the final
                // step stores start 3, top 40 plus its height.
                totalHeight += lineHeight
                lines.add(
                    LineInfo(
                        start = lineStart,
                        top = totalHeight,
                        measuredWidth = totalWidth,
                        lineSpacing = lineSpace,
                        letterSpacing = letterSpace,
                        outlineSize = outlineSize,
                        fontOffset = fontOffset
                    )
                )
                totalWidth = 0f
                lineHeight = 0
                // The next line begins at the segment after the newline.
                lineStart = start
            }
        }

        // 最後に文字列が残っていたら
        if (totalWidth > 0 || text.isNotEmpty() && text.last() == '\n') {
            // 十分な高さを確保
            lineHeight = if (lineHeight < 2) {
                (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top).toInt()
            } else {
                lineHeight
            }

            // Trailing text, or text ending in '\n', gets a final line; for "ab\n" this is a blank
            // line of font height starting at 3.
            lines.add(
                LineInfo(
                    start = lineStart,
                    top = totalHeight + lineHeight,
                    measuredWidth = totalWidth,
                    lineSpacing = lineSpace,
                    letterSpacing = letterSpace,
                    outlineSize = outlineSize,
                    fontOffset = fontOffset
                )
            )
        }
    }

    /**
     * Lays each stored line out again over [start, next start), including its trailing '\n', and
     * passes it to drawVertical with the axes swapped. The running totalHeight, starting at
     * descent plus offsetY, is passed as x, and the aligned position is passed as vOffset.
     */
    @Suppress("MagicNumber", "LongParameterList")
    fun draw(
        canvas: Canvas,
        width: Int,
        textPaint: TextPaint,
        alignment: Int,
        text: String,
        fontName: String,
        textStyle: CustomTextStyle,
        offsetY: Float,
        offsetX: Float,
        applyRotationModifier: (Float, TextPaint, Float, Float, Float, Float) -> TextPaint
    ) {
        val descent = textPaint.fontMetrics.descent.toInt()
        var totalHeight = descent.toFloat() + offsetY

        val layout = VerticalTextLayout()
        for (i in lines.indices) {
            val lineInfo = lines[i]
            // lineGap and the outline size are added once, before the first line only.
            if (i == 0) totalHeight += lineGap + lineInfo.outlineSize

            val lineStart = lineInfo.start
            val lineEnd = if (i < lines.size - 1) lines[i + 1].start else text.length

            // For 21 the line ends at width, moved further only by a negative offsetX; for 19 it
            // starts at offsetX; any other value centres it, shifted by fontOffset and half of
            // offsetX.
            var x: Float = when (alignment) {
                21 -> {
                    val textWidth = lineInfo.measuredWidth
                    width - textWidth + offsetX.coerceAtMost(0f)
                }
                19 -> offsetX
                else -> {
                    width / 2f - lineInfo.measuredWidth / 2f - lineInfo.fontOffset + offsetX / 2
                }
            }

            // A line wider than the available width would give a negative position, so it is
            // pinned to 0.
            if (x < 0) {
                x = 0f
            }
            layout.layoutText(
                paint = textPaint,
                text = text,
                start = lineStart,
                end = lineEnd,
                paddingBottom = lineInfo.lineSpacing,
                letterSpacing = lineInfo.letterSpacing,
                startOffset = lineInfo.outlineSize,
                drawUnderLine = textStyle.useUnderline ?: false,
                underlineWidth = textStyle.preScaledValue *
                    SpanPaints.defaultThickness(),
                drawStrikethrough = textStyle.useStrikeThrough ?: false
            )

            // The step is the line's own height from consecutive tops; tops 40 and 90 give steps
            // 40 and then 50.
            val offsetHeightPerLine = (
                if (i > 0) {
                    lines[i].top - lines[i - 1].top
                } else {
                    lines[i].top
                }
                ).toFloat()
            layout.drawVertical(
                canvas = canvas,
                x = totalHeight,
                y = descent - offsetHeightPerLine,
                vOffset = x + 0f,
                shapeOffset = descent,
                paint = textPaint,
                text = text,
                applyRotationModifier = applyRotationModifier
            )
            // The next line is drawn one step further along.
            totalHeight += offsetHeightPerLine
        }
    }

    /**
     * Follows draw but collects CharInfo values instead of drawing. It starts from half of
     * textStyle's shadow offsets, ignores any horizontal offset in alignment (19 gives 0), and
     * measures against componentWidth.
     */
    @Suppress("LongParameterList")
    fun extractCharInfos(
        leftMargin: Float,
        componentWidth: Float,
        textPaint: TextPaint,
        alignment: Int,
        text: String,
        fontName: String,
        textSpan: PlaceholderSpan,
        initialOffsetHeight: Float,
        initialOffsetWidth: Float,
        textStyle: CustomTextStyle
    ): List<CharExtractor.CharInfo> {
        val charInfosPerLine = mutableListOf<Pair<Int, List<CharExtractor.CharInfo>>>()

        val descent = textPaint.fontMetrics.descent.toInt()
        val descentF = descent.toFloat()

        val pair = textStyle.calculateViewShadowOffset()
        val shadowOffsetX = pair.first
        val shadowOffsetY = pair.second

        var totalHeight = shadowOffsetX / 2 + 0f
        var totalWidth = 0f + shadowOffsetY / 2
        val layout = VerticalTextLayout()
        for (i in lines.indices) {
            val lineInfo = lines[i]
            // Unlike draw, the first line adds only half the outline size to the running height,
            // plus the outline truncated to an int on the other axis.
            if (i == 0) {
                totalHeight += lineGap + lineInfo.outlineSize / 2
                totalWidth += lineInfo.outlineSize.toInt()
            }

            val lineStart = lineInfo.start
            val lineEnd = if (i < lines.size - 1) lines[i + 1].start else text.length

            var x: Float = when (alignment) {
                21 -> {
                    val textWidth = lineInfo.measuredWidth
                    componentWidth - textWidth
                }
                19 -> 0f
                else -> {
                    componentWidth / 2f - lineInfo.measuredWidth / 2f - lineInfo.fontOffset
                }
            }

            if (x < 0) {
                x = 0f
            }
            layout.layoutText(
                paint = textPaint,
                text = text,
                start = lineStart,
                end = lineEnd,
                paddingBottom = lineInfo.lineSpacing,
                letterSpacing = lineInfo.letterSpacing,
                startOffset = lineInfo.outlineSize,
                drawUnderLine = textStyle.useUnderline ?: false,
                underlineWidth = textStyle.preScaledValue *
                    SpanPaints.defaultThickness(),
                drawStrikethrough = textStyle.useStrikeThrough ?: false
            )

            // Same per-line step as in draw: the difference of consecutive tops.
            val offsetHeightPerLine = if (i > 0) {
                lines[i].top - lines[i - 1].top
            } else {
                lines[i].top
            }

            charInfosPerLine.add(
                Pair(
                    i,
                    layout.extractChars(
                        x = totalHeight,
                        y = descentF - offsetHeightPerLine,
                        vOffset = totalWidth + x,
                        shapeOffset = descent,
                        paint = textPaint,
                        text = text,
                        lineHeight = leftMargin,
                        shapeWidth = componentWidth,
                        textSpan = textSpan,
                        translateX = initialOffsetHeight,
                        translateY = initialOffsetWidth,
                        textStyle = textStyle
                    )
                )
            )

            totalHeight += offsetHeightPerLine
        }

        return mutableListOf<CharExtractor.CharInfo>().apply {
            charInfosPerLine.reversed().forEach { addAll(it.second) }
        }
    }

    companion object {
        /**
         * Added once before the first line in draw and extractCharInfos.
         */
        private val lineGap = 8f

        /**
         * Measures source[start, end) split at each '\n' without touching lines: non-empty pieces
         * are laid out, keeping the widest width and summing heights, while empty pieces add a
         * font height plus lineSpacing.
         */
        @Suppress("LongParameterList")
        fun measureTextBounds(
            source: String,
            start: Int,
            end: Int,
            paint: TextPaint,
            lineSpacing: Float,
            letterSpacing: Float,
            outlineSize: Float,
            fontName: String,
            useUnderline: Boolean,
            scaledValue: Float,
            strikeThrough: Boolean
        ): Rect {
            val layout = VerticalTextLayout()
            var measuredWidth = 0f
            var measuredHeight = 0f
            var i = start
            while (i <= end) {
                // The search stops at end; without a newline, the piece runs to end.
                val index = TextUtils.indexOf(source, '\n', i, end)
                val lineEnd = if (index < 0) end else index
                // A piece is empty where two newlines touch, or when a '\n' ends the range,
                // because i then reaches end and the search finds nothing.
                if (i == lineEnd) {
                    measuredHeight += paint.fontMetrics.bottom - paint.fontMetrics.top + lineSpacing
                } else {
                    val previousWidth = measuredWidth
                    layout.layoutText(
                        paint = paint,
                        text = source,
                        start = i,
                        end = lineEnd,
                        paddingBottom = lineSpacing,
                        letterSpacing = letterSpacing,
                        startOffset = outlineSize,
                        drawUnderLine = useUnderline,
                        underlineWidth = scaledValue,
                        drawStrikethrough = strikeThrough
                    )
                    val rect = layout.measure()
                    measuredWidth = rect.width().toFloat()
                    measuredHeight += rect.height().toFloat()
                    // Restores the earlier width unless the new piece is wider, so measuredWidth
                    // holds the maximum.
                    if (!(measuredWidth > previousWidth)) {
                        measuredWidth = previousWidth
                    }
                }
                // Example "a\n\nb" over 0..4: pieces [0,1), the empty one at 2 and [3,4) are
                // handled, then i becomes 5 and the loop stops.
                i = lineEnd + 1
            }
            // With nothing measured, one font line is assumed so the result is never zero-height.
            if (measuredHeight == 0f) {
                measuredHeight = paint.fontMetrics.bottom - paint.fontMetrics.top + lineSpacing
            }
            // The axes are swapped: right is the summed height less one trailing lineSpacing and
            // bottom is the widest piece, so width() gives the stacked extent.
            return Rect(0, 0, (measuredHeight - lineSpacing).toInt(), measuredWidth.toInt())
        }

        // 行の順序を逆にした文字列を返す
        fun reverseLines(text: String): String {
            return with(StringBuilder()) {
                // Scans backwards; at each '\n' it appends the text after it up to end, then the
                // newline. "ab\ncd" becomes "cd\nab", "ab\n" becomes "\nab", and "" stays "".
                var index = text.length - 1
                var end = text.length
                while (index >= 0) {
                    when {
                        text[index] == '\n' -> {
                            append(text.substring(index + 1, end))
                            append(text.substring(index, index + 1))

                            end = index
                            index--
                        }
                        // The head of the string is appended only when it does not start with
                        // '\n'; a leading newline is taken by the first branch, which leaves end
                        // at 0.
                        index == 0 -> {
                            append(text.substring(index, end))
                            index--
                        }
                        else -> index--
                    }
                }

                toString()
            }
        }
    }

    /**
     * start is the line's first character index and top its cumulative extent through that line;
     * the other fields copy layout's arguments for draw and extractCharInfos.
     */
    @Suppress("LongParameterList")
    data class LineInfo(
        val start: Int,
        val top: Int,
        val measuredWidth: Float,
        val lineSpacing: Float,
        val letterSpacing: Float,
        val outlineSize: Float,
        val fontOffset: Float
    )
}
