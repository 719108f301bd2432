/*
 * Fragment factory usable as a function: each call creates a new StoreItemListFragment with true
 * as its first argument, passing on the optional from string and type.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.data.api.model.store.StoreItemType

internal class StoreItemPageFragmentProvider(
  private val from: String?,
  private val type: StoreItemType?,
) : () -> Fragment {

  override fun invoke(): Fragment {
    return StoreItemListFragment.newInstance(true, from, type)
  }
}
