/*
 * Merges consecutive captions into larger ones. A caller-supplied callback writes each caption's
 * text into a shared StringBuilder and decides where each group ends.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.annotation.Keep

@Keep
data class Caption(
    val startTime: Long,
    val endTime: Long,
    val text: String,
) {
    companion object {
        /**
         * Each group runs from the start of its first caption to the end of its latest one. For
         * example, captions 0–100 and 100–250 with no split in between give one Caption 0–250.
         */
        fun groupCaptions(
            captions: List<Caption>,
            append: (caption: Caption, startTime: Long, endTime: Long, current: StringBuilder) -> Boolean,
        ): List<Caption> {
            val result: MutableList<Caption> = mutableListOf()
            var startTime: Long = 0
            var endTime: Long = 0
            val builder = StringBuilder()
            for (caption in captions) {
                // startTime is reset only when the builder is empty. If the callback appends
                // nothing, the next caption becomes the group's new start.
                if (builder.isEmpty()) {
                    startTime = caption.startTime
                }
                endTime = caption.endTime
                // The callback itself must append text to the builder. Returning true emits the
                // group even when the builder is still empty.
                val shouldSplit: Boolean = append(caption, startTime, endTime, builder)
                if (shouldSplit) {
                    result += Caption(startTime, endTime, builder.toString())
                    builder.clear()
                }
            }
            // Emits any leftover text that the final callback did not split off.
            if (builder.isNotEmpty()) {
                result += Caption(startTime, endTime, builder.toString())
                builder.clear()
            }
            return result
        }

    }
}
