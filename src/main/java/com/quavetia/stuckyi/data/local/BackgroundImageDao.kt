/*
 * Declares storage for background images, their categories and imported images, with one-shot
 * Single reads and Flowable streams for observers. Only replaceBackgroundData has a body. It
 * chains the abstract clear and insert methods so a caller can swap the whole background set in
 * one call.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.BackgroundImage
import com.quavetia.stuckyi.data.local.model.BackgroundImageCategory
import com.quavetia.stuckyi.data.local.model.BackgroundImportedImage
import io.reactivex.Flowable
import io.reactivex.Single

interface BackgroundImageDao {

    fun insertImportedImage(backgroundImportedImage: BackgroundImportedImage)

    fun insertBackgroundImages(backgroundImages: List<BackgroundImage>)

    fun insertBackgroundImageCategories(categories: List<BackgroundImageCategory>)

    fun isBackgroundImageSaved(id: Int): Single<Boolean>

    fun observeImportedImages(): Flowable<List<BackgroundImportedImage>>

    fun getBackgroundImage(id: Int): Single<BackgroundImage>

    fun observeBackgroundImages(): Flowable<List<BackgroundImage>>

    fun getBackgroundImageByKey(key: String): Single<BackgroundImage>

    fun observeBackgroundImageCategories(): Flowable<List<BackgroundImageCategory>>

    fun getBackgroundImageCategories(): Single<List<BackgroundImageCategory>>

    fun getBackgroundImageCategoriesOrdered(): Single<List<BackgroundImageCategory>>

    fun getBackgroundImages(): Single<List<BackgroundImage>>

    fun getBackgroundImageCount(): Single<Int>

    fun clearBackgroundImageCategories()

    fun clearBackgroundImages()

    fun replaceBackgroundData(
        categories: List<BackgroundImageCategory>,
        backgrounds: List<BackgroundImage>,
    ) {
        // Categories and images are both cleared before either list is inserted, so rows missing
        // from the new lists do not remain after the call.
        clearBackgroundImageCategories()
        clearBackgroundImages()
        insertBackgroundImageCategories(categories)
        insertBackgroundImages(backgrounds)
    }

    fun updateBackgroundImageOrder(id: Int, order: Int)

    fun deleteBackgroundImage(id: Long)

    fun deleteBackgroundImageCategory(id: Int)

}
