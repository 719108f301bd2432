/*
 * Lists MergedShareTrackItem entries as TemplateMediaViewHolder cells and marks one as selected.
 * Each new holder's click stream is subscribed into the adapter's clickSubject, so a single
 * subscriber sees clicks from every cell. Setting selectedId refreshes only the rows of the old
 * and new selection, and binding compares each item against it.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.template.converter.model.MergedShareTrackItem
import unnamed.BaseListAdapter

class TemplateMediaAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<MergedShareTrackItem, TemplateMediaViewHolder>() {

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        // Stable ids come from getItemId, which uses the track's mediaHashId, so RecyclerView can
        // keep views matched to items across list updates.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateMediaViewHolder =
        TemplateMediaViewHolder.create(
            parent,
            requestManager
        ).apply {
            clickSubject.subscribe(this@TemplateMediaAdapter.clickSubject)
        }

    override fun onBindViewHolder(holder: TemplateMediaViewHolder, position: Int) {
        items?.let {
            val item = it[position]
            holder.bindItem(
                item,
                item.hasId(selectedId)
            )
        }
    }

    /**
     * Returns NO_ID when items is null or the chain yields no mediaHashId.
     */
    override fun getItemId(position: Int): Long = items?.get(position)?.trackModel?.mediaHashId?.toLong() ?: RecyclerView.NO_ID

    var selectedId: Int? = null
        set(value) {
            val old = field
            field = value

            items?.let { items: List<MergedShareTrackItem> ->
                if (old != null) {
                    val change = items.indexOfFirst { it.hasId(old) }
                    if (change >= 0) {
                        notifyItemChanged(change)
                    }
                }
                // Redraws the newly selected row. Setting null redraws only the old row, and
                // setting the same id twice redraws that row twice.
                val change = items.indexOfFirst { it.hasId(selectedId) }
                if (change >= 0) {
                    notifyItemChanged(change)
                }
            }
        }
}
