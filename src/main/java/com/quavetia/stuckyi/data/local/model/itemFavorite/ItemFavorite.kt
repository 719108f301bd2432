package com.quavetia.stuckyi.data.local.model.itemFavorite

/**
 * A single item marked as favorite (StickerItemFavorite, TextItemFavorite ...): the item's id and
 * when it was marked, stored in the itemFavoriteTimeStamp column.
 */
interface ItemFavorite {
    var stickerId: Long
    var timeStamp: Long
}
