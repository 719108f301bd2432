/*
 * Chooses a big or a small holder for each item from the ordinal of its view type. It merges every
 * holder's click stream into one adapter-level subject, so observers subscribe only once.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.view.ViewGroup
import unnamed.BaseListAdapter
import unnamed.ListViewClickEvent
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class OutLinkAdapter : BaseListAdapter<OutLinkViewItem, OutLinkViewHolder>() {

    val clicks: Subject<ListViewClickEvent> = PublishSubject.create()

    override fun onBindViewHolder(holder: OutLinkViewHolder, position: Int) {
        // With no list there is nothing to bind, so the holder keeps whatever it showed before.
        if (currentList == null) return

        holder.bind(currentList!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutLinkViewHolder {
        return when (viewType) {
            // This matches getItemViewType, which returns the ItemViewType ordinal, so Big items
            // get the big holder and every other value gets the small one.
            ItemViewType.Big.ordinal -> {
                BigOutLinkViewHolder.create(parent).apply {
                    clicks.subscribe(this@OutLinkAdapter.clicks)
                }
            }
            else -> {
                SmallOutLinkViewHolder.create(parent).apply {
                    // The small holder exposes its clicks as a function, while the big holder
                    // exposes them as a property.
                    clicks().subscribe(this@OutLinkAdapter.clicks)
                }
            }
        }
    }

    /**
     * When there is no list or no item at this position, the base adapter's default type is used.
     */
    override fun getItemViewType(position: Int): Int = currentList?.get(position)?.viewType?.ordinal
        ?: super.getItemViewType(position)

}
