/*
 * Joins an optional sound store favorite and an optional sound item favorite for one store id and
 * sticker id. The combined time stamp, the equality check and validity come from
 * StoreFavoriteResult.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.SoundItemFavorite

@Keep
class SoundStoreFavoriteResult(
    override var storeFavorite: SoundFavorite?,
    override var itemFavorite: SoundItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long,
) : StoreFavoriteResult<SoundFavorite, SoundItemFavorite>
