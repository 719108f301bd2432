package com.quavetia.stuckyi.data.template.converter.model

import kotlin.ranges.LongRange

/**
 * Example: base start 1_000_000, anchor 500_000, duration 2_000_000 at speed 2 gives
 * 1_500_000..2_500_000.
 */
fun PipContentsIOS.worldTimeBaseAnchor(baseTrackAnchor: LongRange): LongRange {
    val start = baseTrackAnchor.first + anchorTime.timeUs
    // Source duration scaled by playback speed (defaults to 1x)
    val end = start + sourceTimeDuration.timeUs.toFloat().div(speed ?: 1f).toLong()

    return start.rangeTo(end)
}
