/*
 * Contract for applying text content, font, gravity, style, placeholder data, bounds and full
 * layout parameters to text. updateTextLayout takes padding in left, top, right, bottom order,
 * along with line spacing, density, direction, line limit and alignment.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.graphics.Typeface
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle
import unnamed.PlaceholderSpan

interface TextStyleApplier {
    fun setTextFont(text: String, textSize: Float, typeface: Typeface)
    fun setTextGravity(gravity: Int)
    fun setTextStyle(style: DecorationTextStyle)
    fun setTextData(data: PlaceholderSpan)
    fun setTextBounds(x: Int, y: Int, width: Int, height: Int)
    fun updateTextLayout(
        textWidth: Int,
        textHeight: Int,
        lineSpacingMultiplier: Float,
        textDensity: Float,
        textDirection: Int,
        leftPadding: Int,
        topPadding: Int,
        rightPadding: Int,
        bottomPadding: Int,
        maxLines: Int,
        textAlignment: Int
    )
}
