package unnamed

import android.graphics.Color

/**
 * Color strings the app's models default to, and the parsing of color strings ("#rrggbb" or
 * "#aarrggbb").
 */
object ColorConstants {
    const val WHITE = "#ffffff"
    const val BLACK_ONE_HEX = "#000000"
    const val TRANSPARENT = "#00000000"
    const val DEFAULT_COLOR = WHITE
    const val DEFAULT_BG_COLOR = TRANSPARENT
    const val TOOL_FONT_COLOR = WHITE
    const val TOOL_STROKE_COLOR = BLACK_ONE_HEX

    @JvmField
    val defaultColor: String = DEFAULT_COLOR

    /** Throws IllegalArgumentException on text that is no color. */
    @JvmStatic
    fun parseColor(color: String): Int = Color.parseColor(color)

    @JvmStatic
    fun parseColorOrDefault(color: String?, defaultColor: Int): Int = try {
        if (color.isNullOrEmpty()) defaultColor else Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        defaultColor
    }
}
