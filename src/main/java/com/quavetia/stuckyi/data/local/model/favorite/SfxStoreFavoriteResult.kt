/*
 * Joins an optional sfx store favorite and an optional sfx item favorite for one store id and
 * sticker id. The combined time stamp, the equality check and validity come from
 * StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.SfxItemFavorite

@Keep
class SfxStoreFavoriteResult(
    override var storeFavorite: SfxFavorite?,
    override var itemFavorite: SfxItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
) : StoreFavoriteResult<SfxFavorite, SfxItemFavorite>
