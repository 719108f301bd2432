/*
 * Adapts a list of store groups to a RecyclerView and picks each row's view holder from the
 * StoreGroupType ordinal of its group. onCreateViewHolder forwards each holder's event stream into
 * the shared subject and, for every listed type, gives the holder onStateSaved. onBindViewHolder
 * hands the holder any state saved under the group's id and then binds it with the Glide
 * RequestManager. Because states are keyed by stable id, a group bound again later, even at a new
 * position, finds the state its holder last reported.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreListViewClickEvent
import com.quavetia.stuckyi.presentation.store.StoreViewItem

class StoreGroupAdapter2(private val requestManager: RequestManager) : BaseListAdapter<StoreViewItem.Group, StoreItemViewHolder<StoreViewItem>>(){

    init {
        // Stable ids come from getItemId, which also keys savedStates.
        setHasStableIds(true)
    }

    /**
     * Maps a group id to the state its holder last reported; entries are never pruned when items
     * change.
     */
    private var savedStates: MutableMap<Long, Parcelable> = mutableMapOf()
    /**
     * PublishSubject is hot, so holder events emitted before anyone subscribes are lost.
     */
    val subject: Subject<StoreListViewClickEvent> = PublishSubject.create()

    /**
     * The id comes from the holder's current bindingAdapterPosition, and a null state drops the
     * entry. If the holder is unbound (position -1), getItemId returns -1, so the state is stored
     * or removed under -1.
     */
    private val onStateSaved: (RecyclerView.ViewHolder, Parcelable?) -> Unit = { vh, state ->
        val id = getItemId(vh.bindingAdapterPosition)
        if (state != null) {
            savedStates[id] = state
        }
        else {
            savedStates.remove(id)
        }
    }

    override fun onBindViewHolder(holder: StoreItemViewHolder<StoreViewItem>, i: Int) {
        // A null list or a position past the end binds nothing.
        val item = items?.getOrNull(i) ?: return
        // Each cast matches the holder that onCreateViewHolder builds for the same ordinals,
        // because getItemViewType returns that ordinal; a type with no branch leaves the holder
        // unbound.
        when(item.type.ordinal){
            StoreGroupType.NEW_BANNER.ordinal, StoreGroupType.HOT_BANNER.ordinal -> {
                (holder as StoreBannerGroupViewHolder).apply {
                    savedState = savedStates[item.id]
                    bind(item, requestManager)
                }
            }
            StoreGroupType.EFFECT.ordinal, StoreGroupType.STICKER.ordinal, StoreGroupType.TEXT.ordinal, StoreGroupType.FILTER.ordinal -> {
                (holder as StorePackGroupViewHolder).apply {
                    savedState = savedStates[item.id]
                    bind(item, requestManager)
                }
            }
            StoreGroupType.SOUND.ordinal, StoreGroupType.SFX.ordinal -> {
                (holder as GroupViewHolder).apply {
                    savedState = savedStates[item.id]
                    bind(item, requestManager)
                }
            }
            StoreGroupType.BRIDGE.ordinal -> {
                (holder as StoreBridgeGroupViewHolder).apply {
                    savedState = savedStates[item.id]
                    bind(item, requestManager)
                }
            }
            StoreGroupType.ALL.ordinal -> {
                (holder as StoreGroupViewHolder).apply {
                    savedState = savedStates[item.id]
                    bind(item, requestManager)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): StoreItemViewHolder<StoreViewItem> {
        // i is the ordinal from getItemViewType, which returns 0 when the position has no item.
        return when(i) {
            StoreGroupType.NEW_BANNER.ordinal, StoreGroupType.HOT_BANNER.ordinal -> {
                StoreBannerGroupViewHolder.create(parent).apply {
                    this.eventSubject.subscribe(subject)
                    restoreCallback = onStateSaved
                }
            }
            StoreGroupType.EFFECT.ordinal, StoreGroupType.STICKER.ordinal, StoreGroupType.TEXT.ordinal, StoreGroupType.FILTER.ordinal -> {
                StorePackGroupViewHolder.create(parent).apply {
                    clickSubject.subscribe(subject)
                    restoreCallback = onStateSaved
                }
            }
            StoreGroupType.SOUND.ordinal, StoreGroupType.SFX.ordinal -> {
                GroupViewHolder.create60(parent).apply {
                    events.subscribe(subject)
                    restoreCallback = onStateSaved
                }
            }
            StoreGroupType.BRIDGE.ordinal -> {
                StoreBridgeGroupViewHolder.create(parent).apply {
                    seeAllClick.subscribe(subject)
                    restoreCallback = onStateSaved
                }
            }
            StoreGroupType.ALL.ordinal -> {
                StoreGroupViewHolder.create(parent).apply {
                    clickEvent.subscribe(subject)
                    restoreCallback = onStateSaved
                }
            }
            else -> {
                // Unlisted types get a pack holder whose clicks are forwarded, but no
                // restoreCallback is set, so it never reports state.
                StorePackGroupViewHolder.create(parent).apply {
                    clickSubject.subscribe(subject)
                }
            }
        } as StoreItemViewHolder<StoreViewItem>
    }

    /**
     * Missing items map to -1, the value RecyclerView uses for no id.
     */
    override fun getItemId(position: Int): Long = items?.getOrNull(position)?.id ?: -1

    override fun getItemViewType(i: Int): Int = items?.getOrNull(i)?.type?.ordinal ?: 0
}
