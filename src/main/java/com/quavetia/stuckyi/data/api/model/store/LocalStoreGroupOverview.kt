/*
 * Wraps a list of store groups; EMPTY is a shared instance with no groups.
 */
package com.quavetia.stuckyi.data.api.model.store

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class LocalStoreGroupOverview(
    val groups: List<StoreGroupView> = emptyList()
) : Serializable, JsonSerializable {
    companion object {
        val EMPTY = LocalStoreGroupOverview()
    }
}
