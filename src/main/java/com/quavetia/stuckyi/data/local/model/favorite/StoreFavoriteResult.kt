/*
 * Combines an optional store-level favorite and an optional item favorite for one store id and
 * sticker id. A missing side counts as time 0 in the derived values.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.ItemFavorite

@Keep
interface StoreFavoriteResult<T : Favorite, P : ItemFavorite> {
    var storeFavorite: T?
    var itemFavorite: P?
    val storeId: Long
    val stickerId: Long

    // Latest of the store favorite and item favorite time stamps
    val timeStamp: Long
        get() = maxOf(storeFavorite?.timeStamp ?: 0L, itemFavorite?.timeStamp ?: 0L)

    /**
     * Compares the ids and the combined time stamp, not the favorite objects. For example, stamps
     * 5 and 9 give 9, so this result matches any result with the same ids whose latest stamp is
     * also 9.
     */
    fun isSame(result: StoreFavoriteResult<*, *>): Boolean =
        storeId == result.storeId && stickerId == result.stickerId && timeStamp == result.timeStamp

    /**
     * False when both sides are null or have time stamps of 0 or below.
     */
    val isValid: Boolean
        get() = (storeFavorite?.timeStamp ?: 0L) > 0L || (itemFavorite?.timeStamp ?: 0L) > 0L
}
