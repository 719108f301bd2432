/*
 * Describes one keyframe: its time, item and canvas transforms, and optional scale, crop and
 * view-size arrays, with crop edges read through derived getters.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class KeyFrameIOS(
    val time: CMTime,
    val transform: TransformModelIOS,
    val canvasTransform: TransformModelIOS,
    val scale: DoubleArray?,
    val cropInfo: DoubleArray?,
    val viewSize: FloatArray? = null
) {
    /**
     * Crop edges come from cropInfo by index: top, left, bottom, right. A null or short array
     * falls back per edge, so [0.1, 0.2] gives top 0.1, left 0.2, bottom 1.0 and right 1.0.
     */
    val cropTop: Double get() = cropInfo?.getOrNull(0) ?: 0.0
    val cropLeft: Double get() = cropInfo?.getOrNull(1) ?: 0.0
    val cropBottom: Double get() = cropInfo?.getOrNull(2) ?: 1.0
    val cropRight: Double get() = cropInfo?.getOrNull(3) ?: 1.0
}
