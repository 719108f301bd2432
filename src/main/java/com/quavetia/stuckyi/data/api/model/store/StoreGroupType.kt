package com.quavetia.stuckyi.data.api.model.store

/**
 * The kind of a group shown on the store's main list (StoreGroupView.type): the two banner rows,
 * the all-items row and one row per content type.
 */
enum class StoreGroupType {
    NEW_BANNER,
    HOT_BANNER,
    ALL,
    EFFECT,
    STICKER,
    TEXT,
    FILTER,
    SOUND,
    SFX,
    BRIDGE;

    /** The item type of a content row; null for the banner rows and the all-items row. */
    fun getSpecificItemType(): StoreItemType? = when (this) {
        EFFECT -> StoreItemType.EFFECT
        STICKER -> StoreItemType.STICKER
        TEXT -> StoreItemType.TEXT
        FILTER -> StoreItemType.FILTER
        SOUND -> StoreItemType.SOUND
        SFX -> StoreItemType.SFX
        BRIDGE -> StoreItemType.BRIDGE
        else -> null
    }
}
