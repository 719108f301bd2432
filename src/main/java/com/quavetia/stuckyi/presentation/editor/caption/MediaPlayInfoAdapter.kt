package com.quavetia.stuckyi.presentation.editor.caption

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import unnamed.BaseListAdapter

/**
 * The auto caption screen's row of the project's clips, each shown by its thumbnail; the row at
 * [selectedPosition] (-1: none) carries the selection mark. Clicked rows go out on
 * [selectionSubject] as their holders. The list is kept as a copy of its own, so the screen can
 * put a changed clip in place of the old one.
 */
class MediaPlayInfoAdapter(
    context: Context,
    private val thumbnailCache: VideoThumbnailCache,
    private val requestManager: RequestManager
) : BaseListAdapter<MediaPlayInfo, MediaPlayInfoViewHolder>() {

    val selectionSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    var selectedPosition: Int = -1

    override fun setItems(items: List<MediaPlayInfo>?) {
        super.setItems(items?.toMutableList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaPlayInfoViewHolder =
        MediaPlayInfoViewHolder.create(parent, requestManager).apply {
            clickRelay.subscribe(selectionSubject)
        }

    override fun onBindViewHolder(holder: MediaPlayInfoViewHolder, position: Int) {
        holder.bind(items[position], position == selectedPosition, thumbnailCache)
    }
}
