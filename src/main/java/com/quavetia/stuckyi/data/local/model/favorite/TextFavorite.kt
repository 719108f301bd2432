/*
 * Text-type Favorite record with a store id (default -1), a timestamp and sticker ids.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep

@Keep
class TextFavorite(
    override var storeId: Long = -1L,
    override var timeStamp: Long,
    override var stickerIdList: List<Long>,
) : Favorite
