package unnamed

import android.graphics.Color

/**
 * Colour strings shared by the text engine, stickers and store items (as "#rrggbb" or
 * "#aarrggbb"), and parsing of such strings into colour ints.
 */
object ColorConstants {
    const val WHITE = "#ffffff"
    const val BLACK_ONE_HEX = "#000000"
    const val TRANSPARENT = "#00000000"

    /** A text layer's font and stroke colour until one is chosen. */
    const val DEFAULT_COLOR = WHITE

    /** Font and stroke of the text layer the tools draw. */
    const val TOOL_FONT_COLOR = WHITE
    const val TOOL_STROKE_COLOR = BLACK_ONE_HEX

    const val DEFAULT_BG_COLOR = TRANSPARENT

    /** A sticker thumbnail's background when its item has none. */
    @JvmField
    val defaultColor: String = TRANSPARENT

    @JvmStatic
    fun parseColor(color: String): Int = Color.parseColor(color)

    /** The colour of text, or defaultColor when text is null or not a colour. */
    @JvmStatic
    fun parseColorOrDefault(color: String?, defaultColor: Int): Int =
        try {
            if (color == null) defaultColor else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }
}
