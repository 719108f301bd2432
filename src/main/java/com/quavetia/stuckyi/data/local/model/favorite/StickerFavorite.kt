/*
 * Sticker store favorite record; unlike the other kinds, it also carries a nullable categoryId.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep

@Keep
class StickerFavorite(
    override var storeId: Long = -1,
    override var timeStamp: Long,
    override var stickerIdList: List<Long>,
    var categoryId: Int?,
) : Favorite
