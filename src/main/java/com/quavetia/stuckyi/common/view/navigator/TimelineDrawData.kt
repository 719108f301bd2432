package com.quavetia.stuckyi.common.view.navigator

import com.quavetia.plugin.media.codec.common.SearchKeyProvider
import com.quavetia.plugin.media.codec.common.SearchType
import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 用於儲存時間軸上的單個 Node 資料
 */
class TimelineDrawData(
    val mediaHashId: Int,
    var subDrawData: List<Long>?,
    private val infoAdapter: MediaPlayerNavigator,
    private val isPip: Boolean = false,
) : SearchKeyProvider<Long> {
    /**
     * Set by callers. Not part of equality.
     */
    var startTimeUs: Long = 0
    var trimStartUs: Long = 0
    var offsetUs: Long = 0
    var trimEndUs: Long = 0
    var endTimeUs: Long = 0

    /**
     * isPip selects getMediaPlayInfoAt instead of getMediaPlayInfo. A missing info yields 0.
     */
    val worldEndTimeUs: Long
        get() {
            return if (isPip) {
                infoAdapter.getMediaPlayInfoAt(mediaHashId)?.visibleWorldEndTimeUs ?: 0
            } else {
                infoAdapter.getMediaPlayInfo(mediaHashId)?.visibleWorldEndTimeUs ?: 0
            }
        }

    val offsetTimeUs: Long
        get() {
            return if (isPip) {
                infoAdapter.getMediaPlayInfoAt(mediaHashId)?.visibleOffsetTime ?: 0
            } else {
                infoAdapter.getMediaPlayInfo(mediaHashId)?.visibleOffsetTime ?: 0
            }
        }

    val mediaPlayInfo: MediaPlayInfo?
        get() = if (isPip) {
            infoAdapter.getMediaPlayInfoAt(mediaHashId)
        } else {
            infoAdapter.getMediaPlayInfo(mediaHashId)
        }

    // 當前全畫面時間軸的時間
    val timelineEndUs: Long
        get() = worldEndTimeUs + offsetUs + trimEndUs

    //當前 TimelineData 顯示時間
    val durationUs: Long
        get() = endTimeUs - startTimeUs

    // 作為搜尋用的 key
    val timelineKeyUs: Long
        get() = offsetTimeUs + offsetUs + trimStartUs

    /**
     * Every SearchType uses the same key: offsetTimeUs + offsetUs + trimStartUs.
     */
    override fun getSearchKey(type: SearchType): Long = timelineKeyUs

    /** Thumbnail times of the clip, ascending and without repeats (they are searched in order). */
    fun updateThumbnailTimes(times: List<Long>?) {
        subDrawData = times?.distinct()?.sorted()
    }

    /** Moves the clip's start by timeUs while its left edge is dragged (0 when released). */
    fun applyStartTrim(timeUs: Long) {
        trimStartUs = timeUs
    }

    /** Moves the clip's end by timeUs while its right edge is dragged (0 when released). */
    fun applyEndTrim(timeUs: Long) {
        trimEndUs = timeUs
    }

    /** Shifts the whole clip by timeUs while a neighbour is trimmed (0 when released). */
    fun applyShift(timeUs: Long) {
        offsetUs = timeUs
    }

    /**
     * Compares identity fields only. Time fields are excluded, so nodes with different times can
     * be equal. hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineDrawData) return false

        if (mediaHashId != other.mediaHashId) return false
        if (subDrawData != other.subDrawData) return false
        if (infoAdapter != other.infoAdapter) return false
        return isPip == other.isPip
    }

    override fun hashCode(): Int {
        var result = mediaHashId
        result = 31 * result + (subDrawData?.hashCode() ?: 0)
        result = 31 * result + infoAdapter.hashCode()
        result = 31 * result + (if (isPip) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "TimelineDrawData(mediaHashId=$mediaHashId, listSubDrawData=$subDrawData, infoAdapter=$infoAdapter, isPip=$isPip)"
    }
}
