/*
 * Sound-type ItemFavorite whose sticker id defaults to -1 and timestamp to 0.
 */
package com.quavetia.stuckyi.data.local.model.itemFavorite

import androidx.annotation.Keep

@Keep
class SoundItemFavorite(
    override var stickerId: Long = -1L,
    override var timeStamp: Long = 0L
) : ItemFavorite
