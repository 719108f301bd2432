/*
 * Carries the tapped view holder, plus an optional sub-list position and a see-all flag.
 */
package com.quavetia.stuckyi.presentation.store

import androidx.recyclerview.widget.RecyclerView

data class StoreListViewClickEvent(
    val viewHolder: RecyclerView.ViewHolder,
    val subListPosition: Int? = null,
    val seeAllClick: Boolean = false
)
