/*
 * Pairs one parsed mosaic entry with its start time, duration, tag, optional keyframe model and
 * optional target layer hierarchy.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.KeyFrameModel

@Keep
data class MosaicMetaModel(
    val meta: MosaicContentIOS,
    val startPresentationTimeUs: Long,
    val duration: Long,
    val tag: String,
    val keyFrameModel: KeyFrameModel?,
    val targetLayerHierarchy: Int?
)
