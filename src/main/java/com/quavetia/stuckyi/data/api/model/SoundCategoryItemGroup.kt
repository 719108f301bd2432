/*
 * Names a list of long ids by an optional position and title, and is compared by value.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
data class SoundCategoryItemGroup(
    val position: String?,
    val title: String?,
    val ids: List<Long>
) : Serializable, JsonSerializable
