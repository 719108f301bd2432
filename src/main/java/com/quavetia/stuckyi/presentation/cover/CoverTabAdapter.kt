/*
 * Lists the cover tabs in a RecyclerView, each row at a fixed width, and collects every holder's
 * clicks into one stream for the whole adapter.
 */
package com.quavetia.stuckyi.presentation.cover

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.BaseListAdapter

class CoverTabAdapter(
    private val itemWidth: Int
) : BaseListAdapter<CoverTabItem, CoverTabViewHolder>() {
    /**
     * Each new holder's click subject is subscribed into this one, so a subscriber here receives
     * the clicked holder and can read its position.
     */
    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getClickSubject(): Subject<RecyclerView.ViewHolder> = clickSubject

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: CoverTabViewHolder, position: Int) {
        items?.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverTabViewHolder {
        return CoverTabViewHolder.create(parent, itemWidth).apply {
            getClickSubject().subscribe(clickSubject)
        }
    }

    /**
     * A null list or a position outside it falls back to NO_ID, which is -1.
     */
    override fun getItemId(position: Int) = items?.getOrNull(position)?.id ?: RecyclerView.NO_ID.toLong()
}
