/*
 * A fragment factory usable as a plain function: each call builds a new EditFavoriteFragment from
 * the stored home flag and optional type.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.fragment.app.Fragment
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import unnamed.EditFavoriteFragment

internal class FavoriteFragmentProvider(
  private val fromHome: Boolean,
  private val type: StoreItemType?,
) : () -> Fragment {

  override fun invoke(): Fragment {
    return EditFavoriteFragment.newInstance(fromHome, type)
  }
}
