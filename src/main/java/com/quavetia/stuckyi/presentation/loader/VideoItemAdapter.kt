package com.quavetia.stuckyi.presentation.loader

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.fendezo.vitacn.R
import unnamed.BaseListAdapter
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class VideoItemAdapter(
    private val requestManager: RequestManager,
    private val useMultiSelect: Boolean = true,
    private val mediaLoaderMode: MediaLoaderMode = MediaLoaderMode.createDefault() // Default loader mode
) : BaseListAdapter<LoaderItem.VideoItemEntry, BaseLoaderViewHolder>() {

    val itemClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val selectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val bannerSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val bannerCloseSubject: Subject<Unit> = PublishSubject.create()

    var contentTargetType: TrackContentTargetType = TrackContentTargetType.NORMAL
    var selectedId: Long = 0L
    var multiSelect = false

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseLoaderViewHolder, position: Int) {
        currentList?.getOrNull(position)?.item?.let {
            if (it.data.id == VideoItem.blankId) {
                val blankViewHolder = holder as BlankViewHolder
                blankViewHolder.bind(it, selectedId)
            } else if (it.data.id == VideoItem.cutoutId) {
                val cutoutViewHolder = holder as CutoutItemViewHolder
                cutoutViewHolder.bind(it)
            } else if (it.data.id == VideoItem.bannerId) {
                val bannerViewHolder = holder as BannerViewHolder
                bannerViewHolder.bind(it)
            } else {
                val videoViewHolder = holder as VideoItemViewHolder
                videoViewHolder.bind(
                    it,
                    requestManager,
                    selectedId,
                    contentTargetType,
                    multiSelect
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLoaderViewHolder =
        when (viewType) {
            R.layout.vh_video_item_blank -> {
                BlankViewHolder.create(parent, useMultiSelect, mediaLoaderMode)
            }

            R.layout.vh_video_item_cutout -> {
                CutoutItemViewHolder.create(parent, useMultiSelect, mediaLoaderMode)
            }

            R.layout.vh_video_item_banner -> {
                BannerViewHolder.create(parent).also {
                    it.closeSubject.subscribe(bannerCloseSubject)
                }
            }

            else -> {
                VideoItemViewHolder.create(parent, useMultiSelect, mediaLoaderMode)
            }
        }.also {
            it.primarySubject.subscribe(itemClickSubject)
            it.secondarySubject.subscribe(selectSubject)
            it.tertiarySubject.subscribe(bannerSubject)
        }

    override fun onViewRecycled(holder: BaseLoaderViewHolder) {
        super.onViewRecycled(holder)
        holder.onUnbind()
    }

    override fun getItemId(position: Int): Long =
        currentList?.get(position)?.itemId ?: -1

    override fun getItemViewType(position: Int): Int {
        return currentList?.getOrNull(position)?.item?.let {
            if (it.data.id == VideoItem.blankId) {
                R.layout.vh_video_item_blank
            } else if (it.data.id == VideoItem.cutoutId) {
                R.layout.vh_video_item_cutout
            } else if (it.data.id == VideoItem.bannerId) {
                R.layout.vh_video_item_banner
            } else {
                R.layout.vh_video_item
            }
        } ?: R.layout.vh_video_item
    }
}
