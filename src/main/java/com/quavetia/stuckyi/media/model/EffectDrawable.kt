/*
 * Capability queries each effect drawable answers, such as whether it needs a segmentation mask or
 * detection.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

@Keep
interface EffectDrawable {
    fun needImageSegMask(): Boolean
    fun needDetection(): Boolean
    fun needCacheDetectionType(): Boolean
    fun isPipDrawable(): Boolean
    fun drawAnchorHashId(): Int?
    fun cropApplied(): Boolean
}
