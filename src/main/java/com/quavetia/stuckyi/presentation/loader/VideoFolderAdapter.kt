/*
 * Lists video folders. Each row holder's clicks are forwarded into one shared subject exposed as
 * click, and stable ids come from each item's pathHash. Recycling a holder clears its thumbnail.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class VideoFolderAdapter(
    private val requestManager: RequestManager
) : BaseListAdapter<VideoFolderViewItem, VideoFolderViewHolder>() {

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: VideoFolderViewHolder, position: Int) {
        // Binds nothing while no list has been submitted.
        currentList?.let {
            holder.bind(it[position], requestManager)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoFolderViewHolder =
        VideoFolderViewHolder.create(parent).also {
            // Every created holder feeds the same subject, so one subscriber to click hears every
            // row.
            it.clickSubject.subscribe(clickSubject)
        }

    override fun onViewRecycled(holder: VideoFolderViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    override fun getItemId(position: Int): Long =
        currentList?.get(position)?.pathHash ?: -1

    /** Clicks on the folder rows. */
    val click: Observable<RecyclerView.ViewHolder>
        get() = clickSubject
}
