/*
 * Resume request: optional media hash, start time, and optional loop window bounds.
 */
package com.quavetia.plugin.media.codec.decoder

data class ResumeParam(
    val mediaHash: Int?,
    val presentationTimeUs: Long,
    val loop: Boolean = false,
    val loopStartPresentationTimeUs: Long? = null,
    val loopEndPresentationTimeUs: Long? = null
)
