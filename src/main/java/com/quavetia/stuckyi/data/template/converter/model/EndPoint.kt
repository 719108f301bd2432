/*
 * Value type for an end point that is compared only by duration, ratio and position.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import unnamed.TemplateVersion

@Keep
data class EndPoint(
    val duration: CMTime,
    val endPositionRatio: Double,
    val position: Int,
    val version: Int = TemplateVersion.currentVersion()
) {

    /**
     * Version is left out of equality, and a null or non-EndPoint argument yields false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is EndPoint?) {
            false
        } else other?.let {
            it.duration == duration && it.endPositionRatio == endPositionRatio && it.position == position
        } ?: false
    }

    /**
     * Scales the ratio by one million and truncates, so 2.5 gives 2500000.
     */
    fun getEndTimeUs(): Long {
        return (endPositionRatio * 1000000.toDouble()).toLong()
    }

    fun isInside(): Boolean {
        return position == 0
    }

    /**
     * Combines the same three fields as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        return (duration.hashCode() * 31 + endPositionRatio.hashCode()) * 31 +
                position
    }
}
