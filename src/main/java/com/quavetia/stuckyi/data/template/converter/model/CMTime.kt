/*
 * Holds a media time as a value over a timescale and converts it to and from whole microseconds;
 * two instances are equal whenever their microsecond values match.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import kotlin.math.floor

@Keep
data class CMTime(
    val value: Double,
    val timescale: Double,
    val flags: Int = 1,
    val epoch: Int = 0
) {
    /**
     * Negative values clamp to zero; otherwise value 45 at timescale 30 gives 45 / 30 × 1,000,000
     * = 1,500,000 µs.
     */
    val timeUs: Long
        get() = if (value < 0) {
            0L
        } else {
            (value / timescale * 1000.0 * 1000.0).toLong()
        }

    override fun equals(other: Any?): Boolean {
        return (other as? CMTime)?.timeUs == timeUs
    }

    companion object {
        /**
         * 1,016,667 µs at timescale 30 gives 30.5 ticks, stored as 31 when rounded and 30 when
         * floored.
         */
        fun timeUsToCMTime(timeUs: Long, timescale: Double = 30.0, applyRound: Boolean = true) =
            CMTime(
                if (applyRound) {
                    Math.round(timeUs / 1000.0 / 1000.0 * timescale).toDouble()
                } else {
                    floor(timeUs / 1000.0 / 1000.0 * timescale)
                },
                timescale
            )
    }
}
