/*
 * Holds one cover-template listing: URL prefixes, the templates, their categories and category
 * indices, each nullable and null by default.
 */
package com.quavetia.stuckyi.data.api.model.template

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex

import java.io.Serializable

import unnamed.JsonSerializable

@Keep
class CoverTemplateOverview : Serializable, JsonSerializable {
    var cdnPrefix: String? = null
    var sharePreviewPrefix: String? = null
    var coverTemplates: List<CoverTemplateView>? = null
    var categories: List<CoverTemplateCategory>? = null
    var categoryIndices: List<CoverTemplateCategoryIndex>? = null

    /**
     * EMPTY is one shared object with mutable fields, so a change to it is seen everywhere.
     */
    companion object {
        @Transient
        val EMPTY = CoverTemplateOverview()
    }
}
