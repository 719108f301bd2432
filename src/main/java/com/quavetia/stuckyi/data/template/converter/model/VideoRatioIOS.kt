/*
 * Stores a video aspect ratio either as a named preset tag in custom or as the original width and
 * height. The ratio property turns the tag into a width divided by height number and falls back to
 * the stored size. fromAndroid builds this form from a surface size by matching the computed ratio
 * against the same presets.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.compat.SizeCompat
import unnamed.TemplateVersion

@Keep
data class VideoRatioIOS(
    val originalSize: DoubleArray,
    val videoRatio: String,
    val custom: String?,
    val version: Int = TemplateVersion.currentVersion()
) {
    val ratio: Double
        get() = custom?.let {
            when (it) {
                "VideoResolution_1X1" -> 1.0
                "VideoResolution_4X5" -> 0.8
                "VideoResolution_3X4" -> 0.75
                "VideoResolution_2X3" -> 0.66666666666666666667
                "VideoResolution_9X16" -> 0.5625
                "VideoResolution_16X9" -> 1.7777777777777777
                "VideoResolution_4X3" -> 1.3333333333333333
                "VideoResolution_3X2" -> 1.5
                "VideoResolution_2X1" -> 2.0
                else -> null
            }
        } ?: (originalSize[0] / originalSize[1])

    companion object {

        const val ORIGINAL = "Original"

        fun fromAndroid(surfaceSize: SizeCompat): VideoRatioIOS {
            val ratio = surfaceSize.width.toDouble() / surfaceSize.height.toDouble()
            // Matching uses exact double equality, so 1080/1920 = 0.5625 maps to the 9X16 tag,
            // while 1080/1921 maps to ORIGINAL.
            val customTag = when (ratio) {
                1.0 -> "VideoResolution_1X1"
                0.8 -> "VideoResolution_4X5"
                0.75 -> "VideoResolution_3X4"
                0.66666666666666666667 -> "VideoResolution_2X3"
                0.5625 -> "VideoResolution_9X16"
                1.7777777777777777 -> "VideoResolution_16X9"
                1.3333333333333333 -> "VideoResolution_4X3"
                1.5 -> "VideoResolution_3X2"
                2.0 -> "VideoResolution_2X1"
                else -> ORIGINAL
            }

            // The same tag fills both videoRatio and custom, so ratio later resolves through the
            // tag.
            return VideoRatioIOS(
                doubleArrayOf(surfaceSize.width.toDouble(), surfaceSize.height.toDouble()),
                customTag,
                customTag
            )
        }
    }
}
