package unnamed

import android.graphics.Color
import java.util.Locale

/**
 * Writes a color as uppercase hex without a leading '#': RRGGBB when it is opaque, AARRGGBB when
 * it is not.
 */
object HexColor {
    fun toHex(color: Int): String =
        if (Color.alpha(color) == 255) {
            String.format(Locale.US, "%06X", 0xFFFFFF and color)
        } else {
            String.format(Locale.US, "%08X", color)
        }
}
