package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * 스타일 적용 대상 미디어 정보.
 *
 * @property items 대상 미디어 목록
 * @property worldEndTimeUs 월드 끝 시간 (마이크로초)
 * @property ratio 비율
 */
data class StyleTargetMediaInfo(
    val items: List<MediaPlayInfo>,
    private val worldEndTimeUs: Long,
    val ratio: Double,
)
