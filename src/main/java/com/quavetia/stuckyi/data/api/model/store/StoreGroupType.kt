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
    BRIDGE
}
