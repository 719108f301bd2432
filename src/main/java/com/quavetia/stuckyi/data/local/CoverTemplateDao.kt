/*
 * Room DAO for cover templates, where categories, template views and category indices each live in
 * their own table. Each is read as a Flowable that re-emits on change and written through REPLACE
 * inserts. replaceAllTemplates swaps all three tables for a new set in one transaction, while
 * CoverTemplateInfo rows are read and written one id at a time.
 */
package com.quavetia.stuckyi.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateCategory
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateView
import com.quavetia.stuckyi.data.local.model.CoverTemplateInfo
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface CoverTemplateDao {
    /**
     * The Flowable emits the current rows, then emits a new full list each time the
     * CoverTemplateCategory table changes.
     */
    @Query("SELECT * FROM CoverTemplateCategory")
    fun loadTemplateCategories() : Flowable<List<CoverTemplateCategory>>


    @Query("SELECT * FROM CoverTemplateView")
    fun loadTemplateViews() : Flowable<List<CoverTemplateView>>

    /**
     * REPLACE overwrites a stored row with the same primary key instead of failing, so repeated
     * syncs of the same items do not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplateViews(templateViews: List<CoverTemplateView>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplateCategories(templateCategories: List<CoverTemplateCategory>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCategoryIndices(categoryIndices: List<CoverTemplateCategoryIndex>)

    @Query("SELECT * FROM CoverTemplateCategoryIndex")
    fun loadCategoryIndices() : Flowable<List<CoverTemplateCategoryIndex>>

    /**
     * Fails with EmptyResultException when no row has this id.
     */
    @Query("SELECT * FROM CoverTemplateInfo WHERE id = :id")
    fun loadCoverTemplateInfo(id: Long) : Single<CoverTemplateInfo>

    @Query("DELETE FROM CoverTemplateCategory")
    fun deleteAllTemplateCategories()

    @Query("DELETE FROM CoverTemplateView")
    fun deleteAllTemplateViews()

    @Query("DELETE FROM CoverTemplateCategoryIndex")
    fun deleteAllCategoryIndices()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCoverTemplateInfo(coverTemplateInfo: CoverTemplateInfo)

    /**
     * Runs as one transaction, so Flowable readers see either the old set or the new set, not
     * tables left empty between the deletes and the inserts. Passing empty lists leaves all three
     * tables empty.
     */
    @Transaction
    fun replaceAllTemplates(
        templateCategoryList: List<CoverTemplateCategory>,
        categoryIndices : List<CoverTemplateCategoryIndex>,
        templateViewList: List<CoverTemplateView>
    ) {
        deleteAllTemplateCategories()
        deleteAllTemplateViews()
        deleteAllCategoryIndices()
        // Inserts follow all deletes, so rows absent from the new lists are gone; within one list,
        // a later item with an already inserted key replaces the earlier one.
        insertTemplateCategories(templateCategoryList)
        insertTemplateViews(templateViewList)
        insertCategoryIndices(categoryIndices)
    }


}
