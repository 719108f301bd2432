/*
 * Defines one bit per statistic with a string label, and maps a combined mask back to a single
 * label.
 */
package com.quavetia.plugin.media.codec.common

enum class StatFlag(val bitMask: Int, val statValue: String) {
    NONE(0, "none"),
    RESIZE(1, "resize"),
    I_FRAME(1.shl(1), "iFrame"),
    B_FRAME(1.shl(2), "bFrame"),
    PRESENTATION_TIME(1.shl(3), "presentationTime"),
    FPS(1.shl(4), "fps"),
    BITRATE(1.shl(5), "bitrate");

    companion object {
        const val POST_FFMPEG_STAT_VALUE = "ffmpeg"

        /**
         * Returns only one label, by fixed priority rather than bit order: mask 33 (BITRATE and
         * RESIZE) yields bitrate, and a mask with none of the six bits yields none.
         */
        fun getStatValueForMask(mask: Int): String {
            return when {
                (I_FRAME.bitMask and mask) != 0 -> I_FRAME.statValue
                (FPS.bitMask and mask) != 0 -> FPS.statValue
                (BITRATE.bitMask and mask) != 0 -> BITRATE.statValue
                (RESIZE.bitMask and mask) != 0 -> RESIZE.statValue
                (B_FRAME.bitMask and mask) != 0 -> B_FRAME.statValue
                (PRESENTATION_TIME.bitMask and mask) != 0 -> PRESENTATION_TIME.statValue
                else -> NONE.statValue
            }
        }

        fun hasAnyFlagInMask(mask: Int): Boolean {
            // NONE is skipped, and its mask is 0 anyway.
            return StatFlag.values().any {
                it != NONE && (it.bitMask and mask) != 0
            }
        }
    }
}
