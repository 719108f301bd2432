/*
 * Record of one applied effect: start time in microseconds, length, speed, render and ratio types,
 * and optional layer, intensity, object and adjustment data. Duration is the only var, and as a
 * data class field it feeds equals and hashCode, so changing it changes how an instance compares
 * and hashes.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.media.model.DrawRatioType
import com.quavetia.stuckyi.media.model.EffectRenderType
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustItem

@Keep
data class EffectMetaModel(
    val id: Long,
    val startPresentationTimeUs: Long,
    var duration: Long,
    val mediaHashId: Int,
    val renderType: EffectRenderType,
    val speedFactor: Float,
    val drawRatioType: DrawRatioType,
    val targetLayerHierarchy: Int?,
    val intensity: Float?,
    val filterIntensity: Float?,
    val version: Int,
    val objectType: VideoEffectObjectType?,
    val objectKey: Int?,
    val effectAdjustList: List<EffectAdjustItem>?
)
