/*
 * Shows every list item with a TemplateItemViewHolder. Each holder's clicks are forwarded to
 * attachSubject and its more-button clicks to detachSubject, so one subscriber covers all rows.
 */
package com.quavetia.stuckyi.presentation.project

import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter
import unnamed.BaseViewHolder2
import unnamed.ListItemModel
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class TemplateItemAdapter(private val requestManager: RequestManager) : BaseListAdapter<ListItemModel, BaseViewHolder2<ListItemModel>>() {

    var selectionEnabled: Boolean = false

    val attachSubject: Subject<ListViewClickEvent> = PublishSubject.create()

    val detachSubject: Subject<ListViewClickEvent> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder2<ListItemModel>, position: Int) {
        items?.get(position)?.let { getItem -> holder.bind(getItem, requestManager, selectionEnabled) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<ListItemModel> {
        // The view type is ignored here: every row uses the same holder, even though
        // getItemViewType still reports the item's kind.
        return TemplateItemViewHolder.create(parent).apply {
            clickSubject.subscribe(attachSubject)
            moreClickSubject.subscribe(detachSubject)
        } as BaseViewHolder2<ListItemModel>
    }

    override fun onViewRecycled(holder: BaseViewHolder2<ListItemModel>) {
        super.onViewRecycled(holder)
        // Called after the base step so the holder runs its own recycling hook.
        holder.onRecycled()
    }

    override fun getItemId(position: Int): Long {
        // The stable id is the hash of the item id; it is -1 when no item is found.
        return items?.get(position)?.id?.hashCode()?.toLong() ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return items?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
    }
}
