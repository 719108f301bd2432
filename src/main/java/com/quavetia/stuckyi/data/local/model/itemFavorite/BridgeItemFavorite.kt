/*
 * Bridge-type ItemFavorite holding a sticker id, default -1, and a timestamp.
 */
package com.quavetia.stuckyi.data.local.model.itemFavorite

import androidx.annotation.Keep

@Keep
class BridgeItemFavorite(
    override var stickerId: Long = -1L,
    override var timeStamp: Long,
) : ItemFavorite
