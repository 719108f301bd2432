/*
 * Estimates a duration from a temporary file size, keeping one running average per size band in
 * the "cartoon" preferences file. Sizes fall into bands with upper bounds of 2, 4, 6, 8 and 10 MB,
 * plus an open "max" band. Each band stores its average under the band name and its sample count
 * under "count_" plus that name. getDurationPreference exposes the current estimate, and
 * recordDuration folds in a measured value.
 */
package com.quavetia.stuckyi.data.local

import android.content.Context
import com.f2prateek.rx.preferences2.Preference
import javax.inject.Inject

class CartoonPrefs @Inject constructor(
    context: Context
) : RxPreferenceStore(context, CARTOON_DURATION_PREFS_NAME, 0) {

    private data class Range(
        val name: String,
        val defaultDuration: Long
    )

    private val defaultRange = Range("max", 60_000)

    private val size2Mb = 1024 * 1024 * 2L
    private val size4Mb = 1024 * 1024 * 4L
    private val size6Mb = 1024 * 1024 * 6L
    private val size8Mb = 1024 * 1024 * 8L
    private val size10Mb = 1024 * 1024 * 10L

    /**
     * mutableMapOf keeps insertion order, so findRange checks the bounds from smallest to largest.
     * For example, a size of 5,242,880 is not below the 2 MB or 4 MB bound and lands in "6mb",
     * while exactly 10,485,760 falls through to "max".
     */
    private val rangeMap = mutableMapOf<Long, Range>().apply {
        put(size2Mb, Range("2mb", 3_000))
        put(size4Mb, Range("4mb", 6_000))
        put(size6Mb, Range("6mb", 9_000))
        put(size8Mb, Range("8mb", 12_000))
        put(size10Mb, Range("10mb", 15_000))
    }

    // First range whose upper size bound is above the file size, else the default
    private fun findRange(tempFileSize: Long): Range {
        val range = rangeMap.entries
        for (entry in range) {
            if (tempFileSize < entry.key) {
                return entry.value
            }
        }
        return defaultRange
    }

    fun getDurationPreference(tempFileSize: Long): Preference<Long> {
        val range = findRange(tempFileSize)
        return rxPreferences.getLong(range.name, range.defaultDuration)
    }

    // Keeps a running average of the durations recorded for the size range
    fun recordDuration(tempFileSize: Long, duration: Long) {
        val range = findRange(tempFileSize)
        // A negative stored count is treated as zero, so the next value restarts the average.
        val saveDurationCount = rxPreferences.getInteger("count_${range.name}", 0).get().let {
            if (it < 0) {
                0
            } else {
                it
            }
        }

        // With no earlier samples the stored value is ignored. Otherwise the old mean is weighted
        // by its count: a mean of 6,000 over 2 samples plus 9,000 gives (12,000 + 9,000) / 3 =
        // 7,000, and integer division drops any remainder.
        val newDurationTime = if (saveDurationCount == 0) {
            duration
        } else {
            val beforeTime = rxPreferences.getLong(range.name, range.defaultDuration).get()
            ((beforeTime * saveDurationCount) + duration) / (saveDurationCount + 1)
        }

        rxPreferences.getLong(range.name, range.defaultDuration).set(newDurationTime)
        // The count rises by one on every call and has no upper limit.
        rxPreferences.getInteger("count_${range.name}", 0).set(saveDurationCount + 1)
    }

    companion object {
        private const val CARTOON_DURATION_PREFS_NAME = "cartoon"
    }
}
