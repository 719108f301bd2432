/*
 * Binds StyleViewItem rows using a Glide RequestManager and routes every holder's click events
 * into one shared subject. Stable ids come from the item ids.
 */
package com.quavetia.stuckyi.presentation.style

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter

class StyleListAdapter(private val requestManager: RequestManager) : BaseListAdapter<StyleViewItem, StyleViewHolder>() {

    init {
        setHasStableIds(true)
    }

    /**
     * A PublishSubject, so subscribers receive only clicks that happen after they subscribe.
     */
    val viewHolderSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        // Binds nothing when the list is null or the position is past its end.
        items
            ?.getOrNull(position)
            ?.let { holder.bind(it, requestManager) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        return StyleViewHolder
            .create(parent)
            .apply { clicks.subscribe(viewHolderSubject) }
    }

    override fun getItemId(position: Int): Long {
        // A position with no item gets id -1.
        return items
            ?.getOrNull(position)
            ?.id
            ?: -1L
    }
}
