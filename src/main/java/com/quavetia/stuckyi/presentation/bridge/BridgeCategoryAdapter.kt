/*
 * Shows BridgePack items as category tabs and merges the clicks of every view holder it creates
 * into one clickRelay that emits the clicked holder.
 */
package com.quavetia.stuckyi.presentation.bridge

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class BridgeCategoryAdapter : BaseListAdapter<BridgePack, BridgeCategoryViewHolder>() {

    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BridgeCategoryViewHolder {
        val viewHolder = BridgeCategoryViewHolder.create(parent)
        // Subscribing the holder's relay to the adapter's relay forwards each click, so callers
        // subscribe once here instead of once per holder.
        viewHolder.clickRelay.subscribe(clickRelay)
        return viewHolder
    }

    override fun onBindViewHolder(holder: BridgeCategoryViewHolder, position: Int) {
        currentList?.let {
            holder.bind(it[position])
        }
    }

    /**
     * With stable ids enabled, the category id identifies an item across list updates; -1 is
     * returned when no list has been submitted.
     */
    override fun getItemId(position: Int): Long {
        currentList?.let {
            return it[position].category.id.toLong()
        }
        return -1L
    }

}
