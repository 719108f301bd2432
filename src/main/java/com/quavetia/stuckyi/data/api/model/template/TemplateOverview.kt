/*
 * Carries one template listing: URL prefixes, tags with their title, limit count and positions,
 * the templates, and categories with their indices, all nullable and null by default.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateTag

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
class TemplateOverview : Serializable, JsonSerializable {
    var cdnPrefix: String? = null
    var sharePreviewPrefix: String? = null
    var tagBridgeLimitCount: Int? = null
    var tagTitle: String? = null
    var tags: List<TemplateTag>? = null
    var tagPositions: List<TagPosition>? = null
    var templates: List<TemplateView>? = null
    var categories: List<TemplateCategory>? = null
    var categoryIndices: List<TemplateCategoryIndex>? = null

    /**
     * EMPTY is one shared object with mutable fields, so a change to it is seen by every user.
     */
    companion object {
        @Transient
        val EMPTY = TemplateOverview()
    }
}
