/*
 * Converts a microsecond duration to seconds, cut down to one decimal place, so 1,234,567 gives
 * 1.2.
 */
package com.quavetia.stuckyi.presentation.viewmodel

internal val MicrosToSecondsConverter = { durationUs: Long ->
    val calculated = ((durationUs.toDouble() / 1_000_000) * 10).toInt() / 10.0f
    calculated
}
