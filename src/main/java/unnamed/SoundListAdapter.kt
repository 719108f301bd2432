/*
 * Feeds a RecyclerView from a list of TimedSelectableItem and uses each item's layer, 0 to 5, as
 * the view type that picks the holder class. onCreateViewHolder subscribes each new holder's event
 * streams into the adapter's PublishSubjects, which callers reach through the getters.
 * onBindViewHolder then binds by holder class and item class. Two kinds of state outlive single
 * holders. Saved Parcelable states are keyed by item id and restored on bind for types 4 and 5.
 * Player-timeline subscriptions are opened on attach and closed on detach.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.DebugSettings

class SoundListAdapter(
    private val requestManager: RequestManager,
    private val parentFragment: Fragment,
    private val audioSamplingProvider: WaveformCache,
    private val playerTimelineChanged: Subject<Pair<Long, Long>>,
    private val compositeDisposable: CompositeDisposable,
    private val localImageCache: BitmapCache2<String>
) : BaseListAdapter<TimedSelectableItem, RecyclerView.ViewHolder>() {
    /**
     * Keyed by getItemId, so entries survive holder recycling; types 4 and 5 read them in
     * onBindViewHolder and write them through saveStateListener.
     */
    private val parcelableStates = mutableMapOf<Long, Parcelable>()
    /**
     * Given to type 4 and 5 holders as restoreCallback. A non-null state is stored under the
     * holder's current item id and null removes that entry. A holder with no layout position (-1)
     * maps to id -1 in getItemId, so its state lands under -1.
     */
    private val saveStateListener: (RecyclerView.ViewHolder, Parcelable?) -> Unit = { vh, p ->
        val id = getItemId(vh.layoutPosition)
        p?.let {
            parcelableStates[id] = p
        } ?: run {
            parcelableStates.remove(id)
        }
    }

    private val viewHolderClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    fun getSoundItemClicks(): Subject<TimedSelectableItem> {
        return soundItemClicks
    }

    fun getViewHolderClicks(): Subject<RecyclerView.ViewHolder> {
        return viewHolderClicks
    }

    private val soundItemClicks: Subject<TimedSelectableItem> = PublishSubject.create()

    fun getSoundItemSeeks(): Subject<TimedSelectableItem> {
        return soundItemSeeks
    }

    fun getViewHolderDrags(): Subject<RecyclerView.ViewHolder> {
        return viewHolderDrags
    }

    fun getSoundItemTrims(): Subject<TimedSelectableItem> {
        return soundItemTrims
    }

    fun getSoundItemMoves(): Subject<TimedSelectableItem> {
        return soundItemMoves
    }

    fun getViewHolderSwipes(): Subject<RecyclerView.ViewHolder> {
        return viewHolderSwipes
    }

    private val viewHolderSwipes: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    fun getViewHolderLongClicks(): Subject<RecyclerView.ViewHolder> {
        return viewHolderLongClicks
    }

    private val viewHolderLongClicks: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    private val viewHolderDrags: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    fun getTimelinePositions(): Subject<Pair<TimedSelectableItem, Long>> {
        return timelinePositions
    }

    fun getSoundItemStops(): Subject<TimedSelectableItem> {
        return soundItemStops
    }

    fun getSoundItemDrags(): Subject<TimedSelectableItem> {
        return soundItemDrags
    }

    fun getEffectEvents(): Subject<AudioBannerItemClickEvent> {
        return effectEvents
    }

    fun getEffectClicks(): Subject<CategoryModel> {
        return effectClicks
    }

    fun getWaveformEvents(): Subject<OpenListClickEvent> {
        return waveformEvents
    }

    fun getSoundItemPlays(): Subject<CategoryModel> {
        return soundItemPlays
    }

    /**
     * These subjects receive events only from the subscriptions made in onCreateViewHolder.
     * soundItemTrims has two sources, the AudioItemViewHolder favorite relay and
     * SoundListViewHolder's favoriteClickSubject, and effectClicks is fed by both type 0 and type
     * 1 holders. Because holder streams subscribe the subject directly, a completion or error from
     * any of them ends that subject for all subscribers.
     */
    private val effectClicks: Subject<CategoryModel> = PublishSubject.create()
    private val soundItemDrags: Subject<TimedSelectableItem> = PublishSubject.create()
    private val soundItemStops: Subject<TimedSelectableItem> = PublishSubject.create()
    private val soundItemSeeks: Subject<TimedSelectableItem> = PublishSubject.create()
    private val timelinePositions: Subject<Pair<TimedSelectableItem, Long>> = PublishSubject.create()
    private val soundItemTrims: Subject<TimedSelectableItem> = PublishSubject.create()
    private val soundItemMoves: Subject<TimedSelectableItem> = PublishSubject.create()
    private val soundItemPlays: Subject<CategoryModel> = PublishSubject.create()
    private val waveformEvents: Subject<OpenListClickEvent> = PublishSubject.create()
    private val effectEvents: Subject<AudioBannerItemClickEvent> = PublishSubject.create()

    /**
     * Read on every bind of a SoundViewModel. SoundListViewHolder only gets the value current when
     * it is created, so setMusicTitle or setSfxTitle reaches only type 4 holders created
     * afterwards.
     */
    private var musicTitle: String = ""
    private var sfxTitle: String = ""

    /**
     * Holds one player-timeline subscription per attached type-2 holder; the key check on attach
     * keeps a repeated attach from opening a duplicate.
     */
    private val timelineDisposables = mutableMapOf<RecyclerView.ViewHolder, Disposable>()

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only type-2 AudioItemViewHolders follow the player. Events move to the main thread
        // before the filter, so isSameId and setTimeline both run there. The pair's first value
        // picks the item and the second is passed to setTimeline.
        if (holder is AudioItemViewHolder && holder.itemViewType == 2 && !timelineDisposables.containsKey(holder)) {
            // Forward player timeline updates to the holder showing the same item
            timelineDisposables[holder] = (playerTimelineChanged
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { event ->
                        holder.isSameId(event.first)
                    }
                    .doOnNext { position ->
                        holder.setTimeline(position.second)
                    }
                    .subscribe({
                    }, {
                        // After an error the subscription ends, but its entry stays in
                        // timelineDisposables, so the holder gets no further updates until it is
                        // detached and attached again.
                        it.printStackTrace()
                    })).addTo(compositeDisposable)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // CompositeDisposable.remove also disposes the subscription, so a detached holder stops
        // receiving timeline updates; a holder with no entry is left alone.
        timelineDisposables.remove(holder)?.let { compositeDisposable.remove(it) }
    }

    init {
        // Stable ids make RecyclerView rely on getItemId, which has to give each row a distinct
        // id; parcelableStates uses the same ids.
        setHasStableIds(true)
    }

    fun setMusicTitle(it: String) {
        musicTitle = it
    }

    fun setSfxTitle(it: String) {
        sfxTitle = it
    }

    /**
     * SoundViewModel rows use cursorId rather than id. A null list gives -1, and so does any
     * position outside the list, including -1 for a holder without a layout position; e.g.
     * position 3 of a 3-item list gives -1.
     */
    override fun getItemId(position: Int): Long {
        return items?.let { list ->
            when {
                position < 0 || list.size <= position -> {
                    -1L
                }
                list[position] is SoundViewModel -> {
                    (list[position] as SoundViewModel).cursorId
                }
                else -> {
                    list[position].id
                }
            }
        } ?: -1L
    }

    /**
     * The item's layer becomes the view type. Values other than 0 to 5 fall through to the unwired
     * AudioItemViewHolder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items?.let { list ->
            list[position].layer
        } ?: super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.let { list ->
            when (holder) {
                is CategoryListViewHolder -> {
                    holder.bind(list[position])
                }
                is CategoryPagerViewHolder -> {
                    holder.bindViewData(list[position])
                }
                is AudioItemViewHolder -> {
                    // An item of any class not listed leaves the holder unbound and still showing
                    // its previous contents; the type 4 and 5 branches below behave the same way.
                    when (val item = list[position]) {
                        is SoundViewModel -> {
                            val title = when (item.soundData.soundType) {
                                SoundView.SoundType.SFX -> sfxTitle
                                else -> musicTitle
                            }
                            // DebugSettings is checked on every bind, so toggling template-maker
                            // mode changes which bind method runs from the next rebind on.
                            if (DebugSettings.isTemplateMakerModeOn()) {
                                holder.bindRemoteAudioWithIds(item, title, requestManager, false)
                            } else {
                                holder.bindRemoteAudio(item, title, requestManager)
                            }
                        }
                        is SoundTimelineItem -> {
                            holder.bindLocalAudio(item, requestManager, localImageCache)
                        }
                        is MusicSoundItem -> {
                            holder.bindExtractAudio(item, requestManager)
                        }
                    }
                }
                is TitleViewHolder -> {
                    holder.bind(list[position])
                }
                is SoundListViewHolder -> {
                    when (val trackInfo = list[position]) {
                        is AudioTrackData -> {
                            // savedState is assigned before bind, and an id with nothing stored
                            // assigns null instead of keeping the previous item's value.
                            holder.savedState = parcelableStates[trackInfo.id]
                            holder.bind(trackInfo, requestManager)
                        }
                    }
                }
                is AudioCategorySection -> {
                    when (val section = list[position]) {
                        is AudioBannerViewData -> {
                            holder.savedState = parcelableStates[section.id]
                            holder.bind(section, requestManager)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder streams are subscribed into the adapter subjects once, at creation, and recycled
     * holders keep those subscriptions, so rebinding needs no rewiring.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CategoryListViewHolder.create(
                parent,
                requestManager
            ).apply {
                eventSubject.subscribe(effectClicks)
            }
            1 -> CategoryPagerViewHolder
                .create(parent, requestManager, parentFragment).apply {
                    selectionSubject.subscribe(effectClicks)
                }
            2 -> AudioItemViewHolder.createFrom(
                parent,
                audioSamplingProvider
            ).apply {
                getItemClickRelay().subscribe(viewHolderClicks)
                getTitleClickRelay().subscribe(soundItemMoves)
                getPlayClickRelay().subscribe(viewHolderLongClicks)
                getExtractClickRelay().subscribe(viewHolderSwipes)
                getEpidemicRelay().subscribe(viewHolderDrags)
                getMusicUseRelay().subscribe(soundItemClicks)
                getVolumeRelay().subscribe(soundItemDrags)
                getTrimRelay().subscribe(soundItemStops)
                getSeekRelay().subscribe(soundItemSeeks)
                getPositionRelay().subscribe(timelinePositions)
                getFavoriteRelay().subscribe(soundItemTrims)
            }
            3 -> TitleViewHolder.create(parent).apply {
                clickSubject.subscribe(soundItemPlays)
            }
            4 -> SoundListViewHolder.create(
                parent,
                audioSamplingProvider,
                localImageCache,
                musicTitle,
                sfxTitle
            ).apply {
                clickSubject.subscribe(waveformEvents)
                restoreCallback = saveStateListener
                favoriteClickSubject.subscribe(soundItemTrims)
                longClickSubject.subscribe(soundItemMoves)
            }
            5 -> AudioCategorySection.create(parent).apply {
                clickSubject.subscribe(effectEvents)
                restoreCallback = saveStateListener
            }
            else -> {
                // Unknown view types still get an AudioItemViewHolder, but none of its relays are
                // wired, and onViewAttachedToWindow skips it because its view type is not 2.
                AudioItemViewHolder.createFrom(parent, audioSamplingProvider)
            }
        }
    }
}
