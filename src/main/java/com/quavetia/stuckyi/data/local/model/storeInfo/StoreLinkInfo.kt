/*
 * Turns a store package view into a typed link record chosen by the package's item type.
 * fromPackageView reads the view's id, type, item ids and title and builds one of seven
 * StoreLinkInfo classes. Each keeps the package id as storeId and an item id as stickerId, with -1
 * meaning no item. Only the sticker case can point at the whole package by its title instead of
 * one item, and any other type gives null.
 */
package com.quavetia.stuckyi.data.local.model.storeInfo

import androidx.annotation.Keep
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.data.api.model.store.StorePackageView

@Keep
interface StoreLinkInfo {
    /**
     * Id of the store package the link points into.
     */
    val storeId: Long
    /**
     * Item id inside the package, or -1 when no single item is linked.
     */
    val stickerId: Long

    companion object {
        fun fromPackageView(storeViewItem: StorePackageView): StoreLinkInfo? {
            // First listed id, or -1 when itemIds is null or empty; for example, [42, 7] gives 42.
            val firstItemId = storeViewItem.itemIds?.firstOrNull() ?: -1L
            // Every branch except STICKER links to the first item even when the package holds
            // several.
            return when(storeViewItem.type) {
                StoreItemType.TEXT -> {
                    StoreTextLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                StoreItemType.STICKER -> {
                    // A single-item package links to its item, otherwise to the whole package by title
                    val stickerId = storeViewItem.itemIds?.let { itemIds ->
                        if (itemIds.size == 1) {
                            // The list has exactly one id here, so this is that id; for example,
                            // [42] gives 42.
                            itemIds?.firstOrNull() ?: firstItemId
                        } else {
                            // With zero or several ids this gives null, and a null itemIds also
                            // leaves stickerId null.
                            null
                        }
                    }
                    // The title is kept only when no single item was chosen, so the link carries
                    // either an item or a title.
                    val storeTitle = if (stickerId != null) {
                        null
                    } else {
                        storeViewItem.title
                    }
                    // For example, ids [3, 5] with title T give stickerId -1 and storeTitle T.
                    StoreStickerLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = stickerId ?: -1L,
                        storeTitle = storeTitle
                    )
                }
                StoreItemType.FILTER -> {
                    StoreFilterLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                StoreItemType.SFX -> {
                    StoreSfxLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                StoreItemType.SOUND -> {
                    StoreSoundLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                StoreItemType.EFFECT -> {
                    StoreEffectLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                StoreItemType.BRIDGE -> {
                    StoreBridgeLinkInfo(
                        storeId = storeViewItem.id,
                        stickerId = firstItemId!!
                    )
                }
                else -> {
                    // Types without a link class produce no link, so callers must handle null.
                    null
                }
            }
        }
    }
}
