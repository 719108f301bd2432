package com.quavetia.stuckyi.presentation.bridge

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import unnamed.BaseListAdapter
import unnamed.ys5
import unnamed.zs5

class BridgeCategoryAdapter : BaseListAdapter<CategoryGroup, BridgeCategoryViewHolder>() {

    val clickRelay: zs5<RecyclerView.ViewHolder> = ys5.W0()

    init {
        // Stable ids come from the category id, so ids must be unique across the list.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BridgeCategoryViewHolder {
        val viewHolder = BridgeCategoryViewHolder.create(parent)
        viewHolder.clickRelay.c(clickRelay)
        return viewHolder
    }

    override fun onBindViewHolder(holder: BridgeCategoryViewHolder, position: Int) {
        // Nothing is bound while no list has been submitted.
        currentList?.let {
            holder.bind(it[position])
        }
    }

    override fun getItemId(position: Int): Long {
        currentList?.let {
            return it[position].category.id.toLong()
        }
        // -1 is returned while no list has been submitted.
        return -1L
    }

}
