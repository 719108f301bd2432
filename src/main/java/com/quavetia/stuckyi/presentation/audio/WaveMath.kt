package com.quavetia.stuckyi.presentation.audio

class WaveMath {
    companion object {
        // x offset of a time relative to the start of the visible range
        @JvmStatic
        fun scaledDelta(time: Long, endTime: Long, startTime: Long, pixelWidth: Float): Float {
            // Subtracting the scaled start maps startTime to 0 and endTime to pixelWidth.
            return time.scaleToWidth(endTime, startTime, pixelWidth) - startTime.scaleToWidth(
                endTime,
                startTime,
                pixelWidth
            )
        }

        /**
         * When endTime equals startTime the difference is 0, and the float division yields
         * infinity or NaN rather than throwing.
         */
        fun Long.scaleToWidth(endTime: Long, startTime: Long, pixelWidth: Float): Float =
            (this.toFloat() / (endTime - startTime) * pixelWidth)
    }
}
