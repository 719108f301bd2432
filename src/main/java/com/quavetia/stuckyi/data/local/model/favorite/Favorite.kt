/*
 * Shared shape of store favorite records: store id, time stamp and sticker ids.
 */
package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep

@Keep
interface Favorite {
    var storeId: Long
    var timeStamp: Long
    var stickerIdList: List<Long>
}
