/*
 * Holds one sound clip's timing, fade, volume, speed and source settings. Only duration and
 * totalDuration can change after construction, and trimDuration is recomputed from duration and
 * speed on each read.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.data.api.model.SoundView

@Keep
data class SoundMetaModel(
    val id: Long,
    val type: SoundView.SoundType,
    val startPresentationTimeUs: Long,
    var duration: Long,
    val audioStartPresentationTimeUs: Long,
    var totalDuration: Long,
    val fadeIn: Boolean,
    val fadeOut: Boolean,
    val audioAmpRate: Double,
    val mediaHashId: Int,
    val movieResFilePath: String? = null,
    val name: String? = null,
    val order: Int? = null,
    val speed: Double = 1.0,
    val pitch: Boolean = false,
    val internalSourceType: AudioTrim.InternalSourceType? = null,
    val epidemicRecordingId: String? = null,
    val fadeInDuration: Double,
    val fadeOutDuration: Double,
    val voiceChangeAssetId: Long? = null,
    val voiceChangeAssetPath: String? = null
) {
    /**
     * Divides duration by speed as a Double and truncates toward zero. For example, duration 9000
     * at speed 2.0 gives 4500, and at speed 0.5 gives 18000.
     */
    val trimDuration: Long
        get() = (duration / speed).toLong()
}
