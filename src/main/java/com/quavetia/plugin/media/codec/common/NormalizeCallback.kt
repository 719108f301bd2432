package com.quavetia.plugin.media.codec.common

/**
 * 标准化的回调
 */
interface NormalizeCallback {
	fun onCompleted(aveSpeed: Boolean)
	/**
	 * Declared as a property, so implementations supply a getter or field.
	 */
	val normalizer: MediaNormalizer.NormalizedResult
}
