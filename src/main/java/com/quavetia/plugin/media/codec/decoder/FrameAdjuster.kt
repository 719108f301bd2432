/*
 * Sealed hierarchy of timestamp correctors: a rate adjuster that returns times unchanged, and two
 * timestamp adjusters that move a time one frame forward or back at a given fps. Both timestamp
 * adjusters jump straight to the target once it lies more than ten frame intervals away.
 */
package com.quavetia.plugin.media.codec.decoder

import kotlin.math.abs

sealed class FrameAdjuster {

    /**
     * 校准帧
     */
    sealed class RateAdjuster : FrameAdjuster() {

        abstract fun adjust(timeUs: Long, fps: Int = 30): Long

        /** 不校准 */
        object NoRateAdjuster : RateAdjuster(){
            override fun adjust(timeUs: Long, fps: Int): Long = timeUs
        }
    }


    sealed class TimestampAdjuster : FrameAdjuster() {
        /**
         * 确保时间戳落在目标帧的区间中
         * @param timeUs [Long] 时间戳
         * @param targetUs [Long] 目标时间戳
         * @param fps [Int] 帧率
         * @return [Long] 时间戳
         */
        abstract fun adjust(timeUs: Long, targetUs:Long, fps: Int = 30): Long


        object NextFrameAdjuster : TimestampAdjuster(){
            override fun adjust(timeUs: Long, targetUs: Long, fps: Int): Long {
                // fps must be positive; at 30 fps the interval is 33333 µs after integer division.
                val frameIntervalUs = 1_000_000L / fps
                return if (abs(targetUs - timeUs) > 10 * frameIntervalUs) ceilToFrameTime(targetUs, fps) else {
                    // Example at 30 fps: timeUs 50000 gives (1+1)*33333 = 66666, the start of the
                    // following frame.
                    val baseFrameStart = (timeUs / frameIntervalUs + 1) * frameIntervalUs
                    val frameAlignedTime = ceilToFrameTime(timeUs, fps)
                    return baseFrameStart.coerceAtLeast(frameAlignedTime)
                }
            }
        }

        object PrevFrameAdjuster : TimestampAdjuster(){
            override fun adjust(timeUs: Long, targetUs: Long, fps: Int): Long {
                val frameIntervalUs = 1_000_000L / fps
                return if (abs(targetUs - timeUs) > 10 * frameIntervalUs) {
                    ceilToFrameTime(targetUs, fps)
                } else {
                    // Example at 30 fps: timeUs 100000 gives (3-1)*33333 = 66666; coerceIn then
                    // keeps the result between 0 and maxAligned.
                    val baseFrameStart = (timeUs / frameIntervalUs - 1) * frameIntervalUs
                    val maxAligned = floorToFrameTime(timeUs, fps)
                    return baseFrameStart.coerceIn(0L, maxAligned)
                }
            }
        }


    }


}
