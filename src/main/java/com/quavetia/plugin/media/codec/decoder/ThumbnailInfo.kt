/*
 * Carries a source path with its base, low-quality and high-quality dimensions, rotation and
 * duration as one immutable value.
 */
package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.Rotation

data class ThumbnailInfo(
    val srcPath: String,
    val width: Int,
    val height: Int,
    val lowQualityWidth: Int,
    val lowQualityHeight: Int,
    val highQualityWidth: Int,
    val highQualityHeight: Int,
    val rotation: Rotation,
    val duration: Long
)
