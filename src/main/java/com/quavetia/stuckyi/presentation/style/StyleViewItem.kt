/*
 * Holds one style template for display, with ids for identity and grouping and flags for selection
 * and the new badge. thumbnailUrl is recomputed on every read; a null thumbnail leaves the path
 * ending in a slash, so prefix "p/" with id 7 gives "p/template/7/".
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.stuckyi.data.api.model.template.TemplateView

data class StyleViewItem(
        val id: Long,
        val categoryId: Long,
        val templateView: TemplateView,
        private val cdnPrefix: String,
        var hasUsed: Boolean
) {

    // Thumbnail location built from the CDN prefix and the template's id.
    val thumbnailUrl: String
        get() = "${cdnPrefix}template/${templateView.id}/${templateView.thumbnail ?: ""}"

    /**
     * Kept outside the constructor, so it does not take part in equality.
     */
    var isSelected = false

    fun shouldShowNewBadge(): Boolean {
        // A null isNew counts as not new.
        return !hasUsed && templateView.isNew == true
    }
}
