/*
 * Holds a width and a height as a pair of Float values.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class SizeIOS(
    val width: Float,
    val height: Float
)
