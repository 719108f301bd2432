/*
 * Describes a background category by id, title, member background ids, template flag and optional
 * type.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.BackgroundCategoryType

@Keep
data class CategoryData(
    var backgroundIds: List<Int>,
    var id: Long,
    var isTemplateCategory: Boolean,
    var title: String,
    var type: BackgroundCategoryType? = null
)
