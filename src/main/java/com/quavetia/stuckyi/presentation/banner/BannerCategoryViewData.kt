/*
 * Holds the banners for one banner position, along with a category id and a prefix string, and
 * offers a shared empty instance and a lookup key built from the position.
 */
package com.quavetia.stuckyi.presentation.banner

import androidx.annotation.Keep

import com.quavetia.stuckyi.data.local.model.Banner
import com.quavetia.stuckyi.data.local.model.BannerPosition

@Keep
data class BannerCategoryViewData(
    val id: Int = -1,
    val position: BannerPosition = BannerPosition.NONE,
    val categoryId: Long = -1,
    val banners: List<Banner>,
    val cdnPrefix: String
) {
    companion object {
        private val EMPTY = BannerCategoryViewData(-1, BannerPosition.NONE, -1L, listOf(), "")

        /**
         * TEMPLATE keys mix in the id, with null treated as 0, so TEMPLATE with null and TEMPLATE
         * with 0 both hash "TEMPLATE_0". Every other position ignores id and hashes only its name.
         */
        fun hashKey(position: BannerPosition, id: Long? = null): Int {
            return when (position) {
                BannerPosition.TEMPLATE -> "${position.name}_${id ?: 0L}".hashCode()
                else -> position.name.hashCode()
            }
        }

        fun getEmpty(): BannerCategoryViewData {
            return EMPTY
        }
    }
}
