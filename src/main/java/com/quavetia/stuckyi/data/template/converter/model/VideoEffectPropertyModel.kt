/*
 * Holds mutable effect settings, with speed defaulting to 1 and two optional string-keyed property
 * maps.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class VideoEffectPropertyModel(
    var speedFactor: Float? = 1F,
    var ratioType: Int? = VideoEffectRatioType.FILL.ordinal,
    var intensity: Float?,
    var propertyMap: HashMap<String, VideoEffectPropertyValue>?,
    var serverPropertyMap: HashMap<String, ServerVideoEffectPropertyValue>?,
    val version: Int
) {
    companion object {
        val STICKER_KEY = "stickerSliderValue"
        val FILTER_KEY = "specialFilterIntensity"
    }
}
