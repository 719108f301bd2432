/*
 * Describes a playback instruction. It is either nothing, a local start and end time with an
 * optional post action, or a seek window. SeekInRange accepts a frame only if its hash passes the
 * optional hash filter and its timestamp falls inside the window.
 */
package com.quavetia.plugin.media.codec.decoder

sealed class PlaybackAction {

    object Noop : PlaybackAction()

    class TimeRangeAction(
        val localStartTimeUs: Long,
        val localEndTimeUs: Long,
        val postAction: (() -> Unit)?,
    ) : PlaybackAction()

    class SeekInRange(
        private val targetMediaInfoHashes: Set<Int>,
        val startTimeline: Long,
        val endTimeline: Long,
        val allowOneExceedFrame: Boolean,
        private val insideTargetMedia: Boolean,// 判断画面是否 需要判断在 media hash目标里
        val onEnd: (() -> Unit)?
    ) : PlaybackAction() {

        /**
         * 时间戳是否有效
         * ①判断mediaItem是否在待处理集合里
         * ②判断当前帧的时间戳是否在 [startTimeline..endTimeline]
         */
        fun isValidFrame(mediaHash: Int, currentTimeStampMs: Long): Boolean =
            (!insideTargetMedia || containsHash(mediaHash)) && inTimeRange(currentTimeStampMs)

        fun containsHash(mediaItemHash: Int) = targetMediaInfoHashes.contains(mediaItemHash)

        /**
         * The range is inclusive at both ends, so for 1000..2000 the timestamps 1000 and 2000 both
         * pass. If startTimeline is greater than endTimeline the range is empty and every frame is
         * rejected.
         */
        fun inTimeRange(currentTimeStampMs: Long) =
            (startTimeline..endTimeline).contains(currentTimeStampMs)
    }

}
