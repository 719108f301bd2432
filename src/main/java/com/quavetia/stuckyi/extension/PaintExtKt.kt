package com.quavetia.stuckyi.extension

import android.graphics.Paint
import android.graphics.Rect

fun Paint.measureTextWidth(str: String): Float = this.measureTextWidthRange(str, 0, str.length)

/**
 * Returns the larger of the measured advance width and the bounding-box width of the text range.
 */
fun Paint.measureTextWidthRange(str: String, start: Int, end: Int): Float {
    // An empty string returns 0 without measuring.
    if (str.isEmpty()) return 0F
    val textWidth = this.measureText(str, start, end)
    val rect = Rect()
    this.getTextBounds(str, start, end, rect)
    // The bounding box can be wider than the advance when glyphs overhang, for example in italic
    // text.
    return maxOf(textWidth, rect.width().toFloat())
}
