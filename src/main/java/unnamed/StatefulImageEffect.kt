package unnamed

import android.graphics.Paint

/**
 * A text effect span that draws per glyph and needs to know where the glyph stands in the text
 * layout: prepare is called with the glyph's range and layout position before the span draws it
 * into the glyph bitmap, finish once that drawing is done.
 */
interface StatefulImageEffect {
    fun prepare(text: String, charStart: Int, charEnd: Int, drawX: Float, drawY: Float, paint: Paint)

    fun finish()
}
