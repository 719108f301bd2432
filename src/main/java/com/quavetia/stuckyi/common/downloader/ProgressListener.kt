package com.quavetia.stuckyi.common.downloader

/**
 * This object keeps no state, and every progress value is accepted and dropped, whatever its
 * range.
 */
object ProgressListener {

	/** Ignores progress updates. */
	operator fun invoke(progress: Float) {}
}
