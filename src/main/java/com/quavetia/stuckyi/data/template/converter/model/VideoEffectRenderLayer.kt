package com.quavetia.stuckyi.data.template.converter.model

/**
 * Where a video effect is drawn in the layer stack, stored in the template by ordinal:
 * with the effects, or after the texts.
 */
enum class VideoEffectRenderLayer {
    EFFECT,
    AFTER_TEXT
}
