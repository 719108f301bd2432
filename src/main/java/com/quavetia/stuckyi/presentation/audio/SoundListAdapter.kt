/*
 * Adapts a list of sounds to RecyclerView rows and funnels each view holder's Rx relays into
 * adapter-level PublishSubjects, so one observer handles clicks, volume, trim, seek and favorite
 * events from every row. Each created holder also subscribes to timelineChanged and applies
 * updates whose id matches it. Only these subscriptions go into the given CompositeDisposable,
 * which the owner must clear. Labels set beforehand choose music or SFX text at bind time, and the
 * selected id is passed to rows only in debug mode.
 */
package com.quavetia.stuckyi.presentation.audio

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.DebugSettings
import unnamed.AudioItemViewHolder
import unnamed.BaseListAdapter
import unnamed.BitmapCache2
import unnamed.SoundViewModel
import unnamed.TimedSelectableItem
import unnamed.WaveformCache

class SoundListAdapter(
    private val requestManager: RequestManager,
    private val audioSamplingProvider: WaveformCache,
    private val timelineChanged: Subject<Pair<Long, Long>>,
    private val compositeDisposable: CompositeDisposable,
    localImgCache: BitmapCache2<String>
) : BaseListAdapter<SoundViewModel, AudioItemViewHolder>() {

    init {
        // Stable ids come from getItemId, where every item without a soundData id maps to -1.
        setHasStableIds(true)
    }

    /**
     * Rows bound before a setter call keep the old label until they are rebound.
     */
    private var musicLabel = ""
    private var sfxLabel = ""
    val holderAttachEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val holderSelectEvents: Subject<Pair<TimedSelectableItem, Int>> = PublishSubject.create()
    val holderRecycleEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val holderBindEvents: Subject<RecyclerView.ViewHolder> = PublishSubject.create()
    val itemClickEvents: Subject<TimedSelectableItem> = PublishSubject.create()
    val audioVolumeChange: Subject<TimedSelectableItem> = PublishSubject.create()
    val audioStartTimeChange: Subject<TimedSelectableItem> = PublishSubject.create()
    val audioEndTimeChange: Subject<TimedSelectableItem> = PublishSubject.create()
    val itemSeekEvents: Subject<Pair<TimedSelectableItem, Long>> = PublishSubject.create()
    val audioFavoriteClick: Subject<Pair<TimedSelectableItem, Int>> = PublishSubject.create()
    /**
     * A single instance is shared by every holder as its audio listener.
     */
    private val viewHolderCache = RangeRegistry()

    fun setMusicLabel(label: String) {
        this.musicLabel = label
    }

    fun setSfxLabel(label: String) {
        this.sfxLabel = label
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioItemViewHolder {
        val reference = AudioItemViewHolder.createFrom(parent, audioSamplingProvider, audioListener = viewHolderCache)

        // Subscribing a subject to a relay forwards terminal events too, so a relay's error or
        // completion would end that subject for all rows.
        reference.getItemClickRelay().subscribe(holderAttachEvents)
        // adapterPosition is read at click time, so it may be RecyclerView.NO_POSITION (-1) during
        // layout changes.
        reference.getTitleClickRelay().map { it to reference.adapterPosition }.subscribe(holderSelectEvents)
        reference.getPlayClickRelay().subscribe(holderRecycleEvents)

        reference.getVolumeRelay().subscribe(audioVolumeChange)
        reference.getMusicUseRelay().subscribe(itemClickEvents)
        reference.getTrimRelay().subscribe(audioStartTimeChange)
        reference.getSeekRelay().subscribe(audioEndTimeChange)
        reference.getPositionRelay().subscribe(itemSeekEvents)
        reference.getEpidemicRelay().subscribe(holderBindEvents)
        reference.getFavoriteRelay().map { it to reference.adapterPosition }.subscribe(audioFavoriteClick)

        // setTimeline touches views, hence the main thread. Errors are only printed, and the
        // subscription outlives recycling until the disposable is cleared.
        timelineChanged
            .observeOn(AndroidSchedulers.mainThread())
            .filter { reference.isSameId(it.first) }
            .subscribe(
                { reference.setTimeline(it.second) },
                { it.printStackTrace() }
            ).addTo(compositeDisposable)

        return reference
    }

    private var selectedItemId: Long = -1L
    /**
     * selectedThumbnailRes is used as the new row's position. The old row, found by matching id,
     * is redrawn only if it differs: old at 3 and new at 5 redraws 3 and 5.
     */
    fun selectItem(soundId: Long, selectedThumbnailRes: Int) {
        val previousPosition = getItems()?.indexOfFirst { it?.id == selectedItemId } ?: -1
        selectedItemId = soundId
        if (previousPosition >= 0 && previousPosition != selectedThumbnailRes) {
            notifyItemChanged(previousPosition)
        }
        notifyItemChanged(selectedThumbnailRes)
    }

    override fun onBindViewHolder(holder: AudioItemViewHolder, position: Int) {
        getItems()?.get(position)?.run {
            // SFX gets sfxLabel, and every other type gets musicLabel.
            val label = when (soundData.soundType) {
                SoundView.SoundType.SFX -> sfxLabel
                else -> musicLabel
            }
            if (DebugSettings.isEnabled()) {
                holder.bindRemoteAudioWithIds(this, label, requestManager, selectedItemId == id)
            } else {
                holder.bindRemoteAudio(this, label, requestManager)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return getItems()?.get(position)?.soundData?.id ?: -1
    }
}
