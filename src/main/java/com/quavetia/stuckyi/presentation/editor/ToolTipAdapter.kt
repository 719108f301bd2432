/*
 * Adapts editor menu items to a RecyclerView. It creates holders, binds each item with the given
 * Glide RequestManager and its place in the list, and funnels clicks from every holder into one
 * stream.
 */
package com.quavetia.stuckyi.presentation.editor

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter

class ToolTipAdapter(
    private val requestManager: RequestManager,
    private val compact: Boolean
) : BaseListAdapter<EditorMenuItem, EditorMenuViewHolder>() {

    val holderEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditorMenuViewHolder {
        return EditorMenuViewHolder.create(parent, compact).apply {
            // Every holder's clickRelay feeds holderEvents, so one subscriber sees clicks from all
            // holders.
            clickRelay.subscribe(holderEvents)
        }
    }

    override fun onBindViewHolder(holder: EditorMenuViewHolder, position: Int) {
        items?.also { items ->
            holder.bind(
                items[position],
                requestManager,
                when (position) {
                    0 -> ItemPositionType.FIRST
                    itemCount - 1 -> ItemPositionType.LAST
                    else -> ItemPositionType.ELSE
                }
            )
        }
    }

}
