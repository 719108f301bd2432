package com.quavetia.stuckyi.presentation.editor.caption

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.fendezo.vitacn.R
import com.jakewharton.rxbinding3.view.clicks
import com.quavetia.plugin.media.codec.common.VideoThumbnailCache
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * One clip in the auto caption screen's clip row: its thumbnail, and the selection mark when it
 * is the clip the captions are made for. A click on the row goes out on [clickRelay] as this
 * holder.
 */
class MediaPlayInfoViewHolder(
    itemView: View,
    private val requestManager: RequestManager
) : RecyclerView.ViewHolder(itemView) {

    val clickRelay: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    /**
     * The thumbnail is the cached frame at the clip's start when the timeline has extracted it,
     * else the clip's file itself (Glide takes a video's first frame).
     */
    fun bind(info: MediaPlayInfo, isSelected: Boolean, thumbnailCache: VideoThumbnailCache) {
        val thumbnail: Any = thumbnailCache.getThumbnail(info.filepath, info.startTimeUs) ?: info.filepath
        requestManager.load(thumbnail)
            .centerCrop()
            .into(itemView.findViewById<ImageView>(ViewIds.thumb_iv))
        val selectedMark = itemView.findViewById<ImageView>(ViewIds.iv_selected)
        if (isSelected) selectedMark.show() else selectedMark.setGone()
    }

    companion object {
        /** The click mapper's step: a click on the row stands for its holder. */
        @JvmStatic
        fun mapClick(holder: MediaPlayInfoViewHolder, unit: Unit): MediaPlayInfoViewHolder = holder

        fun create(parent: ViewGroup, requestManager: RequestManager): MediaPlayInfoViewHolder =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.vh_caption_media_item, parent, false)
                .let { view ->
                    MediaPlayInfoViewHolder(view, requestManager).apply {
                        itemView.clicks()
                            .map { mapClick(this, it) }
                            .subscribe(clickRelay)
                    }
                }
    }
}
