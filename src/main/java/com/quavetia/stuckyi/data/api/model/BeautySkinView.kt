/*
 * Holds a nullable smooth value and an id that defaults to -1.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class BeautySkinView(
    val id: Long = -1,
    val smooth: Int?
) : Serializable, JsonSerializable
