/*
 * Joins an optional filter store favorite and an optional filter item favorite for one store id
 * and sticker id. The combined time stamp, the equality check and validity come from
 * StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.FilterItemFavorite

@Keep
class FilterStoreFavoriteResult(
    override var storeFavorite: FilterFavorite?,
    override var itemFavorite: FilterItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
) : StoreFavoriteResult<FilterFavorite, FilterItemFavorite>
