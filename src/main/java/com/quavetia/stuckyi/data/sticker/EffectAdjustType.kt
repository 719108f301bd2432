/*
 * Names the three adjustment kinds that an effect slider's type string resolves to.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

@Keep
enum class EffectAdjustType {
    SLIDER,
    SPEED,
    BUTTON
}
