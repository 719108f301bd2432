/*
 * Lists the mask shapes, each with an analytics label and the share of its texture the shape fills
 * after padding. reversePaddingShapeScale inverts that share per axis for MaskData.calcMatrix.
 * toName and fromName map shapes to lowercase keys and back.
 */
package com.quavetia.plugin.media.model

import androidx.annotation.Keep

@Keep
enum class MaskType(
    val analyticsName: String,
    val maskShapeScaleWithPadding: Float
) {
    NONE("None", 1f),
    LINEAR("Linear", 1f),
    MIRROR("Mirror", 0.5f),
    RADIAL("Radial", 0.5f),
    RECTANGLE("Rectangle", 0.7f),
    HEART("Heart", 0.7f);

    companion object {

        fun toName(maskType: MaskType): String {
            return when (maskType) {
                NONE -> "none"
                LINEAR -> "linear"
                MIRROR -> "mirror"
                RADIAL -> "radial"
                RECTANGLE -> "rectangle"
                HEART -> "heart"
            }
        }

        /**
         * fromName(toName(t)) returns t for every entry; unknown or differently cased names fall
         * back to NONE.
         */
        fun fromName(name: String): MaskType {
            return when (name) {
                "none" -> NONE
                "linear" -> LINEAR
                "mirror" -> MIRROR
                "radial" -> RADIAL
                "rectangle" -> RECTANGLE
                "heart" -> HEART
                else -> NONE
            }
        }
    }

    fun maskShapeScaleWithPaddingIos(): Float {
        return when (this) {
            HEART -> 0.552f
            else -> 1f
        }
    }

    fun reversePaddingShapeScale(xAxis: Boolean): Float {
        return when (this) {
            NONE, LINEAR -> 1f
            // MIRROR stretches only Y, e.g. 1 / 0.5 = 2, and keeps X at 1; RADIAL, RECTANGLE and
            // HEART invert the padding on both axes.
            MIRROR -> if (xAxis) 1f else 1f / maskShapeScaleWithPadding
            RADIAL, RECTANGLE, HEART -> 1f / maskShapeScaleWithPadding
        }
    }

    fun support() = when (this) {
        NONE,
        LINEAR,
        MIRROR,
        RADIAL,
        RECTANGLE,
        HEART -> true
        else -> false
    }
}
