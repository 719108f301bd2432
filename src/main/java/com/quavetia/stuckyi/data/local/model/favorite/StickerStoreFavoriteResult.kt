/*
 * Joins an optional sticker store favorite and an optional sticker item favorite for one store id
 * and sticker id. It adds a nullable storeTitle; the combined time stamp, the equality check and
 * validity come from StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.StickerItemFavorite

@Keep
class StickerStoreFavoriteResult(
    override var storeFavorite: StickerFavorite?,
    override var itemFavorite: StickerItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
    var storeTitle: String?,
) : StoreFavoriteResult<StickerFavorite, StickerItemFavorite>
