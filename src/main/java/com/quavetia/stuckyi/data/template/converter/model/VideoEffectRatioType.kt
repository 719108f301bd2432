package com.quavetia.stuckyi.data.template.converter.model

/**
 * How a video effect is fitted to the frame; stored in the template by ordinal.
 * FILL is the only type the code names.
 */
enum class VideoEffectRatioType {
    FILL
}
