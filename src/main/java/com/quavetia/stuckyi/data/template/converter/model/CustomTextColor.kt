/*
 * Describes a text color given as an iOS color object, a packed RGB int with a separate alpha
 * fraction, or a color key, and turns it into Android color and alpha ints. rawColor wins over
 * colorValue, and white is the fallback; for alpha, colorKey comes before rawColor and alphaValue.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class CustomTextColor(
    val colorValue: Int? = null,
    val alphaValue: Float? = 1f,
    val rawColor: ColorIOS? = null,
    val colorKey: CustomTextColorKey? = null,
    val version: Int? = 1
) {
    val backgroundId: Int?
        get() = colorKey?.backgroundId

    val androidColor: Int get() {
        rawColor?.let {
            return rawColor.androidColor
        }
        // Forces the alpha byte to 0xFF and keeps the low 24 RGB bits, e.g. 0x80123456 gives
        // 0xFF123456.
        colorValue?.let { color ->
            return (0xFF shl 24) or
                    (((color shr 16) and 0xFF) shl 16) or
                    (((color shr 8) and 0xFF) shl 8) or
                    (color and 0xFF)
        }
        return Color.WHITE
    }

    val androidAlpha: Int get() {
        val alpha = if (colorKey != null) {
            colorKey.alpha
        } else {
            if (rawColor != null) {
                return rawColor.androidAlpha
            }
            alphaValue ?: 1f
        }
        // Scales the fraction to 0..255 and truncates, e.g. 0.5f gives 127.
        return (alpha * 0xFF).toInt()
    }

    companion object {
        fun Basic(): CustomTextColor = CustomTextColor(
            colorValue = 0x00000000,
            alphaValue = 0f
        )

        /**
         * For example, 0x80FF0000 gives colorValue 0xFF0000 and alphaValue 128/255.
         */
        fun fromAndroid(color: Int): CustomTextColor {
            return CustomTextColor(
                colorValue = (((color shr 16) and 0xFF) shl 16) or (((color shr 8) and 0xFF) shl 8) or (color and 0xFF),
                alphaValue = Color.alpha(color) / 255f
            )
        }
    }

}
