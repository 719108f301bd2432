/*
 * Pairs a raw GiphyContentIOS with values prepared for use: start time, duration, tag, converted
 * animation, chroma key and keyframe models, and an optional target layer depth.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.KeyFrameModel

@Keep
data class GiphyMetaModel(
    val meta: GiphyContentIOS,
    val startPresentationTimeUs: Long,
    val duration: Long,
    val tag: String,
    val animationModel: AnimationModel?,
    var chromakeyData: ChromakeyData?,
    val keyFrameModel: KeyFrameModel?,
    val targetLayerHierarchy: Int?,
)
