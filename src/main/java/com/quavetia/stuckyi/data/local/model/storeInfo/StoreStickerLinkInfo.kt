/*
 * Sticker-type StoreLinkInfo with an optional store title, which is filled when no single sticker
 * is linked.
 */
package com.quavetia.stuckyi.data.local.model.storeInfo

import androidx.annotation.Keep

@Keep
class StoreStickerLinkInfo(
    override var storeId: Long = -1L,
    override var stickerId: Long = -1L,
    var storeTitle: String? = null
) : StoreLinkInfo
