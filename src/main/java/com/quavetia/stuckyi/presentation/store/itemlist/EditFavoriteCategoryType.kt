package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.annotation.StringRes
import com.quavetia.stuckyi.StuckyiApplication
import com.fendezo.vitacn.R

/**
 * The tabs of the favourites editor, in tab order: every favourite first, then one tab per kind
 * of store item. The title is the tab's label and also identifies the tab in the category list.
 */
enum class EditFavoriteCategoryType(@StringRes private val titleRes: Int) {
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
