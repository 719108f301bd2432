package com.quavetia.stuckyi.presentation.store.itemlist

import com.fendezo.vitacn.R
import com.quavetia.stuckyi.StuckyiApplication

/**
 * Tabs of the favorite editor. The order is the tab order, and a tab travels as its ordinal.
 */
enum class EditFavoriteCategoryType(private val titleRes: Int) {
    ALL(R.string.all_btn),
    EFFECT(R.string.effect_btn),
    FILTER(R.string.filter_btn),
    STICKER(R.string.sticker_btn),
    TEXT(R.string.text_btn),
    BRIDGE(R.string.stock_btn),
    SOUND(R.string.music_btn);

    /**
     * Read from the application context on every call, so it follows the current locale.
     */
    val title: String
        get() = StuckyiApplication.getContext().getString(titleRes)
}
