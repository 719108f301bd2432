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

    /**
     * Writes the color standard into an encoder format: the given one, else BT709 for HD sizes
     * (shorter side 720 and up) and BT601 below.
     */
    fun applyColorStandard(format: MediaFormat, standard: Standard?, width: Int, height: Int) {
        val value = standard ?: if (minOf(width, height) >= 720) Standard.BT709 else Standard.BT601_NTSC
        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, value.mediaFormatValue)
    }

    /**
     * The standard a format declares, or null when it declares none (or one not listed here).
     */
    fun detectColorStandard(format: MediaFormat): Standard? {
        if (!format.containsKey(MediaFormat.KEY_COLOR_STANDARD)) return null
        val value = format.getInteger(MediaFormat.KEY_COLOR_STANDARD)
        return Standard.values().firstOrNull { it.mediaFormatValue == value }
    }
}
