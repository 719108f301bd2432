/*
 * Sfx-type StoreLinkInfo pairing a store id with a sticker id, both default -1.
 */
package com.quavetia.stuckyi.data.local.model.storeInfo

import androidx.annotation.Keep

@Keep
class StoreSfxLinkInfo(
    override var storeId: Long = -1L,
    override var stickerId: Long = -1L
) : StoreLinkInfo
