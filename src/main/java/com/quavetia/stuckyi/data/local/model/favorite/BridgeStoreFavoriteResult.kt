/*
 * Joins an optional bridge store favorite and an optional bridge item favorite for one store id
 * and sticker id. The combined time stamp, the equality check and validity come from
 * StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.BridgeItemFavorite

@Keep
class BridgeStoreFavoriteResult(
    override var storeFavorite: BridgeFavorite?,
    override var itemFavorite: BridgeItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
) : StoreFavoriteResult<BridgeFavorite, BridgeItemFavorite>
