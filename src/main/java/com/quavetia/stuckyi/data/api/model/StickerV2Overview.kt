/*
 * Groups the sticker lists, categories, category indices, banned ids and one cdnPrefix; every
 * field starts null.
 */
package com.quavetia.stuckyi.data.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class StickerV2Overview : Serializable {
    var bannedStickers: List<Long>? = null
    var categories: List<StickerCategoryV2View>? = null
    var categoryIndices: List<StickerCategoryIndex>? = null
    var cdnPrefix: String? = null
    var stickers: List<StickerV2View>? = null

    companion object {
        @Transient
        val EMPTY = StickerV2Overview()
    }
}
