/*
 * Immutable serializable bundle of a CDN prefix with optional lists of filters, filter groups and
 * beauty skins.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable
import unnamed.JsonSerializable

@Keep
data class FilterOverview constructor(
    val cdnPrefix: String?,
    val filters: List<SpecialFilterView>?,
    val groups: List<SpecialFilterGroupView>?,
    val skins: List<BeautySkinView>?
) : Serializable, JsonSerializable {
    companion object {
        /**
         * EMPTY holds a blank prefix and null lists, not empty ones.
         */
        @Transient
        val EMPTY = FilterOverview(
            "",
            null,
            null,
            null
        )
    }
}
