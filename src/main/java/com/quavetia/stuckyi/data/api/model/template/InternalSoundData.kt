/*
 * One sound entry with title and file, whose duration defaults to 0f when omitted.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
data class InternalSoundData(
    val title: String?,
    val file: String?,
    val duration: Float? = 0f
) : Serializable, JsonSerializable
