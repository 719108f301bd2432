/*
 * One weighted share of a stage-based progress bar; progressAt adds the segment's contribution to
 * a running total.
 */
package com.quavetia.plugin.media.codec.common

/**
 * 进度分段
 */
class ProgressSegment(
	val stage: ProgressStage,
	val weight: Float,
	val baseProgress: Float = stage.maxProgress,
	private val scale: Float = 1f,
) {
	fun isSameStageAfter(
		earlier: ProgressSegment
	) : Boolean {
		return stage == earlier.stage && !isEarlierStage(earlier)
	}

	private fun isEarlierStage(
		earlier: ProgressSegment
	): Boolean {
		return earlier.weight < weight && earlier.weight == earlier.stage.lowerProgress
	}

	fun progressAt(
		progress: Float = 0f,
		earlierProgress: Float = stage.lowerProgress
	): Float {
		// For RE_ENCODING with weight 0.5 and the defaults for baseProgress and earlierProgress:
		// 0.1 + (0.5 - 0.2) * 0.5 * 1 = 0.25.
		return progress + (baseProgress - earlierProgress) * weight * scale
	}

	/** The same segment with its scale multiplied by factor. */
	fun scaled(factor: Float): ProgressSegment = ProgressSegment(stage, weight, baseProgress, scale * factor)
}
