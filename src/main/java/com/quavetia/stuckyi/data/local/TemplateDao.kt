/*
 * Declares storage for template metadata, tags, tag positions, categories, category indices, views
 * and infos. Reads are mostly Single and Flowable, while findTemplateCategory is a coroutine Flow
 * of a nullable category. The default methods clear one or more tables before inserting, turning
 * the abstract clear and insert calls into full replacements.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.api.model.TemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.TemplateTag
import com.quavetia.stuckyi.data.api.model.template.TagPosition
import com.quavetia.stuckyi.data.api.model.template.TemplateCategory
import com.quavetia.stuckyi.data.api.model.template.TemplateView
import com.quavetia.stuckyi.data.local.model.TemplateInfo
import com.quavetia.stuckyi.data.template.converter.model.TemplateMeta
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import io.reactivex.Single

interface TemplateDao {

    fun insertTemplateMeta(templateMeta: TemplateMeta)

    fun insertTemplateTags(tags: List<TemplateTag>)

    fun insertCategoryIndices(categoryIndices: List<TemplateCategoryIndex>)

    fun insertTemplateCategory(templateCategory: TemplateCategory)

    fun observeTemplateMetas(): Flowable<List<TemplateMeta>>

    fun insertTagPositions(tagPositions: List<TagPosition>)

    fun clearTemplateTags()

    /**
     * Clearing first means tags absent from the new list are dropped rather than kept alongside
     * it.
     */
    fun replaceTemplateTags(tags: List<TemplateTag>) {
        clearTemplateTags()
        insertTemplateTags(tags)
    }

    fun getTemplateCategory(id: Int): Single<TemplateCategory>

    fun observeTemplateInfos(): Flowable<List<TemplateInfo>>

    fun clearTemplateCategories()

    fun clearTemplateViews()

    fun clearTemplateInfos()

    fun observeCategoryIndices(): Flowable<List<TemplateCategoryIndex>>

    fun insertTemplateView(templateView: TemplateView)

    fun getTemplateMeta(id: String): Single<TemplateMeta>

    /**
     * Uses the same clear-then-insert order as replaceTemplateTags, applied to tag positions.
     */
    fun resetAndInsertTagPositions(tagPositions: List<TagPosition>) {
        clearTagPositions()
        insertTagPositions(tagPositions)
    }

    fun clearTagPositions()

    /**
     * Categories not in the new list are removed, because the table is emptied before the insert.
     */
    fun resetAndInsertCategories(templateCategories: List<TemplateCategory>) {
        clearTemplateCategories()
        insertTemplateCategories(templateCategories)
    }

    fun replaceAllTemplateData(
        templateCategoryList: List<TemplateCategory>,
        categoryIndices: List<TemplateCategoryIndex>,
        templateViewList: List<TemplateView>
    ) {
        // Categories, views and infos are all emptied first. Only categories, views and the given
        // category indices are then inserted, so template infos stay empty after this call until
        // insertTemplateInfo adds rows.
        clearTemplateCategories()
        clearTemplateViews()
        clearTemplateInfos()
        insertTemplateCategories(templateCategoryList)
        insertTemplateViews(templateViewList)
        insertCategoryIndices(categoryIndices)
    }

    fun findTemplateCategory(id: Int): Flow<TemplateCategory?>

    fun observeTemplateViews(): Flowable<List<TemplateView>>

    fun getTemplateIds(isPublic: Boolean): Single<List<Long>>

    fun deleteTemplateMeta(id: String)

    fun observeTemplateCategories(): Flowable<List<TemplateCategory>>

    fun insertTemplateInfo(templateInfo: TemplateInfo)

    fun getTemplateTag(id: Long): Single<TemplateTag>

    fun deleteTemplateInfo(id: Long)

    fun observeTemplateIds(isPublic: Boolean): Flowable<List<Long>>

    fun observeTagPositions(): Flowable<List<TagPosition>>

    fun getTemplateView(id: Long): Single<TemplateView>

    fun insertTemplateCategories(templateCategories: List<TemplateCategory>)

    fun getTemplateInfo(id: Long): Single<TemplateInfo>

    fun getTemplateCategories(): Single<List<TemplateCategory>>

    fun observeTemplateTags(): Flowable<List<TemplateTag>>

    fun insertTemplateViews(templateViews: List<TemplateView>)
}
