/*
 * Shows one section's sounds as a horizontally scrolling, page-snapping grid inside a RecyclerView
 * row. SoundListViewHolder builds its SoundListAdapter on the first bind and only swaps the items
 * afterwards. Each item holder created by the adapter sends its clicks through clickEvent into
 * clickSubject, and its favorite and title relays into favoriteClickSubject and longClickSubject.
 * When scrolling stops, the inner layout state goes to restoreCallback, and savedState is restored
 * after each bind.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.PagerSnapHelper
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.SoundView
import com.quavetia.stuckyi.data.local.DebugSettings

class SoundListViewHolder(
    private val audioSamplingProvider: WaveformCache,
    localImgCache: BitmapCache2<String>,
    private val prefix: String,
    private val sfxPrefix: String,
    private val binding: SoundListBinding
) : SectionViewHolder<AudioTrackData>(binding.root) {

    /**
     * Null until the first bind; a non-null value marks the one-time setup as done.
     */
    private var adapter: SoundListAdapter? = null
    /**
     * Each subject is fed by every inner item holder, so a subscriber sees events from all items
     * of this section.
     */
    val clickSubject: Subject<OpenListClickEvent> = PublishSubject.create()
    val favoriteClickSubject: Subject<TimedSelectableItem> = PublishSubject.create()
    val longClickSubject: Subject<TimedSelectableItem> = PublishSubject.create()

    class SoundListAdapter(
        private val requestManager: RequestManager,
        private val audioSamplingProvider: WaveformCache,
        private val clickListener: (RecyclerView.ViewHolder, TimedSelectableItem?, ClickAction) -> Unit,
        private val favoriteClickSubject: Subject<TimedSelectableItem>,
        private val longClickSubject: Subject<TimedSelectableItem>
    ) : BaseListAdapter<TimedSelectableItem, AudioItemViewHolder>() {

        private var prefix = ""
        private var sfxPrefix = ""

        // Stable ids come from getItemId, which uses the item's id, or -1 when the position has no
        // item.
        init {
            setHasStableIds(true)
        }

        fun setPrefix(prefix: String) {
            this.prefix = prefix
        }

        fun setSfxPrefix(sfxPrefix: String) {
            this.sfxPrefix = sfxPrefix
        }

        override fun onBindViewHolder(holder: AudioItemViewHolder, position: Int) {
            // Positions without an item, and items that are not SoundViewModel, are left unbound.
            val item = getItems()?.getOrNull(position) ?: return
            if (item !is SoundViewModel) {
                return
            }
            // SFX sounds resolve their paths against sfxPrefix, and every other sound type against
            // prefix.
            val pathPrefix = when (item.soundData.soundType) {
                SoundView.SoundType.SFX -> sfxPrefix
                else -> prefix
            }
            if (DebugSettings.isEnabled()) {
                holder.bindRemoteAudioWithIds(item, pathPrefix, requestManager, false)
            } else {
                holder.bindRemoteAudio(item, pathPrefix, requestManager)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioItemViewHolder {
            val viewHolder = AudioItemViewHolder.createFrom(
                parent,
                audioSamplingProvider,
                true
            )
            viewHolder.setViewDataCallback(clickListener) // 设置点击回调
            // The shared subjects subscribe to each new holder's relays, so events from every
            // created holder reach them.
            viewHolder.getFavoriteRelay().subscribe(favoriteClickSubject)
            viewHolder.getTitleClickRelay().subscribe(longClickSubject)
            return viewHolder
        }

        override fun getItemId(position: Int): Long {
            return getItems()?.getOrNull(position)?.id ?: -1
        }
    }

    /**
     * Each event carries two positions: this row's layoutPosition, and the clicked item holder's
     * layoutPosition inside the inner list.
     */
    private val clickEvent: (RecyclerView.ViewHolder, TimedSelectableItem?, ClickAction) -> Unit =
        { subListViewHolder, item, clickType ->
            clickSubject.onNext(
                OpenListClickEvent(
                    position = this.layoutPosition,
                    subListPosition = subListViewHolder.layoutPosition,
                    audioViewData = item,
                    type = clickType
                )
            )
        }

    init {
        // Turning off change animations stops items from cross-fading when they are rebound.
        if (binding.recyclerView.getItemAnimator() is SimpleItemAnimator) {
            ((binding.recyclerView.getItemAnimator()) as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }

    fun bind(data: AudioTrackData, requestManager: RequestManager) {
        // The adapter, layout manager, snap helper and scroll listener are set up once per
        // holder. Later binds only replace the items.
        if (adapter == null) {
            adapter = SoundListAdapter(
                requestManager,
                audioSamplingProvider,
                clickEvent,
                favoriteClickSubject,
                longClickSubject
            ).also {
                it.setPrefix(prefix)
                it.setSfxPrefix(sfxPrefix)
            }
            binding.recyclerView.setAdapter(adapter)
            // Three spans with orientation 0 (horizontal), so the items fill three rows and scroll
            // sideways.
            binding.recyclerView.setLayoutManager(GridLayoutManager(itemView.context, 3, 0, false))
            PagerSnapHelper()
                .attachToRecyclerView(binding.recyclerView)
            binding.recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, i: Int) {
                        super.onScrollStateChanged(recyclerView, i)
                        // State 0 is idle, so the layout state is saved only after a scroll or
                        // fling has settled.
                        if (i == 0) {
                            restoreCallback.invoke(
                                this@SoundListViewHolder,
                                recyclerView.layoutManager?.onSaveInstanceState()
                            )
                        }
                    }
                })
        }
        adapter?.setItems(data.audioViewDataList)
        // Restored after setItems so that the saved scroll position applies to the new list.
        savedState?.let {
            binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }
    }

    companion object {
        /**
         * The binding is inflated with the parent's context but not attached to it; RecyclerView
         * adds the view itself.
         */
        fun create(
            parent: ViewGroup,
            audioSamplingProvider: WaveformCache,
            localImgCache: BitmapCache2<String>,
            prefix: String,
            sfxPrefix: String
        ): SoundListViewHolder {
            return SoundListViewHolder(
                audioSamplingProvider,
                localImgCache,
                prefix,
                sfxPrefix,
                SoundListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }
}
