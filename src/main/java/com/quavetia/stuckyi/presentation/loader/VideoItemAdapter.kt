/*
 * Drives the video picker grid, where an item's data id picks its cell: the blank, cutout and
 * banner ids get their own holders, and every other id gets a video holder. getItemViewType and
 * onBindViewHolder repeat the same id test, so the cast in bind matches the holder that
 * onCreateViewHolder built for that type. Each holder's primary, secondary and tertiary subjects
 * feed three adapter subjects, and the public observables read from them. selectedId,
 * contentTargetType and multiSelect are read only during binding, so changes show once rows are
 * rebound.
 */
package com.quavetia.stuckyi.presentation.loader

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.component.video.VideoItem
import com.quavetia.plugin.media.model.TrackContentTargetType
import com.fendezo.vitacn.R
import unnamed.BaseListAdapter
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class VideoItemAdapter(
    private val requestManager: RequestManager,
    private val useMultiSelect: Boolean = true,
    private val mediaLoaderMode: MediaLoaderMode = MediaLoaderMode.createDefault() // Default loader mode
) : BaseListAdapter<LoaderItem.VideoItemEntry, BaseLoaderViewHolder>() {

    /**
     * Receives every holder's primary taps. click and cutoutSubject split this stream by whether
     * the holder is the cutout cell, so each tap reaches exactly one of them.
     */
    val itemClickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val selectSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val bannerSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val bannerCloseSubject: Subject<Unit> = PublishSubject.create()

    var contentTargetType: TrackContentTargetType = TrackContentTargetType.NORMAL
    /**
     * Blank cells in Template mode treat a value of 0 or below as no selection and show their
     * disable overlay.
     */
    var selectedId: Long = 0L
    var multiSelect = false

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseLoaderViewHolder, position: Int) {
        // getOrNull skips binding for a position outside the current list instead of throwing.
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
                    // Banner root taps travel a separate path from the three shared subjects
                    // below.
                    it.closeSubject.subscribe(bannerCloseSubject)
                }
            }

            else -> {
                VideoItemViewHolder.create(parent, useMultiSelect, mediaLoaderMode)
            }
        }.also {
            // Every holder type, including the banner holder, feeds these subjects. Because they
            // are PublishSubjects, subscribers see only taps made after they subscribe.
            it.getPrimarySubject().subscribe(itemClickSubject)
            it.getSecondarySubject().subscribe(selectSubject)
            it.getTertiarySubject().subscribe(bannerSubject)
        }

    override fun onViewRecycled(holder: BaseLoaderViewHolder) {
        super.onViewRecycled(holder)
        holder.onUnbind()
    }

    override fun getItemId(position: Int): Long =
        currentList?.get(position)?.itemId ?: -1

    override fun getItemViewType(position: Int): Int {
        // Layout resource ids double as view types, and onCreateViewHolder switches on them. A
        // missing position or a null item falls back to the plain video cell.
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
    /** Clicks on enabled cells (the cut-out cell's go to [cutoutSubject]), on disabled cells, and long clicks (or the preview button). */
    val click: Observable<RecyclerView.ViewHolder>
        get() = itemClickSubject.filter { it !is CutoutItemViewHolder }
    /**
     * This stream is fed only through each holder's secondary subject, and BlankViewHolder sends
     * its long clicks there.
     */
    val clickDisabled: Observable<RecyclerView.ViewHolder>
        get() = selectSubject
    /**
     * Carries whatever holders push into their tertiary subjects.
     */
    val longClick: Observable<RecyclerView.ViewHolder>
        get() = bannerSubject

    /** Set by the template picker when the selected track carries a voice change. */
    var hasVoiceChange: Boolean = false

    /** Taps on the cutout entry (the first cell of the cutout sticker picker). */
    val cutoutSubject: Observable<Unit>
        get() = itemClickSubject.filter { it is CutoutItemViewHolder }.map { Unit }
}
