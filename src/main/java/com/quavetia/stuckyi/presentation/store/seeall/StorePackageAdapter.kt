/*
 * Displays a package list with one holder class for every row, and sends each holder's click relay
 * into the base clicks subject when the holder is created.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.StorePackageViewHolder2

class StorePackageAdapter constructor(
    private val requestManager: RequestManager
) : BasePackageAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Calling get throws on an out-of-range position instead of returning NO_ID; NO_ID comes
        // only from a null list.
        return items?.get(position)?.id ?: RecyclerView.NO_ID
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StoreItemViewHolder<StoreViewItem.Package> {
        return StorePackageViewHolder2
            .create(viewGroup)
            .apply {
                getClickRelay().subscribe(clicks)
            }
    }

    override fun onBindViewHolder(viewHolder: StoreItemViewHolder<StoreViewItem.Package>, position: Int) {
        // There is no view type override, so this cast matches the single holder class created
        // above.
        items?.getOrNull(position)?.let { item ->
            (viewHolder as StorePackageViewHolder2).bind(item, requestManager)
        }
    }
}
