/*
 * Estimates a frame-count range from pixel area and a factor, then clamps a per-file value from
 * FFprobeKitHelper.getBitrate into that range. The min, mid and max counts are 1/6, 1/2 and 1/4 of
 * one shared estimate, and the per-file value falls back to -1 when the helper returns null.
 */
package com.quavetia.plugin.media.codec.common

import android.net.Uri
import com.quavetia.plugin.media.model.FileUri
import unnamed.FFprobeKitHelper

class FrameCountEstimator {
    companion object FrameCountEstimatorHelper {
        private const val defaultValue = -1

        fun getDefaultValue() = defaultValue

        /**
         * Area times 1000, divided by 100, times factor, divided by 15; e.g. 1920x1080 at factor
         * 1.0 gives 20,736,000 / 15 = 1,382,400, so min 230,400 and max 345,600.
         */
        private fun estimateCount(width: Int, height: Int, factor: Double): Int {
            return (width * height).toLong()
                .times(1000)
                .div(100)
                .times(factor)
                .div(15).toInt()
        }

        fun getMidCount(width: Int, height: Int, factor: Double): Int {
            return estimateCount(width, height, factor) / 2
        }

        fun getMinCount(width: Int, height: Int, factor: Double): Int {
            return estimateCount(width, height, factor) / 6
        }

        fun getMaxCount(width: Int, height: Int, factor: Double): Int {
            return estimateCount(width, height, factor) / 4
        }

        fun getFileDuration(fileUri: Uri): Long {
            return FFprobeKitHelper.getBitrate(fileUri) ?: getDefaultDuration().toLong()
        }

        fun getClampedCount(fileUri: Uri, width: Int, height: Int, factor: Double): Int {
            // coerceIn needs min <= max, which holds for a non-negative estimate; a -1 fallback is
            // lifted to the min count.
            return getFileDuration(fileUri).toInt()
                .coerceIn(getMinCount(width, height, factor), getMaxCount(width, height, factor))
        }

        fun getClampedCountForPath(filepath: String, width: Int, height: Int, factor: Double) : Int {
            return getFileDuration(FileUri.getOrCreate(filepath).uri).toInt()
                .coerceIn(getMinCount(width, height, factor), getMaxCount(width, height, factor))
        }

        fun getDefaultDuration(): Int {
            return getDefaultValue()
        }
    }
}
