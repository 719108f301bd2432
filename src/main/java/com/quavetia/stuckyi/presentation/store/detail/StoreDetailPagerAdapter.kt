/*
 * Pager adapter that builds one page fragment per package and picks the page type from the
 * package's item type.
 */
package com.quavetia.stuckyi.presentation.store.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreViewItem

class StoreDetailPagerAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle,
    private val showAllItems: Boolean
) : FragmentStateAdapter(fm, lifecycle) {

    var packages: List<StoreViewItem.Package>? = null
        set(value) {
            // Every assignment, even of the same list, tells the pager that all pages changed.
            field = value
            notifyDataSetChanged()
        }

    /**
     * A FILTER package gets the item detail page; any other type, a null list or a position past
     * the end gets the general detail page.
     */
    override fun createFragment(position: Int): Fragment = when (packages?.getOrNull(position)?.type) {
        StoreItemType.FILTER -> StoreItemDetailFragment.newInstance(position)
        else -> StoreDetailFragment2.newInstance(position, showAllItems)
    }

    override fun getItemCount(): Int = packages?.size ?: 0
}
