/*
 * Joins an optional effect store favorite and an optional effect item favorite for one store id
 * and sticker id. The combined time stamp, the equality check and validity come from
 * StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.EffectItemFavorite

@Keep
class EffectStoreFavoriteResult(
    override var storeFavorite: EffectFavorite?,
    override var itemFavorite: EffectItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
) : StoreFavoriteResult<EffectFavorite, EffectItemFavorite>
