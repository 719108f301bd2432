/*
 * Declares banner storage: a Flowable stream of all banners, bulk clear and insert, and suspend
 * lookups by screen position and time. replaceBanners swaps the whole set by clearing before
 * inserting.
 */
package com.quavetia.stuckyi.data.local

import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.local.model.BannerPosition
import io.reactivex.Flowable

interface BannerDao {
    fun replaceBanners(banners: List<Banner>) {
        clearBanners()
        insertBanners(banners)
    }

    fun observeBanners(): Flowable<List<Banner>>

    fun clearBanners()

    fun insertBanners(stickerViews: List<Banner>)

    /**
     * Default arguments are evaluated on each call, so position is the enum constant's name, such
     * as "MUSIC", and time is the clock reading at that moment.
     */
    suspend fun getMusicBannerCategory(
        position: String = BannerPosition.MUSIC.name,
        time: Long = System.currentTimeMillis()
    ): List<Banner>

    suspend fun getProjectBannerCategory(
        position: String = BannerPosition.PROJECT.name,
        time: Long = System.currentTimeMillis()
    ): List<Banner>

    suspend fun getTemplateBannerCategory(
        position: String = BannerPosition.TEMPLATE.name,
        time: Long = System.currentTimeMillis()
    ): List<Banner>
}
