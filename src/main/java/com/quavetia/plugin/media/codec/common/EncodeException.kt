/*
 * Encoding failure tagged with a sealed Reason; ResolutionReason keeps only srcWidth and
 * srcHeight, FlagReason an optional sm flag.
 */
package com.quavetia.plugin.media.codec.common

/**
 * 编码异常
 */
class EncodeException(val reason: Reason) : Exception() {

	sealed class Reason {

		class ResolutionReason(
			videoMime: String,
			isLowIFrame: Boolean,
			val srcWidth: Int,
			val srcHeight: Int,
			audioTrackIndex: Int
		) : Reason()

		class FlagReason : Reason() {
			var sm: Boolean? = null
		}
	}
}
