/*
 * Bundles a media hash id with its animation, in both AnimationModel and AnimationModelIOS form.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.stuckyi.media.model.AnimationModel

@Keep
data class TrackMotionMetaModel(
    val mediaHashId: Int,
    val animationModel: AnimationModel,
    val animationModelIOS: AnimationModelIOS,
)
