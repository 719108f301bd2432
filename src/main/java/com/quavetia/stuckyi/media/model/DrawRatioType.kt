/*
 * Two ratio modes stored as ints; fromValue maps 0 and 1 back and treats any other number as
 * SURFACE.
 */
package com.quavetia.stuckyi.media.model

import androidx.annotation.Keep

@Keep
enum class DrawRatioType(val value: Int) {
    SURFACE(0),
    MEDIA(1)
    ;

    companion object {
        fun fromValue(value: Int): DrawRatioType = when (value) {
            0 -> SURFACE
            1 -> MEDIA
        else -> SURFACE
        }
    }
}
