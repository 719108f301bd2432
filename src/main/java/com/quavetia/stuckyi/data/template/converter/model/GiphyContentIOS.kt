/*
 * Holds one Giphy item of a template as immutable values. Anchor, order, duration, transform, URL,
 * identifier and keyframe list must always be passed, while animation, chroma key and anchor
 * source default to null.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class GiphyContentIOS(
    val anchor: TemplateAnchorIOS,
    val order: Int,
    val animation: AnimationModelIOS? = null,
    val chromakeyData: ChromakeyDataModelIOS? = null,
    val duration: CMTime,
    val version: Int,
    val giphyID: String,
    val transform: TransformModelIOS,
    val giphyURLString: String,
    val keyFrameList: List<KeyFrameIOS>?,
    val anchorSource: ProjectAnchorSourceModelIOS? = null,
    val identifier: String
)
