/*
 * Describes a directional light with its direction, its color, a shadow flag and attenuation,
 * defaulting to direction (-1, -1, -1), a color built from Vector3.ONE, shadows on and attenuation
 * 1.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3

@Keep
data class DirectionLight(
    val direction: Vector3 = Vector3(-1f, -1f, -1f),
    val color: Vector3 = Vector3(Vector3.ONE),
    val enableShadow: Boolean = true,
    val attenuation: Float = 1f
)
