/*
 * Every field has a default, so SoundFavorite() gives store -1, time 0 and an empty list.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep

@Keep
class SoundFavorite(
    override var storeId: Long = -1,
    override var timeStamp: Long = 0,
    override var stickerIdList: List<Long> = listOf(),
) : Favorite
