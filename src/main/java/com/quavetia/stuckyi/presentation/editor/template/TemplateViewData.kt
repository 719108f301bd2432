package com.quavetia.stuckyi.presentation.editor.template

import com.quavetia.stuckyi.data.api.model.template.TemplateCategory

/**
 * A template category with the template items shown for it, one pager page an item.
 */
data class TemplateViewData(
    val category: TemplateCategory,
    val data: List<TemplateViewItem>
)
