package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import unnamed.lh5
import unnamed.qy5
import unnamed.wh5

interface TemplateDao {

    fun insertTemplateMeta(templateMeta: TemplateMeta)

    fun insertTemplateTags(tags: List<TemplateTag>)

    fun insertCategoryIndices(categoryIndices: List<TemplateCategoryIndex>)

    fun insertTemplateCategory(templateCategory: TemplateCategory)

    fun observeTemplateMetas(): lh5<List<TemplateMeta>>

    fun insertTagPositions(tagPositions: List<TagPosition>)

    fun clearTemplateTags()

    /**
     * Clears before inserting so that tags missing from the new list do not remain. An empty list
     * leaves no tags.
     */
    fun replaceTemplateTags(tags: List<TemplateTag>) {
        clearTemplateTags()
        insertTemplateTags(tags)
    }

    fun getTemplateCategory(id: Int): wh5<TemplateCategory>

    fun observeTemplateInfos(): lh5<List<TemplateInfo>>

    fun clearTemplateCategories()

    fun clearTemplateViews()

    fun clearTemplateInfos()

    fun observeCategoryIndices(): lh5<List<TemplateCategoryIndex>>

    fun insertTemplateView(templateView: TemplateView)

    fun getTemplateMeta(id: String): wh5<TemplateMeta>

    /**
     * Clears first, so afterwards only the given positions are stored.
     */
    fun resetAndInsertTagPositions(tagPositions: List<TagPosition>) {
        clearTagPositions()
        insertTagPositions(tagPositions)
    }

    fun clearTagPositions()

    /**
     * Clears first, so categories missing from the list are dropped. An empty list leaves none.
     */
    fun resetAndInsertCategories(templateCategories: List<TemplateCategory>) {
        clearTemplateCategories()
        insertTemplateCategories(templateCategories)
    }

    /**
     * All clears run before any insert, so the new rows are not wiped. Template infos are cleared
     * here but not refilled by this call.
     */
    fun replaceAllTemplateData(
        templateCategoryList: List<TemplateCategory>,
        categoryIndices: List<TemplateCategoryIndex>,
        templateViewList: List<TemplateView>
    ) {
        clearTemplateCategories()
        clearTemplateViews()
        clearTemplateInfos()
        insertTemplateCategories(templateCategoryList)
        insertTemplateViews(templateViewList)
        // Category indices are added without a prior clear in this method.
        insertCategoryIndices(categoryIndices)
    }

    fun findTemplateCategory(id: Int): qy5<TemplateCategory?>

    fun observeTemplateViews(): lh5<List<TemplateView>>

    fun getTemplateIds(isPublic: Boolean): wh5<List<Long>>

    fun deleteTemplateMeta(id: String)

    fun observeTemplateCategories(): lh5<List<TemplateCategory>>

    fun insertTemplateInfo(templateInfo: TemplateInfo)

    fun getTemplateTag(id: Long): wh5<TemplateTag>

    fun deleteTemplateInfo(id: Long)

    fun observeTemplateIds(isPublic: Boolean): lh5<List<Long>>

    fun observeTagPositions(): lh5<List<TagPosition>>

    fun getTemplateView(id: Long): wh5<TemplateView>

    fun insertTemplateCategories(templateCategories: List<TemplateCategory>)

    fun getTemplateInfo(id: Long): wh5<TemplateInfo>

    fun getTemplateCategories(): wh5<List<TemplateCategory>>

    fun observeTemplateTags(): lh5<List<TemplateTag>>

    fun insertTemplateViews(templateViews: List<TemplateView>)
}
