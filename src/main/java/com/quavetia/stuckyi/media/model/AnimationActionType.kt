/*
 * Phases of an animation, kept from being stripped by code shrinking; toWireName maps FrameIn,
 * FrameOut and Loop to lower-camel strings and NONE to null.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

@Keep
enum class AnimationActionType {
    FrameIn,
    FrameOut,
    Loop,
    NONE,
    ;

    companion object {
        fun toWireName(type: AnimationActionType): String? {
            val actionType = when (type) {
                FrameIn -> "frameIn"
                FrameOut -> "frameOut"
                Loop -> "loop"
                else -> null
            }

            return actionType
        }
    }
}
