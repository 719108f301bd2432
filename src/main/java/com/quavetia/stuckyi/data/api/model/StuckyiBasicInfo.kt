/*
 * Serializable model carrying a nullable sns string list and a nullable ttsUsedLimit.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StuckyiBasicInfo(
    val sns: List<String>?,
    val ttsUsedLimit: Int?
) : Serializable
