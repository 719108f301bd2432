/*
 * Open base category with an id of -1 until set, a display order, title, thumbnail, template ids,
 * and default and new flags; the cover category adds its own ids.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
open class TemplateCategory : Serializable, JsonSerializable {
    var id = -1
    var order: Int = 0
    var title: String? = null
    var thumbnail: String? = null
    var templateIds: List<Long>? = emptyList()
    var defaultCategory: Boolean = false
    var isNew: Boolean = false
}
