/*
 * Holds a sticker id, its version and its downloaded version; the id defaults to -1.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class StickerInfo(
    var stickerId: Long = -1L,
    var version: Long = 0L,
    var downloadedVersion: Long = 0L
)
