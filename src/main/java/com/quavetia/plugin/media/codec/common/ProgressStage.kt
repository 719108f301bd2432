package com.quavetia.plugin.media.codec.common

/**
 * 进度阶段
 */
enum class ProgressStage(
	val order: Int,
	val lowerProgress: Float,
	val maxProgress: Float,
) {
	DOWNLOAD(0, 0f, 0.1f),
	VIDEO_FORMAT(1, 0f, 0.1f),
	VIDEO_FRAME(2, 0.1f, 0.2f),
	RE_ENCODING(3, 0.2f, 0.5f),
	TRANSCODING_FFMPEG(4, 0.5f, 0.8f),
	/**
	 * Several stages share order 4, and IMAGE shares 1 with VIDEO_FORMAT, so order alone does not
	 * identify a stage.
	 */
	TRANSCODING_CHECK(4, 0.8f, 0.85f),
	VIDEO_PASS_THROUGH(4, 0f, 0.85f),
	THUMBNAIL(5, 0.85f, 0.95f),
	TRANSITION_FRAME(6, 0.95f, 1.0f),
	IMAGE(1, 0f, 0.85f),
}

/** The share of the whole progress that the stage spans. */
val ProgressStage.weight: Float
	get() = maxProgress - lowerProgress
