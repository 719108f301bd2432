/*
 * A category row whose title is matched against each StoreItemType's resName; no match gives null.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import com.quavetia.stuckyi.data.api.model.store.StoreItemType

data class CategoryItem(
    override val title: String,
    override val isSelected: Boolean
) : SelectableItem {

    fun getItemType(): StoreItemType? {
        return StoreItemType.values().find { title == it.resName() }
    }
}
