package com.quavetia.plugin.media.model.trim

import androidx.annotation.Keep

/**
 * The part of a media file that plays, from trimStartTimeUs to trimEndTimeUs in the file's own
 * time (microseconds).
 */
@Keep
data class TrimInfo(
    var trimStartTimeUs: Long,
    var trimEndTimeUs: Long,
) {
    fun durationUs(): Long = trimEndTimeUs - trimStartTimeUs
}
