/*
 * Computes a text size that fits text inside a box by shrinking a shared TextPaint. First the text
 * is split into units: characters, one joined line, or separate lines. Next the paint is reset to
 * the starting size, and the widest unit is found. The size then drops by 10% until that unit fits
 * the width, and a height pass follows. Every method mutates the same paint, so it ends up holding
 * the last computed size and the settings used to get it.
 */
package unnamed

import io.reactivex.Single
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.extension.measureTextWidth
import com.quavetia.stuckyi.ui.decoration.data.SnowTextStyle
import java.text.BreakIterator
import kotlin.math.max

/**
 * Shrinks the text size of text layers until the text fits the available width and height.
 */
class TextFitter constructor(private val paint: TextPaint) {


    /**
     * The text is wrapped at maxWidth with a spacing multiplier of 1 and lineSpacing added per
     * line. The result is the laid-out height in pixels.
     */
    private fun measureHeight(text: String, paint: TextPaint, maxWidth: Int, lineSpacing: Float): Int {
        val align = Layout.Alignment.ALIGN_NORMAL
        val layout = StaticLayout(text, paint, maxWidth, align, 1f, lineSpacing, false)
        return layout.height
    }

    /**
     * Here ratio is the share of maxWidth and maxHeight that the text may fill. The returned size
     * is also left set on paint.
     */
    fun fitTextSize(originString: String, textSize: Float, typeface: Typeface?,ratio: Float, maxWidth: Float, maxHeight: Float, isSegmented: Boolean, letterSpacing: Float, lineSpacing: Float, showMultiLine: Boolean):Float {
        // 0. text split
        val textList = if (isSegmented) {
            if (showMultiLine) {
                // BreakIterator yields user-perceived characters, so each kept entry is one cell
                // of a column. For example, "ab\nc" becomes ["a","b","c"].
                BreakIterator.getCharacterInstance().run {
                    setText(originString)

                    val textList: MutableList<String> = mutableListOf()
                    var loopCount = 0
                    var startIndex = 0
                    // At most 100 boundaries are read, so any characters past the first 100 are
                    // left out of the fit.
                    while (100 > loopCount && next() != -1) {
                        val endIndex = current()
                        val item = originString.substring(startIndex, endIndex)
                        if (item != "\n") {
                            textList.add(item)
                        }
                        loopCount++
                        startIndex = endIndex
                    }

                    textList.toTypedArray()
                }
            } else {
                // Segmented single-line text joins its lines into one unit, so "ab\ncd" becomes
                // "abcd".
                arrayOf(StringBuilder().apply {
                    originString.split("\n").forEach { item ->
                        append(item)
                    }
                }.toString())
            }
        } else {
            // Trailing empty lines are dropped, so "a\nb\n\n" gives ["a","b"].
            originString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        // 1. find the longest text
        var widthMax = 0f
        var fitText = ""

        // This measures with the settings that the width fit below starts from.
        paint.reset()
        paint.textSize = textSize
        paint.typeface = typeface
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.letterSpacing = letterSpacing
        textList.forEach { text ->
            val width = paint.measureText(text)
            // The comparison is strict, so the first of equally wide units is kept.
            if (width > widthMax) {
                widthMax = width
                fitText = text
            }
        }

        // 2. width fit

        val intWidth = maxWidth.toInt()
        // Each pass cuts the size by 10% until the widest unit fills at most ratio of the width.
        // For example, width 500, intWidth 400 and ratio 1 give 1.25, then about 1.125 and 1.01,
        // and stop near 364.
        while (paint.measureTextWidth(fitText) / intWidth > ratio) {
            paint.textSize = paint.textSize * 0.9f
        }

        // 3. height fit
        if (showMultiLine) {
            // The line height runs from ascent to descent, so leading is not counted.
            val textLineHeight: Float = paint.fontMetrics.let { it.descent - it.ascent }
            val totalHeight = textLineHeight * textList.size + lineSpacing * (textList.size - 1)
            val heightRatio = totalHeight / maxHeight
            if (heightRatio > ratio) {
                val textHeight = paint.fontMetrics.let { it.descent - it.ascent }
                // This solves n lines plus n−1 gaps equal to maxHeight·ratio for one line's
                // height. With maxHeight 300, ratio 1, spacing 10 and 3 lines, the result is
                // (300−20)/3≈93.3. At a current line height of 120, the size is scaled by about
                // 0.78 in a single step. Clamping at 0 keeps the size from going negative when the
                // gaps alone exceed the box.
                val maxTextHeight = (maxHeight * ratio - lineSpacing * (textList.size - 1)) / textList.size
                val fitRatio: Float = (maxTextHeight / textHeight).coerceAtLeast(0f)
                paint.textSize = (paint.textSize * fitRatio)
            }
        } else {
            // The single-line path wraps the text at the fitted width and shrinks by 10% until the
            // wrapped height fits.
            while (measureHeight(if (isSegmented) textList[0] else originString, paint, intWidth, lineSpacing) / maxHeight > ratio) {
                paint.textSize = paint.textSize * 0.9f
            }
        }
        return paint.textSize
    }

    /**
     * The box and typeface come from the sticker's text layers, so the last text layer wins. With
     * no text layer, the box stays 0. The start size is fontSize converted from dp.
     */
    fun fitStyleTextSize(originString: String, textStyle: SnowTextStyle): Float {
        var textTypeface: Typeface? = null
        var resultMaxWidth = 0f
        var resultMaxHeight = 0f
        var resultFontSize  = 0f

        textStyle.textSticker.layers.forEach { layer ->
            if (layer.isText()) {
                resultMaxWidth = max(0f, textStyle.measuredWidth * layer.textRectScale.x)
                resultMaxHeight = max(0f, textStyle.measuredHeight * layer.textRectScale.y)
                textTypeface = B612FontManager.loadLayerTypeface(layer)
            }
            resultFontSize = DensityUtils.dpToPx(textStyle.textSticker.fontSize)
        }

        // Vertical text is fitted one character per row, and other text one line per row.
        val textList = if (textStyle.textSticker.textDirection.isVertical) {
            BreakIterator.getCharacterInstance().run {
                setText(originString)

                val textList: MutableList<String> = mutableListOf()
                var loopCount = 0
                var startIndex = 0
                while (100 > loopCount && next() != -1) {
                    val endIndex = current()
                    val item = originString.substring(startIndex, endIndex)
                    if (item != "\n") {
                        textList.add(item)
                    }
                    loopCount++
                    startIndex = endIndex
                }

                textList.toTypedArray()
            }
        } else {
            originString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        // 1. find the longest text
        var widthMax = 0f
        var fitText = ""

        paint.reset()
        paint.typeface = textTypeface
        paint.textSize = resultFontSize
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.letterSpacing = textStyle.baseTextSticker.letterSpacing
        textList.forEach { text ->
            val width = paint.measureText(text)
            if (width > widthMax) {
                widthMax = width
                fitText = text
            }
        }

        // 2. width fit

        val intWidth = resultMaxWidth.toInt()
        // A positive textMinScaleForNewLine becomes the ratio with a floor of 0.1, so 0.05 becomes
        // 0.1 and 0.8 stays 0.8. A zero or negative value means the full box, 1.
        val ratio = if (textStyle.textSticker.textMinScaleForNewLine > 0f) {
            textStyle.textSticker.textMinScaleForNewLine.coerceAtLeast(0.1f)
        } else {
            1f
        }
        while (paint.measureTextWidth(fitText) / intWidth > ratio) {
            paint.textSize = paint.textSize * 0.9f
        }

        // 3. height fit
        val textLineHeight: Float = paint.fontMetrics.let { it.descent - it.ascent }
        // This is the same height model as fitTextSize, using the sticker's lineSpacingPx.
        val totalHeight = textLineHeight * textList.size + textStyle.textSticker.lineSpacingPx * (textList.size - 1)
        val heightRatio = totalHeight / resultMaxHeight
        if (heightRatio > ratio) {
            val textHeight = paint.fontMetrics.let { it.descent - it.ascent }
            val maxTextHeight = (resultMaxHeight * ratio - textStyle.textSticker.lineSpacingPx * (textList.size - 1)) / textList.size
            val fitRatio: Float = (maxTextHeight / textHeight).coerceAtLeast(0f)
            paint.textSize = (paint.textSize * fitRatio)
        }
        return paint.textSize
    }

    /**
     * Only size and typeface are set, with no reset. Style and letter spacing left from the last
     * fit stay on the paint.
     */
    fun applyTextStyle(textSize: Float, typeface: Typeface?) {
        paint.textSize = textSize
        paint.typeface = typeface
    }
}
