/*
 * Feeds a RecyclerView with store detail rows by mapping each ListItemType ordinal to a view
 * holder and binding the item, plus the Glide RequestManager where the holder takes one. Each
 * holder's event streams are wired into the adapter's public subjects once, when the holder is
 * created, so the screen subscribes only to the adapter and never to individual rows. Sound rows
 * also follow timelineChanged while they are attached, and those subscriptions are gathered in
 * disposables, which video holders receive as well. releasePlayer clears that shared container and
 * releases the most recently created video player view.
 */
package com.quavetia.stuckyi.presentation.store.detail

import android.view.View
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.quavetia.stuckyi.presentation.store.detail.view.MediaItemViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.PackageViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.SoundPackageViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.StoreImageGridViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.StoreSoundViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.TextViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.VideoItemHolder
import com.quavetia.stuckyi.presentation.store.detail.view.ImageItemViewHolder
import com.quavetia.stuckyi.presentation.store.detail.view.InfoItemViewHolder
import unnamed.WaveformCache
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import unnamed.BaseListAdapter
import unnamed.ListItem
import unnamed.ListItemType
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import io.reactivex.rxkotlin.addTo

class StoreDetailAdapter(
    private val requestManager: RequestManager,
    private val audioSamplingProvider: WaveformCache,
    private val timelineChanged: Subject<Pair<Long, Long>>,
    private val isItemUseNow: () -> Boolean
) : BaseListAdapter<ListItem, RecyclerView.ViewHolder>() {

    /**
     * Shared by the sound rows' timeline subscriptions and by every VideoItemHolder created here;
     * releasePlayer empties it with clear, which disposes the contents but leaves the container
     * usable for rows created afterwards.
     */
    val disposables = CompositeDisposable()

    /**
     * The Subjects in this block are passed as Observers to each sound holder's streams, so events
     * from every sound row merge into one stream, and a terminal event from any holder stream also
     * reaches the shared subject.
     */
    val audioRetryCLick: Subject<ListItem.SoundItem> = PublishSubject.create()
    val audioPlayClick: Subject<ListItem.SoundItem> = PublishSubject.create()
    val audioVolumeChanged: Subject<ListItem.SoundItem> = PublishSubject.create()
    val audioStartTimeChanged: Subject<ListItem.SoundItem> = PublishSubject.create()
    val audioEndTimeChanged: Subject<ListItem.SoundItem> = PublishSubject.create()
    val audioSeekTimeChanged: Subject<Long> = PublishSubject.create()

    /**
     * Fed by both recommendation holder types, so a subscriber cannot tell from this stream which
     * kind of row was tapped.
     */
    val recommendItemClick: Subject<StoreViewItem.Package> = PublishSubject.create()
    val videoError: Subject<ListItem.VideoItem2> = PublishSubject.create()

    /**
     * Overwritten by every video holder created, so only the latest one is kept.
     */
    private var videoPlayView: TemplateVideoPlayView? = null

    init {
        // Stable ids make RecyclerView key rows by getItemId instead of by position, so each
        // item's id must stay unique and unchanged across list updates.
        setHasStableIds(true)
    }

    /**
     * Disposes the timeline and video subscriptions first. An exception from the player release is
     * caught and printed, so teardown continues.
     */
    fun releasePlayer() {
        disposables.clear()
        try {
            videoPlayView?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemId(position: Int): Long {
        // Falls back to -1 when no list is set.
        return currentList?.get(position)?.id ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        // View types are enum ordinals, and onCreateViewHolder matches the same ordinals, so the
        // two stay consistent even if ListItemType is reordered. Without a list it falls back to
        // the base type, which is 0.
        return currentList?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no current list nothing is bound. A holder whose type matches no branch is also
        // left unbound.
        currentList?.let {
            when (holder) {
                is MediaItemViewHolder -> holder.bind(it[position], requestManager)
                is StoreSoundViewHolder -> holder.bind(it[position], requestManager)
                is StoreImageGridViewHolder -> holder.bind(it[position], requestManager)
                is VideoItemHolder -> holder.bind(it[position], requestManager)
                is InfoItemViewHolder -> holder.bind(it[position])
                is ImageItemViewHolder -> holder.bind(it[position], requestManager)
                is TextViewHolder -> holder.bind(it[position])
                is PackageViewHolder -> holder.bind(it[position], requestManager)
                is SoundPackageViewHolder -> holder.bind(it[position], requestManager)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ListItemType.IMAGE.ordinal -> MediaItemViewHolder.create(parent)
            ListItemType.SOUND.ordinal -> {
                StoreSoundViewHolder.create(parent, audioSamplingProvider).apply {
                    getPlayToggles().subscribe(audioPlayClick)
                    getVolumeChanges().subscribe(audioVolumeChanged)
                    getRetryRequests().subscribe(audioRetryCLick)
                    getTrimDragChanges().subscribe(audioStartTimeChanged)
                    getTrimChanges().subscribe(audioEndTimeChanged)
                    getSeekPositions().subscribe(audioSeekTimeChanged)

                    // Follow the timeline position on the main thread while the row is attached
                    itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        private var disposable: Disposable? = null

                        // Subscribes again on each attach, because detaching drops the previous
                        // subscription.
                        override fun onViewAttachedToWindow(v: View) {
                            disposable =
                                timelineChanged.observeOn(AndroidSchedulers.mainThread()).subscribe({ (_, second) ->
                                    setTimeline(second)
                                }, {
                                    it.printStackTrace()
                                })
                            // Lives until the row is detached or releasePlayer clears it.
                            disposable?.addTo(disposables)
                        }

                        override fun onViewDetachedFromWindow(v: View) {
                            // CompositeDisposable.remove also disposes the subscription, so a
                            // detached row stops following the timeline.
                            disposable?.let { disposables.remove(it) }
                            disposable = null
                        }
                    })

                    // Hands over the callback itself rather than its current result, so the holder
                    // asks it each time.
                    setShouldSkipCheck(isItemUseNow)
                }
            }

            ListItemType.TITLE.ordinal -> InfoItemViewHolder.create(parent)
            ListItemType.THUMBNAIL_TITLE.ordinal -> ImageItemViewHolder.create(parent)
            ListItemType.STICKER_ITEM.ordinal -> {
                StoreImageGridViewHolder.create(parent)
            }

            ListItemType.VIDEO.ordinal -> {
                VideoItemHolder.create(parent, disposables).apply {
                    playStateSubject.subscribe(videoError)
                    videoPlayView = this.binding.playerView
                    // Like setShouldSkipCheck above, this stores the callback, so the answer
                    // reflects the moment the holder asks.
                    shouldPauseOnStop = isItemUseNow
                }
            }

            ListItemType.RECOMMEND_TITLE.ordinal -> TextViewHolder.create(parent)
            ListItemType.RECOMMEND_ITEM.ordinal -> {
                PackageViewHolder.create(parent).apply {
                    selectionSubject.subscribe(recommendItemClick)
                }
            }

            ListItemType.RECOMMEND_SOUND_ITEM.ordinal -> {
                SoundPackageViewHolder.create(parent).apply {
                    getClickSubject().subscribe(recommendItemClick)
                }
            }

            else -> MediaItemViewHolder.create(parent)
        }
    }

    /**
     * Calls the sound holder's cancelAudioSampling before the holder is reused for another item.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is StoreSoundViewHolder) {
            holder.cancelAudioSampling()
        }

        super.onViewRecycled(holder)
    }
}
