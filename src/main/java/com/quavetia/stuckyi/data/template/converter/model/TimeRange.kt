/*
 * Holds start, end, minimum and maximum times; durationUs is endUs minus startUs, and EMPTY is all
 * zero.
 */
package com.quavetia.stuckyi.data.template.converter.model

data class TimeRange(
    val startUs: Long,
    val endUs: Long,
    val minTimeUs: Long,
    val maxTimeUs: Long
) {
    val durationUs: Long
        get() = endUs - startUs

    companion object {
        val EMPTY = TimeRange(0, 0, 0, 0)
    }
}
