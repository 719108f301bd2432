/*
 * Shared base for the package list adapters, whose subclasses feed this click stream from the view
 * holders they create.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class BasePackageAdapter : BaseListAdapter<StoreViewItem.Package, StoreItemViewHolder<StoreViewItem.Package>>() {
    /**
     * PublishSubject sends a subscriber only the clicks emitted after it subscribes; nothing is
     * replayed.
     */
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
}
