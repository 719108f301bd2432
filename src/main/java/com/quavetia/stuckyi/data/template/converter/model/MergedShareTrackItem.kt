/*
 * Pairs a track with its optional shared tracks and computes its durations once, when the object
 * is built.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class MergedShareTrackItem(
    val trackModel: TemplateTrackModel,
    val shareTrackList: List<TemplateTrackModel>?
) {
    // 변경된 속도 값에 따라 재생 시간 계산
    val totalDuration = trackModel.duration
    /**
     * Duration divided by speed: duration 3000 at speed 2 gives 1500.
     */
    val speedAppliedTotalDuration: Long = (trackModel.duration / trackModel.speed).toLong()

    fun hasId(mediaHashId: Int?): Boolean {
        // A null id never matches, even against a null mediaHashId.
        if (mediaHashId == null) return false
        return trackModel.mediaHashId == mediaHashId
    }
}
