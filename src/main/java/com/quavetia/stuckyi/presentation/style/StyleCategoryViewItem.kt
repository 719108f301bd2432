/*
 * Groups one category's style items under an id that the adapter uses as its stable id.
 */
package com.quavetia.stuckyi.presentation.style

import com.quavetia.stuckyi.data.api.model.template.TemplateCategory

data class StyleCategoryViewItem(
        val id: Long,
        val category: TemplateCategory,
        val items: List<StyleViewItem>
) {
    /**
     * This is declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var isSelected = false
}
