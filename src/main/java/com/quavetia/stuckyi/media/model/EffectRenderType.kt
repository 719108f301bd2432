/*
 * Effect render kinds, each with a layer index and a display color; NONE uses -1 for having no
 * layer.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.component.ColorConstant

@Keep
enum class EffectRenderType(val layerIndex: Int, val color: Int) {
    NONE(-1, ColorConstant.APP_COLOR),
    EFFECT(0, ColorConstant.EFFECT_COLOR),
    FRAME(1, ColorConstant.FRAME_COLOR),
    AFTER_TEXT(2, ColorConstant.AFTER_TEXT_COLOR),
    SENSETIME(0, ColorConstant.SENSETIME_COLOR)
    ;

    companion object {
        /**
         * SENSETIME shares layer 0 with EFFECT, so this lookup never returns it; 0 gives EFFECT,
         * and any unlisted index gives NONE.
         */
        fun fromLayerIndex(layerIndex: Int): EffectRenderType = when (layerIndex) {
            0 -> EFFECT
            1 -> FRAME
            2 -> AFTER_TEXT
            else -> NONE
        }
    }
}
