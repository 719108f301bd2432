package unnamed

import com.quavetia.plugin.media.codec.common.ProgressSegment
import com.quavetia.plugin.media.codec.common.ProgressStage
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

/**
 * 단계 진행도와 번역 텍스트를 관리하는 클래스.
 *
 * - 동일 Stage 내 Phase 전환 시 Surge 방지
 * - Stage 번역 결과 캐싱
 * - Higher-order function을 통한 ProgressMapper 지원
 */
class LoadingProgressTracker {

    /**
     * Resolved once when the tracker is constructed.
     */
    val loadingTitle: String = StuckyiApplication.getContext().getString(R.string.resource_loading_title)

    private var rawProgress: Float = 0f
    private var previousProgress: Float = 0f
    private var currentPhase: ProgressSegment? = null
    private var phaseOffset: Float = 0f

    /**
     * 현재 전체 진행도의 '번역 텍스트'.
     */
    var description: String? = null
        private set

    /**
     * 현재 전체 진행도 수치.
     */
    val progress: Float
        get() = progressMapper?.invoke(rawProgress) ?: rawProgress

    /**
     * 진행도 수치를 변환하는 함수.
     * progress 조회와 advance()의 반환값에 적용됨.
     */
    var progressMapper: ((Float) -> Float)? = null

    /**
     * Stage별 번역 텍스트 캐시.
     * 각 Stage의 description을 캐싱하여 중복 번역 요청을 방지.
     */
    private val phaseDescriptions = mutableMapOf<ProgressStage, String>()
    /**
     * 해당 Stage별 텍스트 조회
     */
    fun getPhaseDescription(type: ProgressStage): String {
        // Each stage's text is built on first request and reused afterwards. The text is a
        // stage-specific line and a shared line joined by a newline.
        return phaseDescriptions[type] ?: when (type) {
            ProgressStage.DOWNLOAD,
            ProgressStage.VIDEO_FRAME,
            ProgressStage.VIDEO_FORMAT,
            ProgressStage.IMAGE,
            ProgressStage.VIDEO_PASS_THROUGH -> {
                val app = StuckyiApplication.getContext()
                app.getString(R.string.resource_loading_android_20_desc) + "\n" + app.getString(R.string.resource_loading_android_desc)
            }
            ProgressStage.RE_ENCODING -> {
                val app = StuckyiApplication.getContext()
                app.getString(R.string.resource_loading_android_50_desc) + "\n" + app.getString(R.string.resource_loading_android_desc)
            }
            ProgressStage.TRANSCODING_FFMPEG,
            ProgressStage.TRANSCODING_CHECK -> {
                val app = StuckyiApplication.getContext()
                app.getString(R.string.resource_loading_android_85_desc) + "\n" + app.getString(R.string.resource_loading_android_desc)
            }
            ProgressStage.THUMBNAIL,
            ProgressStage.TRANSITION_FRAME -> {
                val app = StuckyiApplication.getContext()
                app.getString(R.string.resource_loading_android_100_desc) + "\n" + app.getString(R.string.resource_loading_android_desc)
            }
        }.also { phaseDescriptions[type] = it }
    }

    /**
     * 새로운 ProgressSegment로 전환합니다.
     *
     * - 다른 Stage인 경우: 현재 진행도를 기준 진행도로 저장하고 phaseOffset을 갱신
     * - 같은 Stage 내 전환: 기준 진행도와 offset 유지 (Surge 방지)
     *
     * @param phase 새로 진입할 Phase
     * @return 매핑된(또는 현재) progress를 반환 (mapper가 없으면 현재 progress)
     */
    fun advance(phase: ProgressSegment): Float {
        // Stage가 같으면 offset 유지 (Surge 방지)
        // Stage가 다르면 현재 값이 기준 진행도가 됨
        if (currentPhase?.isSameStageAfter(phase) != true) {
            // The progress reached so far becomes the base for the new stage.
            previousProgress = rawProgress
            // 같은 그룹 내 전환이 아닐 때만 오프셋 갱신
            // 단, "이전 그룹보다 큰 경우"에만 적용 (작업 순서가 거꾸로 된 경우 오류 방지)
            phaseOffset = if (phase.stage.order > (currentPhase?.stage?.order ?: 0)) {
                currentPhase?.baseProgress ?: 0f
            } else {
                0f
            }
        }

        // Clamping keeps rawProgress within 0..1 and never decreasing. For example, at 0.4 a
        // computed 0.3 stays 0.4 and a computed 1.2 becomes 1.0. Because rawProgress never exceeds
        // 1, the lower bound never exceeds the upper one.
        currentPhase = phase

        // 해당 Stage의 description 업데이트
        description = getPhaseDescription(phase.stage)

        // 현재 phase의 진행도 계산
        // 이전 진행도보다 작아지지 않고 1을 넘지 않도록 clamp 한다.
        rawProgress = phase
            .progressAt(previousProgress, phaseOffset)
            .coerceIn(rawProgress, 1f)

        // rawProgress itself stays unmapped, so clamping always compares raw values.
        return progressMapper?.invoke(rawProgress) ?: rawProgress
    }
}
