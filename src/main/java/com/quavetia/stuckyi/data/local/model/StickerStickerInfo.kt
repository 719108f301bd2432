/*
 * Implements StickerIdInfo with only a mutable sticker id, which defaults to -1.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class StickerStickerInfo(
    override var stickerId: Long = -1L
): StickerIdInfo
