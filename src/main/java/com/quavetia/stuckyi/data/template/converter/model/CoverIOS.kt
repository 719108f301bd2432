/*
 * Groups a cover's text, sticker and video-effect contents with an optional render base size.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CoverIOS(
    val textContents: List<TextContentsIOS>,
    val stickerContents: List<StickerContentIOS>,
    val videoEffectContents: List<VideoEffectContentsIOS>,
    val renderBaseSize: DoubleArray?
) {
    /**
     * This is overridden because a data class would hash and compare the DoubleArray by reference.
     * Here a null size hashes as 0, and equals matches sizes by content.
     */
    override fun hashCode(): Int {
        var result = textContents.hashCode()
        result = 31 * result + stickerContents.hashCode()
        result = 31 * result + videoEffectContents.hashCode()
        result = 31 * result + (renderBaseSize?.contentHashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoverIOS) return false
        return textContents == other.textContents &&
            stickerContents == other.stickerContents &&
            videoEffectContents == other.videoEffectContents &&
            renderBaseSize.contentEquals(other.renderBaseSize)
    }
}
