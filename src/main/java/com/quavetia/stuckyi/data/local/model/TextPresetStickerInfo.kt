/*
 * Holds a text preset sticker id for StickerIdInfo, defaulting to -1.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep

@Keep
class TextPresetStickerInfo(
    override var stickerId: Long = -1
) : StickerIdInfo
