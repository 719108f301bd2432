/*
 * Lists picture-in-picture options from PipOption items, inflating the mask layout for view type 1
 * and the enum layout otherwise, and forwards every holder's clicks into one clickRelay. Row ids
 * come from the option name's hash, and selectItem moves the selected flag from the first selected
 * item to the given position.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import unnamed.BaseListAdapter

class PipEnumListAdapter(private val requestManager: RequestManager) :
    BaseListAdapter<PipOption, PipViewHolder>() {
    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Makes RecyclerView use getItemId; ids are name hashes, so two options with the same name
        // share an id.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: PipViewHolder, position: Int) {
        items?.let {
            holder.bind(it[position], requestManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PipViewHolder {
        return if (viewType == 1) {
            PipViewHolder.create(parent, R.layout.vh_pip_mask_item)
                .apply {
                    this.clicks
                        .subscribe(clickRelay)
                }
        } else {
            PipViewHolder.create(parent, R.layout.vh_pip_enum_item)
                .apply {
                    this.clicks
                        .subscribe(clickRelay)
                }
        }
    }

    fun selectItem(position: Int) {
        val item = items ?: return
        if (item.isEmpty()) return
        // Only the first selected item is cleared; e.g. with item 2 selected, selectItem(4) clears
        // 2, sets 4 and refreshes both rows.
        val prevSelectIndex = items!!.indexOfFirst {
            it.selected
        }
        if (prevSelectIndex == position) return
        if (prevSelectIndex >= 0) {
            items!![prevSelectIndex].selected = false
            notifyItemChanged(prevSelectIndex)
        }
        items!![position].selected = true
        notifyItemChanged(position)
    }

    override fun getItemId(position: Int): Long {
        return items?.get(position)?.name?.hashCode()?.toLong() ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        // Yields -1 while items is null, which onCreateViewHolder treats as the enum layout.
        return items?.get(position)?.viewType ?: -1
    }
}
