/*
 * Pairs a template track model with an integer index.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class SelectableTrackItem(
    val trackModel: TemplateTrackModel,
    val index: Int
)
