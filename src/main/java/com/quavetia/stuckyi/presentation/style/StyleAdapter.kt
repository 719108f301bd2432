/*
 * Lists style categories with stable ids taken from each item's id. It funnels the clicks of every
 * holder into one adapter-level subject, so a single subscriber receives all category clicks.
 */
package com.quavetia.stuckyi.presentation.style

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.BaseListAdapter

class StyleAdapter : BaseListAdapter<StyleCategoryViewItem, CategoryViewHolder>() {

    // Forwards the clicks of every created holder.
    val clicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    /**
     * A null list or an out-of-range position yields -1, the value RecyclerView uses as NO_ID.
     */
    override fun getItemId(position: Int): Long =
            currentList
                    ?.getOrNull(position)
                    ?.id
                    ?: -1L

    /**
     * The holder is subscribed once when it is created, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
            CategoryViewHolder
                    .create(parent)
                    .also { it.clicks.subscribe(clicks) }

    /**
     * If there is no item at the position, the holder is left with its previous content.
     */
    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int): Unit =
            currentList
                    ?.getOrNull(position)
                    ?.let(holder::bind)
                    ?: Unit
}
