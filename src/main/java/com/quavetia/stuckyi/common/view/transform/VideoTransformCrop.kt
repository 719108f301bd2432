package com.quavetia.stuckyi.common.view.transform

import com.quavetia.plugin.media.model.VideoTransform

// The crop of a media transform read as properties, as the outline and transform views read it:
// each edge's inset fraction, and the share of the source left after the crop.

val VideoTransform.cropScaleX: Float
    get() = getCropScaleX()

val VideoTransform.cropScaleY: Float
    get() = getCropScaleY()

val VideoTransform.cropTransLeft: Float
    get() = getCropTransLeft()

val VideoTransform.cropTransTop: Float
    get() = getCropTransTop()

val VideoTransform.cropTransRight: Float
    get() = getCropTransRight()

val VideoTransform.cropTransBottom: Float
    get() = getCropTransBottom()
