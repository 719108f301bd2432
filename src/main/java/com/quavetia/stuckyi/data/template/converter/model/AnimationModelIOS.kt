/*
 * Wraps a list of animation entries and builds it from the Android animation model. Each Android
 * entry gets its action type as a string, its duration as CMTime, and wave speeds remapped into
 * the tremble speed range.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.AnimationActionType
import com.quavetia.stuckyi.media.model.AnimationData
import com.quavetia.stuckyi.media.model.AnimationModel
import unnamed.TemplateVersion

@Keep
data class AnimationModelIOS(
    var animations: List<AnimationDataIOS>,
    val version: Int = TemplateVersion.currentVersion(),
) {
    /**
     * Compares against another model by its fields, or against a list. Against a list, the result
     * is true when every list element equals some animation, so an empty list matches.
     */
    override fun equals(other: Any?): Boolean =
        if (other is AnimationModelIOS) {
            // The model's own version is compared here, while the entries' versions are ignored by
            // their equals.
            animations == other.animations && version == other.version
        } else if (other is List<*>) {
            // Each list element is matched through AnimationDataIOS.equals; extra animations in
            // this model do not prevent a match.
            other.all { other -> animations.any { it == other } }
        } else {
            false
        }

    companion object {
        fun fromAndroid(animationModel: AnimationModel?): AnimationModelIOS? {
            // A null or empty model gives null rather than a model with an empty list.
            if (animationModel == null || animationModel.isEmpty()) {
                return null
            }
            return AnimationModelIOS(
                animations = animationModel.animationList.map {
                    val actionType: String = when (it.actionType) {
                        AnimationActionType.FrameIn -> "frameIn"
                        AnimationActionType.FrameOut -> "frameOut"
                        // Any other action type becomes "none", which animationActionType reads
                        // back as null.
                        AnimationActionType.Loop -> "loop"
                        else -> "none"
                    }
                    // The ratio places the speed linearly between the tremble limits: 0.5 gives
                    // the midpoint, and a null ratio counts as 0 and gives trembleMinSpeed.
                    val speed = if (it.type.isWave() && it.speed != null) {
                        val ratio: Float = it.speedToSpeedRatio() ?: 0f
                        AnimationData.trembleMinSpeed + ratio * (AnimationData.trembleMaxSpeed - AnimationData.trembleMinSpeed)
                    } else {
                        it.speed
                    }
                    // stickerID and isFullTime are fixed to -1 and false for every converted
                    // entry, and a missing speed becomes 0f.
                    AnimationDataIOS(
                        type = it.type.name,
                        actionType = actionType,
                        duration = CMTime.timeUsToCMTime(it.duration),
                        parameter_1 = speed ?: 0f,
                        stickerID = -1L,
                        isFullTime = false,
                    )
                },
            )
        }
    }
}
