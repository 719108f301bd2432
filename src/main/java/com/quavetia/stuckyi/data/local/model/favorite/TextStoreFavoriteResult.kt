package com.quavetia.stuckyi.data.local.model.favorite

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.local.model.itemFavorite.TextItemFavorite

// timeStamp, isSame and isValid come from the interface's default implementations
@Keep
class TextStoreFavoriteResult(
    override var storeFavorite: TextFavorite?,
    override var itemFavorite: TextItemFavorite?,
    override var storeId: Long,
    override var stickerId: Long
) : StoreFavoriteResult<TextFavorite, TextItemFavorite>
