/*
 * Holds a store listing of groups and packages with an optional CDN prefix, serializable by Java
 * serialization or to a JSON string.
 */
package com.quavetia.stuckyi.data.api.model.store

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable
import unnamed.JsonSerializable.JsonSerialization

@Keep
data class StoreOverview(
    val cdnPrefix: String? = null,
    val groups: List<StoreGroupView> = emptyList(),
    val packages: List<StorePackageView> = emptyList()
): Serializable, JsonSerializable {
    override fun toJSON(): String {
        return JsonSerialization.toJsonString(this)
    }

    companion object {
        /**
         * Shared default instance with a null prefix and empty group and package lists.
         */
        val EMPTY = StoreOverview()
    }
}
