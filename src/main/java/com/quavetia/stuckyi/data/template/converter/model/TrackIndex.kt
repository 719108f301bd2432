/*
 * Pairs an iosMetaIndex with a TrackPosition as an immutable value.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class TrackIndex(
    val iosMetaIndex: Int,
    val trackPosition: TrackPosition,
)
