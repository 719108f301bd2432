/*
 * Converts an Android text style's gravity into an iOS alignment value, and uses the vertical
 * values when the style is a vertical CustomTextStyle.
 */
package com.quavetia.stuckyi.data.template.converter.model

import android.view.Gravity
import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle

@Keep
enum class TextAlignIOS {
    LEFT,
    CENTER,
    RIGHT,

    TOP,
    VERTICAL_CENTER,
    BOTTOM;

    companion object {
        fun fromAndroid(textStyle: DecorationTextStyle): TextAlignIOS {
            val isVerticalAlign = (textStyle as? CustomTextStyle)?.isVertical() == true

            // Only exact gravity values match: left or right must be combined with
            // CENTER_VERTICAL, so Gravity.LEFT on its own goes to the else branch.
            return when (textStyle.textAlign) {
                Gravity.CENTER_VERTICAL or Gravity.LEFT -> {
                    if (isVerticalAlign) {
                        TOP
                    } else {
                        LEFT
                    }
                }
                Gravity.CENTER -> {
                    if (isVerticalAlign) {
                        VERTICAL_CENTER
                    } else {
                        CENTER
                    }
                }
                Gravity.CENTER_VERTICAL or Gravity.RIGHT -> {
                    if (isVerticalAlign) {
                        BOTTOM
                    } else {
                        RIGHT
                    }
                }
                else -> {
                    // Any gravity that does not match returns CENTER, even for vertical text,
                    // rather than VERTICAL_CENTER.
                    CENTER
                }
            }
        }
    }
}
