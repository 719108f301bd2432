/*
 * Declares a mutable sticker id for implementing types.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
interface StickerIdInfo {
    var stickerId: Long
}
