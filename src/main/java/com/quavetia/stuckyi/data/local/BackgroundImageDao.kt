package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.BackgroundImage
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.data.local.model.BackgroundImportedImage
import unnamed.lh5
import unnamed.wh5

interface BackgroundImageDao {

    fun insertImportedImage(backgroundImportedImage: BackgroundImportedImage)

    fun insertBackgroundImages(backgroundImages: List<BackgroundImage>)

    fun insertBackgroundImageCategories(categories: List<BackgroundImageCategory>)

    fun isBackgroundImageSaved(id: Int): wh5<Boolean>

    fun observeImportedImages(): lh5<List<BackgroundImportedImage>>

    fun getBackgroundImage(id: Int): wh5<BackgroundImage>

    fun observeBackgroundImages(): lh5<List<BackgroundImage>>

    fun getBackgroundImageByKey(key: String): wh5<BackgroundImage>

    fun observeBackgroundImageCategories(): lh5<List<BackgroundImageCategory>>

    fun getBackgroundImageCategories(): wh5<List<BackgroundImageCategory>>

    fun getBackgroundImageCategoriesOrdered(): wh5<List<BackgroundImageCategory>>

    fun getBackgroundImages(): wh5<List<BackgroundImage>>

    fun getBackgroundImageCount(): wh5<Int>

    fun clearBackgroundImageCategories()

    fun clearBackgroundImages()

    /**
     * Both tables are cleared before either insert, so no old category or image survives. Empty
     * lists leave both tables empty.
     */
    fun replaceBackgroundData(
        categories: List<BackgroundImageCategory>,
        backgrounds: List<BackgroundImage>,
    ) {
        clearBackgroundImageCategories()
        clearBackgroundImages()
        insertBackgroundImageCategories(categories)
        insertBackgroundImages(backgrounds)
    }

    /**
     * Changes only the order value of the image with this id.
     */
    fun updateBackgroundImageOrder(id: Int, order: Int)

    fun deleteBackgroundImage(id: Long)

    fun deleteBackgroundImageCategory(id: Int)

}
