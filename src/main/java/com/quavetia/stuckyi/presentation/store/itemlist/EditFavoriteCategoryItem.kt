/*
 * A selectable row with a mutable selection flag, resolved by title to an EditFavoriteCategoryType
 * or null.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

data class EditFavoriteCategoryItem(
    override val title: String,
    override var isSelected: Boolean = false
) : SelectableItem {
    fun getCategoryType(): EditFavoriteCategoryType? {
        return EditFavoriteCategoryType.values().find { title == it.title }
    }
}
