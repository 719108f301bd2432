/*
 * Describes a filter group by its display text, order, a FilterType defaulting to SERVER and the
 * filter ids it contains.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import unnamed.JsonSerializable
import java.io.Serializable

@Keep
class SpecialFilterGroupView : Serializable, JsonSerializable {
    var id: Long = -1L
    var name: String? = ""
    var subName: String? = ""
    var thumbnail: String? = ""
    var updated: Long? = 0
    var order: Int = 0
    var type: FilterType? = FilterType.SERVER
    var prevFilterId: Long? = 0
    /**
     * Starts as an empty list but is nullable, so readers must handle null after assignment.
     */
    var filterIds: List<Long>? = emptyList()
    var isNew: Boolean? = false
}
