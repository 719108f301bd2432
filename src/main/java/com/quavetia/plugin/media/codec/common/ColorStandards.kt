package com.quavetia.plugin.media.codec.common

import android.media.MediaFormat

/**
 * The color standards a video track can declare (MediaFormat.KEY_COLOR_STANDARD).
 */
object ColorStandards {
    enum class Standard(val mediaFormatValue: Int) {
        BT601_PAL(MediaFormat.COLOR_STANDARD_BT601_PAL),
        BT601_NTSC(MediaFormat.COLOR_STANDARD_BT601_NTSC),
        BT709(MediaFormat.COLOR_STANDARD_BT709),
        BT2020(MediaFormat.COLOR_STANDARD_BT2020),
    }
}
