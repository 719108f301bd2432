/*
 * Holds one animation entry in string-keyed form, and maps its actionType text to
 * AnimationActionType when read.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.AnimationActionType
import unnamed.TemplateVersion

@Keep
data class AnimationDataIOS(
    val type: String,
    val actionType: String,
    val duration: CMTime,
    val parameter_1: Float? = null,
    val stickerID: Long? = null,
    val isFullTime: Boolean? = null,
    val version: Int = TemplateVersion.currentVersion(),
) {
    /**
     * Any other string, including the "none" written by AnimationModelIOS.fromAndroid, gives null.
     */
    val animationActionType: AnimationActionType?
        get() = when (actionType) {
            "loop" -> AnimationActionType.Loop
            "frameIn" -> AnimationActionType.FrameIn
            "frameOut" -> AnimationActionType.FrameOut
            else -> null
        }

    /**
     * version is not compared, so two entries that differ only in version are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is AnimationDataIOS &&
            type == other.type &&
            actionType == other.actionType &&
            duration == other.duration &&
            parameter_1 == other.parameter_1 &&
            stickerID == other.stickerID &&
            isFullTime == other.isFullTime
    }
}
