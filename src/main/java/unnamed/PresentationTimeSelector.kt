/*
 * Decides which frames of a timeline to select, emit and report progress for, in one of three
 * modes: a time range sampled at a speed-scaled interval, one time point, or a list of time
 * points. configure must run first with the source frame rate, since it sets frameIntervalUs,
 * durationUs and frameCount, which the other checks read and which stay zero until then. Callers
 * pass the current output time and ptsNum, which the checks compare with frameCount as a running
 * count of frames taken. In list mode shouldEmit advances the target time itself, and
 * pollNextSegment reports that target once per segment.
 */
package unnamed

import kotlin.math.min

sealed class PresentationTimeSelector(
    val filePath: String,
    val outDirPath: (Int) -> String,
    val outFilePath: (Int, Long) -> String
) {
    class RangeTimeSelector(
        filePath: String,
        outDirPath: (Int) -> String,
        outFilePath: (Int, Long) -> String,
        val startPresentationTimeUs: Long,
        val endPresentationTimeUs: Long,
        val speed: Double
    ) : PresentationTimeSelector(
        filePath = filePath,
        outDirPath = outDirPath,
        outFilePath = outFilePath
    )

    class SinglePointTimeSelector(
        filePath: String,
        outDirPath: (Int) -> String,
        outFilePath: (Int, Long) -> String,
        val presentationTimeUs: Long
    ) : PresentationTimeSelector(
        filePath = filePath,
        outDirPath = outDirPath,
        outFilePath = outFilePath
    ) {
        /**
         * Starts at the requested time; configure and updateCurrentTimeUs can replace it.
         */
        var currentTimeUs = presentationTimeUs
    }

    class ListTimeSelector(
        filePath: String,
        outDirPath: (Int) -> String,
        outFilePath: (Int, Long) -> String,
        val presentationTimeUsList: List<Long>
    ) : PresentationTimeSelector(
        filePath = filePath,
        outDirPath = outDirPath,
        outFilePath = outFilePath
    ) {
        /**
         * Falls back to 0 when the list is empty.
         */
        var currentTimeUs = presentationTimeUsList.firstOrNull() ?: 0L
        /**
         * Together with lastEndUs, records the segment that pollNextSegment last answered, so the
         * same segment is not reported twice.
         */
        var lastStartUs: Long? = null
        var lastEndUs: Long? = null

        /**
         * Moves to the first listed time, in list order, that is later than the current target, or
         * to 0 when none is, e.g. [1,000,000, 2,000,000] at 2,000,000 gives 0.
         */
        fun advanceToNextTimestamp() {
            currentTimeUs =
                presentationTimeUsList.firstOrNull { currentTimeUs < it } ?: 0L
        }
    }

    private var frameIntervalUs = 0L
    private var durationUs = 0L
    private var frameCount = 0

    /**
     * Range mode selects while output time is before start + durationUs and fewer than frameCount
     * frames are taken; single mode selects only the first frame; list mode selects while any
     * listed time is still ahead.
     */
    fun shouldSelectFrame(currentOutputTime: Long, ptsNum: Int) = when (this) {
        is RangeTimeSelector -> {
            currentOutputTime < startPresentationTimeUs + durationUs && ptsNum < frameCount
        }

        is SinglePointTimeSelector -> {
            ptsNum == 0
        }

        is ListTimeSelector -> {
            presentationTimeUsList.any { currentOutputTime < it } && ptsNum < frameCount
        }
    }

    /**
     * Has no effect in range or list mode.
     */
    fun updateCurrentTimeUs(presentationTimeUs: Long) {
        if (this is SinglePointTimeSelector) {
            currentTimeUs = presentationTimeUs
        }
    }

    /**
     * For single and list mode, isBufferEnd forces the emit of a pending target even if output
     * time never reaches it; in list mode a true result also advances the target, so calling this
     * twice for one frame skips a listed time.
     */
    fun shouldEmit(
        currentOutputTime: Long,
        endOutputTime: Long,
        ptsNum: Int,
        isBufferEnd: Boolean
    ) = when (this) {
        is RangeTimeSelector -> {
            // The first frame is emitted once output reaches the start; each later one only when
            // output time is more than frameIntervalUs past endOutputTime.
            currentOutputTime >= startPresentationTimeUs &&
                    (ptsNum == 0 || ptsNum > 0 && currentOutputTime - endOutputTime > frameIntervalUs)
        }

        is SinglePointTimeSelector -> {
            (currentOutputTime >= currentTimeUs || isBufferEnd) && ptsNum == 0
        }

        is ListTimeSelector -> {
            ((currentOutputTime >= currentTimeUs || isBufferEnd) && ptsNum < frameCount)
                .also { if (it) advanceToNextTimestamp() }
        }
    }

    fun getFrameCount(): Int = frameCount

    fun getProgress(currentOutputTime: Long) = when (this) {
        is RangeTimeSelector -> {
            val videoLength = durationUs
            // Also guards the division below, since durationUs stays 0 before configure runs.
            if (videoLength == 0L) {
                1f
            } else {
                // E.g. start 1,000,000, duration 4,000,000 and output 3,000,000 give 0.5; the
                // result is capped at 1 but not floored, so it is negative before the start.
                min(1.0f, (currentOutputTime - startPresentationTimeUs).toFloat() / durationUs)
            }
        }

        else -> 1f
    }

    fun configure(sourceFrameRate: Int, mappedTimeUs: Long?) {
        when (this) {
            is RangeTimeSelector -> {
                // sourceFrameRate must be positive, and frameIntervalUs nonzero, or the Long
                // divisions throw ArithmeticException; e.g. 30 fps gives 33,333, speed 2 gives
                // 66,666, and range 0 to 2,000,000 gives durationUs 1,966,667 and frameCount 29.
                val srcIntervalUs = 1_000_000L / sourceFrameRate
                frameIntervalUs = (srcIntervalUs * speed).toLong()
                durationUs = endPresentationTimeUs - startPresentationTimeUs - srcIntervalUs
                frameCount = (durationUs / frameIntervalUs).toInt()
            }

            is SinglePointTimeSelector -> {
                frameCount = 1
                // mappedTimeUs can only move the target earlier, e.g. requested 5,000,000 and
                // mapped 4,800,000 give 4,800,000.
                currentTimeUs =
                    mappedTimeUs?.let { min(it, presentationTimeUs) } ?: presentationTimeUs
            }

            is ListTimeSelector -> {
                // As in single mode, a mapped time earlier than the first listed time replaces it
                // as the starting target.
                frameCount = presentationTimeUsList.size
                var firstTimeUs = presentationTimeUsList.firstOrNull() ?: 0L
                mappedTimeUs?.let {
                    if (firstTimeUs > it) {
                        firstTimeUs = it
                    }
                }
                currentTimeUs = firstTimeUs
            }
        }
    }

    fun getSelectedTimeUs(): Long = when (this) {
        is RangeTimeSelector -> startPresentationTimeUs
        is SinglePointTimeSelector -> currentTimeUs
        is ListTimeSelector -> currentTimeUs
    }

    /**
     * Only list mode returns a time: the current target, when it lies more than 3,000,000 µs after
     * startTimeUs and endTimeUs differs from the last reported end; e.g. target 10,000,000 and
     * segment start 5,000,000 return 10,000,000, and a repeat call with the same start returns
     * null. A segment whose start is not after the last reported one returns null, and a target
     * within 3,000,000 µs clears lastStartUs.
     */
    fun pollNextSegment(startTimeUs: Long, endTimeUs: Long): Long? = when (this) {
        is ListTimeSelector -> {
            if (lastStartUs?.let { startTimeUs <= it } == true) {
                null
            } else if (currentTimeUs - startTimeUs > 3_000_000) {
                if (lastEndUs == endTimeUs) {
                    null
                } else {
                    lastEndUs = endTimeUs
                    lastStartUs = startTimeUs
                    currentTimeUs
                }
            } else {
                lastStartUs = null
                null
            }
        }

        else -> null
    }
}
