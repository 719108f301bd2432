@file:JvmName("FrameTimeUtils")

package com.quavetia.plugin.media.codec.decoder

/**
 * Rounds up to the next frame boundary. At fps 30 a frame is 33333 us, so 50000 becomes 66666. An
 * fps of 0 throws.
 */
fun ceilToFrameTime(timeUs: Long, fps: Int = 30): Long {
    val frameTimeUs = 1_000_000L / fps
    return if (timeUs % frameTimeUs != 0L) {
        (timeUs / frameTimeUs + 1) * frameTimeUs
    } else {
        timeUs
    }
}

// Off-boundary times step back to the boundary one frame before the one containing timeUs, never below zero.
fun floorToFrameTime(timeUs: Long, fps: Int = 30): Long {
    val frameTimeUs = 1_000_000L / fps
    return if (timeUs % frameTimeUs != 0L) {
        ((timeUs / frameTimeUs - 1) * frameTimeUs).coerceAtLeast(0)
    } else {
        timeUs
    }
}

// Index of the frame within its second, capped at fps - 1.
fun frameIndexOf(timeUs: Long, fps: Int = 30): Int {
    val frameTimeUs = 1_000_000L / fps
    // At fps 30, timeUs 1999999 gives 30, which is capped to 29.
    return ((timeUs % 1_000_000L) / frameTimeUs).toInt().coerceAtMost(fps - 1)
}
