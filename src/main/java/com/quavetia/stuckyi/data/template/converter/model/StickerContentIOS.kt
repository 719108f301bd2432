/*
 * Holds one sticker's anchor, timing, transform and keyframe data. stickerId is parsed from
 * stickerKey on each read.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class StickerContentIOS(
    val anchor: TemplateAnchorIOS,
    val order: Int,
    val animation: AnimationModelIOS? = null,
    val chromakeyData: ChromakeyDataModelIOS? = null,
    val duration: CMTime,
    val version: Int,
    val stickerKey: String,
    val transform: TransformModelIOS,
    val keyFrameList: List<KeyFrameIOS>?,
    val anchorSource: ProjectAnchorSourceModelIOS?,
    val identifier: String,
    val isStyleContent: Boolean = false
) {
    /**
     * Takes the second underscore-separated part, so "abc_42" gives 42. A key with no underscore
     * throws IndexOutOfBoundsException.
     */
    val stickerId: Long
        get() = stickerKey.split("_")[1].toLong()
}
