/*
 * Pairs a tag with replacement text that stays mutable after construction.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class ChangeTextModel(
    val tag: String,
    var changeText: String
)
