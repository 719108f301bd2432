/*
 * Turns a list of see-all rows into preview and title holders. Each preview holder it creates
 * sends its click and video error streams into adapter-level subjects, so listeners subscribe once
 * to the adapter instead of to each holder. Rows carry stable ids and take the item type's ordinal
 * as their view type.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class StoreGroupAdapter constructor(
    private val requestManager: RequestManager
) : BaseListAdapter<SeeAllItem, RecyclerView.ViewHolder>() {

    val previewClicks: Subject<SeeAllItem.PreviewItem> = PublishSubject.create()

    /** Previews whose video could not be played; the screen shows their still image instead. */
    val videoError: Subject<SeeAllItem.PreviewItem> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.getOrNull(position)
        return item?.type?.ordinal ?: super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        // Here -1 has the same value as RecyclerView.NO_ID and is returned when the list is null
        // or the position is out of range.
        return items?.getOrNull(position)?.id ?: -1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SeeAllItem.ItemType.PREVIEW.ordinal) {
            StoreGroupPreviewViewHolder.create(viewGroup)
                .apply {
                    // Passing a subject to subscribe makes the adapter's subject the observer, so
                    // each emission from the holder goes straight through to previewClicks and
                    // videoError.
                    subject.subscribe(previewClicks)
                    videoErrorSubject.subscribe(videoError)
                }
        } else {
            TitleViewHolder.create(viewGroup)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // A holder of the wrong class is skipped rather than throwing, which leaves it unbound.
        items?.getOrNull(position)?.let { item ->
            when (item) {
                is SeeAllItem.PreviewItem -> {
                    (viewHolder as? StoreGroupPreviewViewHolder)?.bind(item, requestManager)
                }
                is SeeAllItem.TitleItem -> {
                    (viewHolder as? TitleViewHolder)?.bindTitle(item)
                }
            }
        }
    }
}
