/*
 * A nullable title and a selection flag, which are all the category rows bind from.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

interface SelectableItem {
    val title: String?
    val isSelected: Boolean
}
