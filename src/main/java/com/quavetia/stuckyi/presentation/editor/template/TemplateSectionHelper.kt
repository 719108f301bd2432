/*
 * Picks the categories or tags assigned to one screen position, and also holds a shared title and
 * a check for one fixed id. Each selector keeps only the position entries that match, then looks
 * up their id lists in the full catalogue. It walks the entries in order and then the ids in
 * order, so the result follows the order of the position data, not the catalogue.
 */
package com.quavetia.stuckyi.presentation.editor.template

import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.fendezo.vitacn.R

object TemplateSectionHelper {

    /**
     * Read from the application instance when this object is first used, so that instance must
     * already exist by then.
     */
    val favoritesAndRecentsTitle: String =
        StuckyiApplication.instance.getString(R.string.text_font_favorites_recents)
    fun isFavoritesRecentsId(id: Int): Boolean {
        return id == 999
    }

    fun selectCategories(
        position: TemplateCategoryIndex.Position,
        categoryIndex: List<TemplateCategoryIndex>,
        categoryList: List<TemplateCategory>
    ): List<TemplateCategory> {
        // Ids with no match are skipped, a null id list adds nothing, and a repeated id adds its
        // category again. For example, ids [3, 1] where only 1 is in categoryList give [category
        // 1].
        val category = mutableListOf<TemplateCategory>()

        val idLists = categoryIndex.filter {
            it.position == position
        }.map {
            it.ids
        }

        idLists.forEach {
            it?.forEach { id ->
                val selectedCategory = categoryList.find { type -> type.id == id }
                selectedCategory?.let { category.add(selectedCategory) }
            }
        }

        return category
    }

    fun selectTags(
        position: TagPosition.Position,
        tagPositions: List<TagPosition>,
        templateTags: List<TemplateTag>
    ): List<TemplateTag> {
        val tags = mutableListOf<TemplateTag>()

        val idLists = tagPositions
            .filter {
                it.position == position
            }.map {
                it.ids
            }

        idLists.forEach {
            it?.forEach { id ->
                val selectedTag = templateTags.find { type -> type.tagId == id }
                selectedTag?.let { tags.add(it) }
            }
        }

        return tags
    }
}
