/*
 * Holds transition apply types and an outro track key, both nullable.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class StyleInfoModelIOS(
    val transitionApplyTypes: List<TransitionApplyTypesIOS>?,
    val outroTrackKey: String?
)
