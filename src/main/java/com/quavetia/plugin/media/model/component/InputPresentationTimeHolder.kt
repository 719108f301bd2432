/*
 * Tracks the latest start time, duration and presentation time of each input, keyed by an integer
 * id. An entry is created on the first update for an id, and the getters return null for ids that
 * were never updated. With adjustableBy30Fps set, a time within five frames of the end is snapped
 * down to a whole-frame step measured from the start.
 */
package com.quavetia.plugin.media.model.component

class InputPresentationTimeHolder {

    private val holderMap = LinkedHashMap<Int, Holder>()

    fun getCurrentTimeUs(id: Int): Long? = holderMap[id]?.currentTimeUs

    fun getDurationUs(id: Int): Long? = holderMap[id]?.durationUs

    fun getStartTimeUs(id: Int): Long? = holderMap[id]?.startTimeUs

    fun update(
        id: Int,
        startPresentationTimeUs: Long,
        presentationTimeUs: Long,
        durationUs: Long,
        adjustableBy30Fps: Boolean
    ) {
        var holder = holderMap[id]
        if (holder == null) {
            holder = Holder()
            holderMap[id] = holder
        }
        holder.updateInputPresentationTime(
            startPresentationTimeUs,
            presentationTimeUs,
            durationUs,
            adjustableBy30Fps
        )
    }

    private class Holder(
        var startTimeUs: Long = 0L,
        var currentTimeUs: Long = 0L,
        var durationUs: Long = 0L
    ) {
        private var lastCurrentTimeUs = 0L

        fun updateInputPresentationTime(
            startPresentationTimeUs: Long,
            presentationTimeUs: Long,
            durationUs: Long,
            adjustableBy30Fps: Boolean
        ) {
            this.startTimeUs = startPresentationTimeUs
            this.durationUs = durationUs
            val playForward = presentationTimeUs >= lastCurrentTimeUs
            // Saves the previous call's output, which the forward branch below uses as a floor.
            lastCurrentTimeUs = currentTimeUs

            // 接近尾部时，把当前时间对齐到单帧时长的边界
            var outCurrentTimeUs = presentationTimeUs
            if (adjustableBy30Fps) {
                val relativeCurrentTimeUs = presentationTimeUs - startPresentationTimeUs
                // Example with a frame length of 1000 us, duration 10500 and relative time 7800:
                // 7800 + 5000 > 10500, so maxProgressUs = 7800 - 500 = 7300, segmentCount = 7, and
                // the output is start + 7000.
                if (relativeCurrentTimeUs + TrimConstant.ONE_FRAME_DURATION * 5 > durationUs) {

                    val maxProgressUs =
                        relativeCurrentTimeUs - durationUs % TrimConstant.ONE_FRAME_DURATION
                    val maxSegmentMs = TrimConstant.ONE_FRAME_DURATION / 1000
                    val segmentCount = maxProgressUs / TrimConstant.ONE_FRAME_DURATION
                    // Going forward, the output never drops below the previous output. Going
                    // backward, the snapped value is used as it is.
                    outCurrentTimeUs = if (playForward) {
                        Math.max(
                            lastCurrentTimeUs,
                            maxSegmentMs * 1000L * segmentCount + startPresentationTimeUs
                        )
                    } else {
                        maxSegmentMs * 1000L * segmentCount + startPresentationTimeUs
                    }
                }
            }
            currentTimeUs = outCurrentTimeUs
        }
    }
}
