/*
 * Pairs a transition's meta with an integer media hash id and a duration.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class TransitionMetaModel(
    val mediaHashId: Int,
    val duration: Long,
    val meta: TrackContentTransitionIOS
)
