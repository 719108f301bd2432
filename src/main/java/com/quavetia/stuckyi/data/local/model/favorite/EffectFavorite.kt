/*
 * Effect store favorite record: store id (defaults to -1), time stamp and sticker ids.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep

@Keep
class EffectFavorite(
    override var storeId: Long = -1,
    override var timeStamp: Long,
    override var stickerIdList: List<Long>,
) : Favorite
