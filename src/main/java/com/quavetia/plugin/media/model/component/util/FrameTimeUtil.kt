/*
 * Snaps microsecond timestamps onto a fixed 30 fps frame grid and steps one frame back or forward,
 * with each result bounded through LongBounds by an optional limit.
 */
package com.quavetia.plugin.media.model.component.util

import com.quavetia.plugin.media.common.LongBounds

class FrameTimeUtil {

    companion object {

        const val DEFAULT_FPS = 30
        /**
         * Integer division gives 33333 us, so frame times are multiples of 33333 and not exact
         * thirtieths of a second.
         */
        const val DEFAULT_ONE_FRAME_TIME_US = 1000_000L / DEFAULT_FPS //30帧时的帧间时间间隔us

        // 将传入的us时间转换为标准的帧时间
        fun timeToFrameTime(time: Long, minimum: Long? = null): Long {
            // Rounds toward zero to a frame multiple: 100000 % 33333 = 1, so 100000 becomes 99999.
            return LongBounds.coerceAtLeastOf(time - time % DEFAULT_ONE_FRAME_TIME_US, minimum)
        }

        // 基于当前的时间，转换为当前视频的上一帧时间
        fun getBeforeFrameTime(time: Long, minimum: Long? = null): Long {
            return LongBounds.coerceAtLeastOf(timeToFrameTime(time - DEFAULT_ONE_FRAME_TIME_US), minimum)
        }

        // 基于当前的时间，转换为当前视频的下一帧时间
        fun getNextFrameTime(time: Long, maximum: Long? = null): Long {
            return LongBounds.coerceAtMostOf(timeToFrameTime(time + DEFAULT_ONE_FRAME_TIME_US), maximum)
        }
    }
}
