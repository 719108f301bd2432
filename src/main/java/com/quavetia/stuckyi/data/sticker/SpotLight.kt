/*
 * Holds spotlight parameters as an immutable data class in which every field has a default, so
 * callers pass only the values that differ; by default the light sits at z 30 and points along
 * (-1,-1,-1).
 */
package com.quavetia.stuckyi.data.sticker

import androidx.annotation.Keep
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector3

@Keep
data class SpotLight(
    val position:Vector3 = Vector3(0f,0f,30f),
    val direction:Vector3 = Vector3(-1f,-1f,-1f),
    val color:Vector3 = Vector3(Vector3.ONE),
    val useTargetPosition:Boolean = false,
    val targetposition:Vector3 = Vector3(0f,0f,0f),
    val targetDistance:Float = 1.0f,
    val enableShadow:Boolean = true,
    val enableOutRangeSpotShadow:Boolean = true,
    val attenuation:Float = 1f,
    val range:Float = 1f,
    val innerAngle: Float = 1.0f,
    val outerAngle: Float = 1.0f
)
