/*
 * Lists the four right-angle rotations with their degrees; fromDegrees maps an exact degree value
 * back to its constant.
 */
package com.quavetia.plugin.media.codec.common

import androidx.annotation.Keep

@Keep
enum class Rotation(
    val rotation: Int
) {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    companion object {
        fun fromDegrees(degrees: Int): Rotation {
            for (value in values()) {
                if (degrees == value.rotation) {
                    return value
                }
            }

            // Any other value, such as -90 or 450, falls back to NORMAL.
            return NORMAL
        }
    }
}
