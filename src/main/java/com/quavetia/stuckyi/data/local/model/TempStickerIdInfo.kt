/*
 * Wraps a single mutable sticker id in a data class.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
data class TempStickerIdInfo(
    var stickerId: Long
)
