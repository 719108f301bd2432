/*
 * Pairs a TextContentsIOS item with a start time and duration, a tag, the converted animation and
 * keyframe models, the first keyframe and an optional target layer hierarchy. Equality checks
 * every field in turn, and hashCode combines the same fields with the factor 31, using 0 for each
 * null.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.KeyFrameModel

@Keep
data class TextMetaModel(
    val meta: TextContentsIOS,
    val startPresentationTimeUs: Long,
    val duration: Long,
    val tag: String,
    val animationModel: AnimationModel?,
    val keyFrameModel: KeyFrameModel?,
    val firstKeyframeData: KeyFrameIOS?,
    val targetLayerHierarchy: Int?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextMetaModel) return false

        // This relies on TextContentsIOS equality, so two models whose meta differ only in fields
        // that class ignores, such as identifier, still compare equal here.
        if (meta != other.meta) return false
        if (startPresentationTimeUs != other.startPresentationTimeUs) return false
        if (duration != other.duration) return false
        if (tag != other.tag) return false
        if (animationModel != other.animationModel) return false
        if (keyFrameModel != other.keyFrameModel) return false
        if (firstKeyframeData != other.firstKeyframeData) return false
        if (targetLayerHierarchy != other.targetLayerHierarchy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = meta.hashCode()
        result = 31 * result + startPresentationTimeUs.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + (animationModel?.hashCode() ?: 0)
        result = 31 * result + (keyFrameModel?.hashCode() ?: 0)
        result = 31 * result + (firstKeyframeData?.hashCode() ?: 0)
        result = 31 * result + (targetLayerHierarchy?.hashCode() ?: 0)
        return result
    }
}
