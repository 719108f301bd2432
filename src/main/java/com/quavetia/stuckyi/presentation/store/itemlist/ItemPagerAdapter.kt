/*
 * A ViewPager2 adapter that defers its page count and its page fragments to functions supplied by
 * the caller. The count function is called again on every getItemCount call, so the page count can
 * change between calls.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ItemPagerAdapter(
  fragment: Fragment,
  itemCount: () -> Int,
  supplier: (position: Int) -> Fragment
) : FragmentStateAdapter(fragment) {

  private val itemCountProvider: () -> Int = itemCount
  private val fragmentSupplier: (position: Int) -> Fragment = supplier

  override fun createFragment(position: Int): Fragment =
    fragmentSupplier(position)

  override fun getItemCount(): Int =
    itemCountProvider()
}
