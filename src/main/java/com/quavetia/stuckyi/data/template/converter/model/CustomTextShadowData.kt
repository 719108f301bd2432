/*
 * Holds a text shadow's color, opacity, blur, distance and angle, plus a format version.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

@Keep
data class CustomTextShadowData(
    val version: Int = 1,
    val color: ColorIOS,
    val opacity: Float,
    val blur: Float,
    val distance: Float,
    val angle: Float
)
