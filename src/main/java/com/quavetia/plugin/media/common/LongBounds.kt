/*
 * Clamps a Long to an optional bound: coerceAtLeastOf raises it to the bound, coerceAtMostOf
 * lowers it, and a null bound leaves it unchanged.
 */
package com.quavetia.plugin.media.common

object LongBounds {

    @JvmStatic
    fun coerceAtLeastOf(originBitrate: Long,  bitrate:Long?): Long {
        if (bitrate == null) return originBitrate
        return if (originBitrate < bitrate) bitrate else originBitrate
    }


    @JvmStatic
    fun coerceAtMostOf(originBitrate: Long,  bitrate:Long?): Long {
        if (bitrate == null) return originBitrate
        return if (originBitrate > bitrate) bitrate else originBitrate
    }
}
