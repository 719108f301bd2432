package com.quavetia.plugin.media.codec.decoder

import com.quavetia.plugin.media.codec.common.DecodedFrame
import com.quavetia.plugin.media.codec.decoder.FrameAdjuster.RateAdjuster
import com.quavetia.plugin.media.codec.decoder.FrameAdjuster.TimestampAdjuster

/**
 * ### Seek目标数据类
 * 描述时间戳和帧渲染机制监听
 * @property listener ((DecodedFrame) -> Unit)? 帧监听
 * @property onPreSeek ((timeUs: Long, generation: Int) -> Unit)? Seek前的回调 为了实现seek前的指令及时下发（自定义辅助逻辑） 尽量避免在此事件进行耗时操作
 * @property adjuster [FrameAdjuster] 时间戳校准方式
 */
sealed class SeekTarget {

    /**
     * Time keeps the NoRateAdjuster default; Next and Prev replace it with their own timestamp
     * adjusters.
     */
    abstract val listener: ((DecodedFrame) -> Unit)?
    abstract val onPreSeek: ((timeUs: Long, generation: Int) -> Unit)?

    open val adjuster: FrameAdjuster = RateAdjuster.NoRateAdjuster

    /**
     * ### 时间戳sSeek目标
     * 情景包括：Seek /时间重置
     * @property localPresentationTime [Long] 时间戳
     * @property oneShot [Boolean] 是否只回调一次
     * @property listener ((DecodedFrame) -> Unit)? 帧监听
     * @property mediaHash [Int]
     * @property exceedFrame 是否等待下一帧
     * @property forceUpdateTimeline 强制更新时间线 （为了快速实现预览功能） 上层可根据标记去跳过后续的默认seek流程
     * @property onPreSeek ((timeUs: Long, generation: Int) -> Unit)? Seek前的回调 为了实现seek前的指令及时下发（自定义辅助逻辑） 尽量避免在此事件进行耗时操作
     * @property forceFlush [Boolean] 强制刷新解码器，避免因为flush不工作 导致表面重绘但是没有数据在缓冲队列中
     */
    data class TimeSeekTarget(
        val localPresentationTime: Long,
        val oneShot: Boolean,
        override val listener: ((DecodedFrame) -> Unit)?,
        val mediaHash: Int? = null,
        val exceedFrame: Boolean = false,
        val forceUpdateTimeline: Boolean = false,
        override val onPreSeek: ((timeUs: Long, generation: Int) -> Unit)? = null,
        val forceFlush: Boolean = false
    ) : SeekTarget() {
        /**
         * Shared fallback target at timestamp 0 with no listener and oneShot false.
         */
        companion object {
            // 默认目标：时间戳0，无监听
            val defaultTarget = TimeSeekTarget(0L, false, null)
        }
    }

    /**
     *
     * ### seek 规则
     * 获取目标生命周期
     * @property targetTimeUs 支持连续seek 数值标记表示需要继续seek 不直接回调给上层  当前帧到达目标后 执行新的seek 可避免过多的遍历流程 并保持动画状态连续性 -1表示不更新seek
     */
    sealed class SeekPolicy : SeekTarget() {

        /**
         * Next and Prev test against a literal -1 ("> -1"), not this field, so 0 and above count
         * as set and any negative value counts as unset.
         */
        private val unsetTargetTimeUs: Long = -1L  // -1 表示未设置

        /**
         * Next and Prev override this with their constructor value.
         */
        open val targetTimeUs: Long
            get() = unsetTargetTimeUs

        /**
         * seek策略对于时间边界的适配
         * @param userTimeUs [Long] 当前时间戳
         * @param frameTimeUs [Long] 帧时间戳
         * @param endTime [Long] 结束时间
         * @param startTime [Long] 开始时间
         * @param totalTime [Long] 总时长
         * @param durationUs [Long] 单帧时间戳 （1/fps）
         * @param speed [Double] 倍速
         * @return [Boolean]
         */
        abstract fun isTimeReached(
            userTimeUs: Long,
            frameTimeUs: Long,
            endTime: Long,
            startTime: Long,
            totalTime: Long,
            durationUs: Long, // 单位：微秒
            speed: Double
        ): Boolean

        /**
         * seek策略是否在当前时间片段内
         * @param userTimeUs [Long] 用户时间戳
         * @param frameTimeUs [Long] 帧时间戳
         * @param endTime [Long] 结束时间
         * @param startTime [Long] 开始时间
         * @param durationUs [Long] 单帧时间戳 （1/fps）
         * @return [Boolean]
         */
        abstract fun isOutOfWindow(
            userTimeUs: Long,
            frameTimeUs: Long,
            endTime: Long,
            startTime: Long,
            durationUs: Long // 单位：微秒
        ): Boolean

        /**
         * seek策略适配
         * @param userTimeUs [Long] 当前时间戳
         * @param startTime [Long] 开始时间
         * @param endTime [Long] 结束时间
         * @param speed [Double] 倍速
         * @return 目标时间戳
         */
        abstract fun resolveTarget(
            userTimeUs: Long,
            startTime: Long,
            endTime: Long,
            speed: Double,
        ): Long

        // ----------方向类型判定----------
        val isPrev: Boolean get() = this is Prev
        /**
         * A null continuous flag counts as not continuous.
         */
        val isNext: Boolean get() = this is Next

        /**
         * 获取当前seek目标是否连续播放
         */
        val isContinuous: Boolean
            get() = (this as? Prev)?.continuous == true
                    || (this as? Next)?.continuous == true

        /**
         *
         * ### seek 下一帧规则
         * 获取目标生命周期
         * @property listener ((DecodedFrame) -> Unit)? 帧监听
         * @property continuous [Boolean] 表示是否用于连续播放（如变速、倒放），影响精度与回调行为。
         * @property onPreSeek ((timeUs: Long, generation: Int) -> Unit)? Seek前的回调 为了实现seek前的指令及时下发（自定义辅助逻辑） 尽量避免在此事件进行耗时操作
         * @property targetTimeUs 支持连续seek 数值标记表示需要继续seek 不直接回调给上层  当前帧到达目标后 执行新的seek 可避免过多的遍历流程 并保持动画状态连续性 -1表示不更新seek
         */
        internal data class Next(
            val continuous: Boolean?,
            override val targetTimeUs: Long,
            override val listener: ((DecodedFrame) -> Unit)?,
            override val onPreSeek: ((timeUs: Long, generation: Int) -> Unit)?
        ) : SeekPolicy() {

            /**
             * Next aligns timestamps forward to the following frame boundary.
             */
            override val adjuster: FrameAdjuster = TimestampAdjuster.NextFrameAdjuster

            /**
             * 下一帧是否触发中断
             *
             * 判断当前帧时间是否已经足够接近目标帧时间，以决定是否结束 Seek 循环。
             *
             * @param userTimeUs   当前用户设置的播放时间戳
             * @param frameTimeUs  当前帧时间戳
             * @param endTime      Seek 的结束时间
             * @param startTime    Seek 的开始时间
             * @param totalTime    总时长
             * @param durationUs   帧时长（微秒）
             * @param speed        播放速度
             * @return             当前帧是否已经足够接近目标帧时间
             */
            override fun isTimeReached(
                userTimeUs: Long,
                frameTimeUs: Long,
                endTime: Long,
                startTime: Long,
                totalTime: Long,
                durationUs: Long,
                speed: Double
            ): Boolean {
                // 最小帧间隔约为 1/30 秒
                val frameInterval = 33333L.coerceAtLeast(durationUs)
                // Example: durationUs 0 gives frameInterval 33333 and tolerance 29999, so the seek
                // ends once the user time leads the frame by about 0.9 frame.
                val bufferRatio = 0.9 // 提前停止buffer，可根据实际调整
                val tolerance = (frameInterval * bufferRatio).toLong()
                // Speeds below 1 are treated as 1. Example: user 100000, frame 40000, speed 2
                // gives delta 30000, which is at least 29999, so the target is reached.
                val deltaUs = ((userTimeUs - frameTimeUs) / speed.coerceAtLeast(1.0)).toLong()
                return deltaUs >= tolerance
            }

            /**
             * 判断用户时间戳是否落在结束时间之后 [3, 10] 个帧间隔的窗口之外。
             *
             * @param userTimeUs 当前用户设置的播放时间戳
             * @param frameTimeUs 当前帧时间戳
             * @param endTime Seek 的结束时间
             * @param startTime Seek 的开始时间
             * @param durationUs Seek 帧时长（微秒）
             * @return 用户时间戳是否超出范围
             */
            override fun isOutOfWindow(
                userTimeUs: Long,
                frameTimeUs: Long,
                endTime: Long,
                startTime: Long,
                durationUs: Long // 单位：微秒
            ): Boolean {
                // Returns true unless userTimeUs lies in [endTime + 3 intervals, endTime + 10
                // intervals]. At 30 fps that is endTime+99999 to endTime+333330, and any time
                // before endTime counts as out.
                val baseInterval = 33333L.coerceAtLeast(durationUs)
                val preWindow = baseInterval * 3
                val postWindow = baseInterval * 10
               return userTimeUs < (endTime + preWindow) || userTimeUs > (endTime + postWindow)
            }

            /**
             * 获取当前的seek时间戳
             *
             * 该方法用于解析当前 Seek 的目标时间戳。如果目标时间戳已经设置，则限制在范围内后返回。
             * 如果目标时间戳尚未设置，则根据 `userTimeUs`（当前播放时间）与倍速、范围等因素计算目标时间戳。
             *
             * @param userTimeUs 当前用户设置的播放时间戳
             * @param startTime Seek 的开始时间
             * @param endTime Seek 的结束时间
             * @param speed 播放速度
             * @return 当前 Seek 的目标时间戳
             */
            override fun resolveTarget(
                userTimeUs: Long,
                startTime: Long,
                endTime: Long,
                speed: Double
            ): Long {
                // An explicit target wins and is clamped. coerceIn throws if startTime is greater
                // than endTime.
                return if (targetTimeUs > -1) {
                    targetTimeUs.coerceIn(startTime, endTime)
                } else {
                    // Before startTime this snaps to startTime. Otherwise it steps one
                    // speed-scaled 1/30 s interval forward, capped at endTime. Example: 100000 at
                    // speed 2 gives 166666.
                    if (userTimeUs >= startTime) {
                        val minimumInterval = 33333L
                        userTimeUs.plus((minimumInterval * speed).toLong())
                        .coerceAtMost(endTime)
                    } else startTime
                }
            }

            /**
             * 当前时间戳是否在对应帧内
             *
             * @param userTimeUs 当前用户播放时间戳
             * @param frameTimeUs 当前帧时间戳
             * @param speed 播放速度
             * @return 当前帧是否包含用户时间戳
             */
            fun isTargetWithinFrame(
                userTimeUs: Long,
                frameTimeUs: Long,
                speed: Double
            ): Boolean {
                // Uses a fixed 1/30 s step, ignores durationUs, and does not clamp speed.
                val minimumInterval = 33333L
                // Example: speed 1, user 100000. A frame at 133332 is within, one at 133333 is
                // not.
                return userTimeUs + (minimumInterval * speed).toLong() > frameTimeUs
            }

        }

        /**
         *
         * ### seek 上一帧规则
         * 获取目标生命周期
         * @property listener ((DecodedFrame) -> Unit)? 帧监听
         * @property continuous [Boolean] 表示是否用于连续播放（如变速、倒放），影响精度与回调行为。
         * @property onPreSeek ((timeUs: Long, generation: Int) -> Unit)? Seek前的回调 为了实现seek前的指令及时下发（自定义辅助逻辑） 尽量避免在此事件进行耗时操作
         * @property targetTimeUs 支持连续seek 数值标记表示需要继续seek 不直接回调给上层  当前帧到达目标后 执行新的seek 可避免过多的遍历流程 并保持动画状态连续性 -1表示不更新seek
         */

        internal data class Prev(
            val continuous: Boolean?,
            override val targetTimeUs: Long,
            override val listener: ((DecodedFrame) -> Unit)?,
            override val onPreSeek: ((timeUs: Long, generation: Int) -> Unit)?
        ) : SeekPolicy() {

            /**
             * Prev aligns timestamps back to the previous frame boundary.
             */
            override val adjuster: FrameAdjuster = TimestampAdjuster.PrevFrameAdjuster

            /**
             * 判断当前帧时间是否已经足够接近目标帧时间，以决定是否结束 Seek 循环。
             *
             * @param userTimeUs   当前用户设置的播放时间戳
             * @param frameTimeUs  当前帧时间戳
             * @param endTime      Seek 的结束时间
             * @param startTime    Seek 的开始时间
             * @param totalTime    总时长
             * @param durationUs   帧时长（微秒）
             * @param speed        播放速度
             * @return             当前帧是否已经足够接近目标帧时间
             */
            override fun isTimeReached(
                userTimeUs: Long,
                frameTimeUs: Long,
                endTime: Long,
                startTime: Long,
                totalTime: Long,
                durationUs: Long, // 单位：微秒
                speed: Double
            ): Boolean {
                // The threshold is 49999 for the minimum 33333 interval, wider than Next's 0.9
                // because reverse seeks stop earlier.
                val frameInterval = 33333L.coerceAtLeast(durationUs)
                val bufferRatio = 1.5 // 倒播时提前 buffer 更多，可适当增加
                val threshold = (frameInterval * bufferRatio).toLong()
                // 1. 如果距结束时间不足一帧，直接视为已到达
                if (endTime - userTimeUs < frameInterval) return true
                // 2. 距离frameTimeUs足够接近时认为到达，乘以倍速限制空间
                val delta = ((frameTimeUs - userTimeUs) / speed.coerceAtLeast(1.0)).toLong()
                // Any frame earlier than the user time gives a negative delta and counts as
                // reached.
                return delta <= threshold
            }

            /**
             * 判断当前帧时间是否位于用户时间戳之后的缓冲区间内
             *
             * 缓冲区间为 [0, 1.5 个帧间隔]。
             *
             * @param userTimeUs 当前用户设置的播放时间戳
             * @param frameTimeUs 当前帧时间戳
             * @param endTime Seek 的结束时间（通常为文件末尾）
             * @param startTime Seek 的开始时间（通常为 0）
             * @param durationUs 帧时长（单位：微秒）
             * @return 当前帧时间是否处于该缓冲区间内
             */
            override fun isOutOfWindow(
                userTimeUs: Long,
                frameTimeUs: Long,
                endTime: Long,
                startTime: Long,   // for prevSeek typically 0
                durationUs: Long   // 单位：微秒
            ): Boolean {
                // 计算帧间距，考虑最小帧间隔或传入的durationUs，取较大的，保证最小合理时间窗
                val frameInterval = 33333L.coerceAtLeast(durationUs)
                // 缓冲系数（可根据实际帧率调优）
                val bufferinterval = (1.5 * frameInterval).toLong()
                // 计算帧时间与当前时间戳的差（正值表示当前时间在帧时间之前）
                val deltaUs = frameTimeUs - userTimeUs
                // 判断差值是否落在缓冲区间内
                return deltaUs in 0..bufferinterval
            }

            /**
             * 获取当前 Seek 的目标时间戳
             *
             * 如果 targetTimeUs 已设置，则限制在范围内后返回；
             * 否则根据当前播放时间和上一帧逻辑计算目标时间戳。
             *
             * @param userTimeUs 当前用户设置的播放时间戳
             * @param startTime Seek 的开始时间（通常为 0）
             * @param endTime Seek 的结束时间
             * @param speed 播放速度
             * @return 当前 Seek 的目标时间戳
             */
            override fun resolveTarget(
                userTimeUs: Long,
                startTime: Long,
                endTime: Long,
                speed: Double
            ): Long {
                // An explicit target is clamped to [startTime, endTime]. coerceIn throws if
                // startTime is greater than endTime.
                return if (targetTimeUs > -1) {
                    targetTimeUs.coerceIn(startTime, endTime)
                } else {
                    // Past endTime this snaps to endTime.
                    if(userTimeUs <= endTime) {
                        val frameInterval = 33333L
                        // The floor is startTime. Example: 100000 at speed 1.5 gives 100000
                        // - 49999 = 50001.
                        userTimeUs.minus((frameInterval * speed).toLong())
                            .coerceAtLeast(startTime)
                    } else endTime
                }

            }

            /**
             * 当前用户播放时间戳减去一个（按倍速放大的）帧间隔后是否小于帧时间
             *
             * @param userTimeUs 当前用户播放时间戳
             * @param frameTimeUs 当前帧时间戳
             * @param durationUs 帧时长（单位：微秒）
             * @param speed 播放速度
             * @return 当前帧是否已超出范围
             */
            fun isBeforeWindow(
                userTimeUs: Long,
                frameTimeUs: Long,
                durationUs: Long,
                speed: Double
            ): Boolean {
                // Speed is clamped to at least 1, so slow playback never narrows the margin.
                val frameInterval = 33333L.coerceAtLeast(durationUs)
                val threshold = frameInterval * speed.coerceAtLeast(1.0) // 倍速加大空间，保证安全
                // Example: durationUs 40000 and speed 2 give a threshold of 80000. With user
                // 200000, any frame after 120000 returns true.
                return userTimeUs - threshold.toLong() < frameTimeUs
            }

            /**
             * 当前用户播放时间戳是否处于当前帧范围内
             *
             * @param userTimeUs 当前用户播放时间戳
             * @param frameTimeUs 当前帧时间戳
             * @param speed 播放速度
             * @return 当前帧是否包含此 Seek 操作的用户时间戳
             */
            fun isPrevWithinFrame(
                userTimeUs: Long,
                frameTimeUs: Long,
                speed: Double
            ): Boolean {
                // Unlike isBeforeWindow, this ignores durationUs and uses the raw speed, so speed
                // 0.5 shrinks the step to 16666.
                val frameInterval = 33333L
                return userTimeUs - (frameInterval * speed).toLong() < frameTimeUs
            }
        }


    }
}
