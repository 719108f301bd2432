/*
 * Immutable record tying a sticker's content to its start time in microseconds, duration, tag,
 * optional animation, key frames, layer target and mutable chroma key settings.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.KeyFrameModel

@Keep
data class StickerMetaModel(
    val meta: StickerContentIOS,
    val startPresentationTimeUs: Long,
    val duration: Long,
    val tag: String,
    val animationModel: AnimationModel?,
    var chromakeyData: ChromakeyData?,
    val keyFrameModel: KeyFrameModel?,
    val targetLayerHierarchy: Int?,
)
