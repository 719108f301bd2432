package com.quavetia.plugin.media.codec.common

/**
 * 标准化的回调
 */
interface NormalizeCallback {
	fun release(isCanceled: Boolean)
	/**
	 * Runs the task on the calling thread and returns what it made of the source.
	 */
	fun normalize(): MediaNormalizer.NormalizedResult
}
