/*
 * Point light settings of position, color, shadow flag and attenuation, defaulting to z = 30, unit
 * color, shadows on and attenuation 1.
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep

import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3

@Keep
data class PointLight(
        val position: Vector3 = Vector3(0f, 0f, 30f),
        val color: Vector3 = Vector3(Vector3.ONE),
        val enableShadow: Boolean = true,
        val attenuation: Float = 1f
)
