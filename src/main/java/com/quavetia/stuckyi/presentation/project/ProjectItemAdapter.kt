/*
 * Shows list items as either sample-project rows or project rows, chosen by each item's content
 * kind. Each holder's item clicks are forwarded into attachSubject and its more-button clicks into
 * detachSubject, so one subscriber sees clicks from all rows. Binding passes the shared Glide
 * request manager and the current selection flag to the holder.
 */
package com.quavetia.stuckyi.presentation.project

import android.view.ViewGroup
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter
import unnamed.BaseViewHolder2
import unnamed.ContentKind
import unnamed.ListItemModel
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ProjectItemAdapter(private val requestManager: RequestManager) : BaseListAdapter<ListItemModel, BaseViewHolder2<ListItemModel>>() {

    val attachSubject: Subject<ListViewClickEvent> = PublishSubject.create()

    val detachSubject: Subject<ListViewClickEvent> = PublishSubject.create()

    /**
     * Read only at bind time, so a change shows on rows only after they are rebound.
     */
    var selectionEnabled: Boolean = false

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder2<ListItemModel>, position: Int) {
        items?.get(position)?.let { getItem -> holder.bind(getItem, requestManager, selectionEnabled) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<ListItemModel> {
        // The view type is the ContentKind ordinal from getItemViewType, so only SampleProject
        // items get the ProjectItemViewHolder layout.
        return if (viewType == ContentKind.SampleProject.ordinal) {
            ProjectItemViewHolder.create(parent).apply {
                itemClicks.apply {
                    subscribe(attachSubject)
                }
                moreClicks.apply {
                    subscribe(detachSubject)
                }
            } as BaseViewHolder2<ListItemModel>
        } else {
            ProjectViewHolder.create(parent).apply {
                getItemClicks().apply {
                    subscribe(attachSubject)
                }
                getMoreClicks().apply {
                    subscribe(detachSubject)
                }
            } as BaseViewHolder2<ListItemModel>
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder2<ListItemModel>) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the hash of the item id; a missing list or item gives -1.
        return items?.get(position)?.id?.hashCode()?.toLong() ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return items?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
    }
}
