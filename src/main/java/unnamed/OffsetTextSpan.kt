/*
 * Draws its text with the host paint inside a span widened by offset, keeping the text centred in
 * the extra room.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

class OffsetTextSpan : PlaceholderSpan() {
    private var offset = 0f

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Shifting by half the offset centres the text: 40 px of text with offset 10 gives size 50
        // and draws 5 px right of x.
        canvas.translate(offset / 2, 0f)
        text?.let { canvas.drawText(it.subSequence(start, end).toString(), x, y.toFloat(), paint) }
        // Undoes the shift so later spans draw at their own x.
        canvas.translate(-offset / 2, 0f)
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetrics: Paint.FontMetricsInt?): Int {
        // toInt truncates, so a fractional width rounds down.
        return (paint.measureText(text, start, end) + offset).toInt()
    }

    override fun createTypeface(text: String): Typeface? {
        return null
    }

    fun setTextStyle(textSize: Float, typeface: Typeface) {
        textPaint.textSize = textSize
        textPaint.typeface = typeface
    }

    fun setOffset(offset: Float = 0f, sx: Float = 0f, sy: Float = 0f, dx: Float = 0f, dy: Float = 0f, rx: Float = 0f, ry: Float = 0f) {
        this.offset = offset
    }
}
