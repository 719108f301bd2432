/*
 * Carries chroma-key settings (color string, intensity, softness, position) built from an Android
 * ChromakeyData by fromAndroid. Equality and hashing check the position array's contents instead
 * of its reference, so two models with equal coordinates match.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.ChromakeyData

@Keep
data class ChromakeyDataModelIOS(
    val colorString: String?,
    val intensity: Float?,
    val softness: Float?,
    val position: DoubleArray?
) {
    override fun equals(other: Any?): Boolean {
        return if (other !is ChromakeyDataModelIOS) {
            false
        } else {
            other.colorString == colorString &&
                other.intensity == intensity &&
                other.softness == softness &&
                other.position.contentEquals(position)
        }
    }

    override fun hashCode(): Int {
        var result = colorString.hashCode()
        result = 31 * result + intensity.hashCode()
        result = 31 * result + softness.hashCode()
        result = 31 * result + position.contentHashCode()
        return result
    }

    companion object {
        /**
         * A null input returns null. The color becomes "#" plus Integer.toHexString output, which
         * is lowercase and unpadded, so 0xFF00FF00 gives "#ff00ff00". The translate values map
         * linearly, so −1, 0 and 1 become 0, 0.5 and 1.
         */
        fun fromAndroid(chromakey: ChromakeyData?): ChromakeyDataModelIOS? {
            return chromakey?.run {
                ChromakeyDataModelIOS(
                    colorString = "#${Integer.toHexString(color)}",
                    intensity = intensity,
                    softness = softness,
                    position = doubleArrayOf( // Mapping x(-1 ~ 1) to y(0~1) range
                        (translateX + 1.0) / 2.0,
                        (translateY + 1.0) / 2.0
                    )
                )
            }
        }
    }
}
