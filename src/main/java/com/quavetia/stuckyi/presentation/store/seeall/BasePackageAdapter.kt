package com.quavetia.stuckyi.presentation.store.seeall

import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.BaseListAdapter
import unnamed.ys5
import unnamed.zs5

abstract class BasePackageAdapter : BaseListAdapter<StoreViewItem.Package, StoreItemViewHolder<StoreViewItem.Package>>() {
    /**
     * Subclasses forward every view holder's clicks into this one shared stream.
     */
    val clicks: zs5<RecyclerView.ViewHolder> = ys5.W0()
}
