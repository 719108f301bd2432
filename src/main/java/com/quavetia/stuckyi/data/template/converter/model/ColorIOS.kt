/*
 * Stores an RGB value with a separate fractional alpha. It splits Android ARGB ints into that form
 * and builds an opaque color and a 0–255 alpha back out of it.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class ColorIOS(
    val colorValue: Int,
    val alphaValue: Float? = 1.0f
) {
    val androidColor: Int
        get() {
            val r = (colorValue shr 16) and 0xff
            val g = (colorValue shr 8) and 0xff
            val b = (colorValue shr 0) and 0xff

            // Alpha is always forced to 0xff here, so transparency comes only from androidAlpha.
            return 0xff shl 24 or (r shl 16) or (g shl 8) or (b shl 0)
        }

    val androidAlpha: Int
        get() = ((alphaValue ?: 1.0f) * 255).toInt()

    companion object {
        // 0x80FF0000 becomes colorValue 0xFF0000 with alpha 128/255, about 0.502.
        fun fromAndroid(color: Int): ColorIOS {
            val r = (color shr 16) and 0xff
            val g = (color shr 8) and 0xff
            val b = (color shr 0) and 0xff

            return ColorIOS(r shl 16 or (g shl 8) or b, Color.alpha(color) / 255f)
        }

        fun Basic() = ColorIOS(0, 0f)
    }
}
