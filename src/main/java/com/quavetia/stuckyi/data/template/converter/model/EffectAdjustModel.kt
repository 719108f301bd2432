/*
 * Holds one effect adjustment as a string key and float value.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class EffectAdjustModel(
    val key: String,
    val value: Float
)
