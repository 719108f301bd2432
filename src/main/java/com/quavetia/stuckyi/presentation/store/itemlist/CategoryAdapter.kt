/*
 * Turns a list of SelectableItem into CategoryViewHolder rows and merges every row's clicks into
 * one adapter-level subject, so a consumer subscribes once to clickEvents. Rows bind only when an
 * item exists at the position.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CategoryAdapter : BaseListAdapter<SelectableItem, CategoryViewHolder>() {

    private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    val clickEvents: Subject<RecyclerView.ViewHolder>
        get() = clickSubject

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items?.getOrNull(position)
        if (item != null) {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder.create(parent)
            .apply {
                // Relaying is wired when the holder is created, not in bind, so a recycled holder
                // keeps one relay instead of gaining another on each bind.
                clickSubjects.subscribe(this@CategoryAdapter.clickSubject)
            }
    }
}
