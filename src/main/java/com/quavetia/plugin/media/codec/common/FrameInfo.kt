/*
 * Immutable record of one sample: whether it is an I-frame, its presentation time in microseconds
 * and its track index. Equality and hashing use all three fields.
 */
package com.quavetia.plugin.media.codec.common

class FrameInfo : SearchKeyProvider<Long> {

    private val iFrame: Boolean
    val presentationTimeUs: Long
    private val trackIndex: Int

    /**
     * Every SearchType yields the presentation time alone, so samples at the same time on
     * different tracks share a search key while staying unequal.
     */
    override fun getSearchKey(type: SearchType): Long {
        return presentationTimeUs
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrameInfo) return false

        if (iFrame != other.iFrame) return false
        if (presentationTimeUs != other.presentationTimeUs) return false
        if (trackIndex != other.trackIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (iFrame) 1 else 0
        result = 31 * result + presentationTimeUs.hashCode()
        result = 31 * result + trackIndex
        return result
    }

    override fun toString(): String {
        return "FrameInfo(iFrame=$iFrame, presentationTimeUs=$presentationTimeUs, trackIndex=$trackIndex)"
    }

    constructor(iFrame: Boolean, presentationTimeUs: Long, trackIndex: Int) {
        this.iFrame = iFrame
        this.presentationTimeUs = presentationTimeUs
        this.trackIndex = trackIndex
    }
}
