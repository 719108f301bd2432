/*
 * Describes a text outline in the iOS template format, with a scaled Android thickness and a
 * conversion from an Android CustomTextStyle. Equality looks only at color and thickness, so
 * instances that differ only in range or version are equal.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle
import unnamed.TemplateVersion

@Keep
data class CustomTextBorderDataIOS(
    val color: ColorIOS,
    val thickness: Float,
    val minThickness: Int,
    val maxThickness: Int,
    val version: Int = TemplateVersion.currentVersion()
) {
    override fun equals(other: Any?) = other is CustomTextBorderDataIOS && other.color == color && other.thickness == thickness

    /**
     * Adding 0.0f turns -0.0f into 0.0f, so the two zeros, which == treats as equal, also hash
     * alike.
     */
    override fun hashCode() = 31 * color.hashCode() + (thickness + 0.0f).hashCode()

    /**
     * Divides the offset from MIN_THICKNESS by the range width; with 0 and 20, a thickness of 10
     * gives 0 + 10 / 20 = 0.5.
     */
    val androidThickness get() = thickness.let {
        MIN_THICKNESS + ((it - MIN_THICKNESS) / (MAX_THICKNESS - MIN_THICKNESS))
    }

    companion object {

        val MIN_THICKNESS = 0
        val MAX_THICKNESS = 20

        /**
         * Returns null when the outline size is 0 or maps to 0. Size 1 gives ((0 / 19) - 0) * 20 +
         * 0 = 0, so null, while size 20 gives (19 / 19) * 20 = 20.
         */
        fun fromAndroid(style: CustomTextStyle): CustomTextBorderDataIOS? {
            if (style.mOutlineSize != 0.0f) {
                style.mOutlineSize.let {
                    // Maps the Android outline size onto the thickness range
                    ((((it - 1) / 19f) - MIN_THICKNESS) * (MAX_THICKNESS - MIN_THICKNESS)) + MIN_THICKNESS
                }.run {
                    if (this != 0.0f) {
                        return CustomTextBorderDataIOS(
                            color = ColorIOS.fromAndroid(style.mOutlineColor),
                            thickness = this,
                            minThickness = MIN_THICKNESS,
                            maxThickness = MAX_THICKNESS
                        )
                    }
                }
            }
            return null
        }
    }
}
