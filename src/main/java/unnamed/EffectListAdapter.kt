/*
 * A RecyclerView adapter that shows store selection items of several types, choosing a view holder
 * by the ordinal of the item's StoreItemType. onCreateViewHolder subscribes each new holder's
 * click streams into four shared subjects, wrapping each emitted holder in a ClickEvent.
 * onBindViewHolder then casts the holder to the class built for the same ordinal and binds the
 * item with the Glide request manager. What a given subject means depends on which holder type
 * emitted into it.
 */
package unnamed

import io.reactivex.subjects.Subject
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import io.reactivex.subjects.PublishSubject

class EffectListAdapter(
    private val requestManager: RequestManager,
) : BaseListAdapter<StoreSelectionItem, RecyclerView.ViewHolder>() {
    /**
     * Each subject merges one kind of click from every holder this adapter creates; which gesture
     * feeds it depends on the holder type, as wired in onCreateViewHolder.
     */
    private val _firstClicks = PublishSubject.create<ClickEvent>()
    private val _secondClicks = PublishSubject.create<ClickEvent>()
    private val _thirdClicks = PublishSubject.create<ClickEvent>()
    private val _fourthClicks = PublishSubject.create<ClickEvent>()

    /**
     * These expose the same subject objects, so one subscriber receives events from all holders.
     */
    val firstClicks: Subject<ClickEvent> = _firstClicks
    val secondClicks: Subject<ClickEvent> = _secondClicks
    val thirdClicks: Subject<ClickEvent> = _thirdClicks
    val fourthClicks: Subject<ClickEvent> = _fourthClicks

    /**
     * Each holder receives this predicate when it is created, so a lambda assigned later reaches
     * only holders created afterwards. The default marks nothing selectable.
     */
    var selectable = { _: Int -> false }

    init {
        // Stable ids let RecyclerView match rows across data changes; getItemId supplies them.
        setHasStableIds(true)
    }

    /**
     * Prefers the item's getId() and falls back to getItemId() when that is -1. A null list or a
     * position with no item yields -1, RecyclerView's no-id value.
     */
    override fun getItemId(position: Int): Long = items?.getOrNull(position)?.let { item ->
        item.getId().takeIf { it != -1L } ?: item.getItemId()
    } ?: -1

    /**
     * Amounts to the type's ordinal, with EFFECT used when the position has no item.
     * onCreateViewHolder switches on this same ordinal.
     */
    override fun getItemViewType(position: Int): Int = when (val type = items?.getOrNull(position)?.type) {
        StoreItemType.STICKER -> {
            StoreItemType.STICKER.ordinal
        }
        null -> {
            StoreItemType.EFFECT.ordinal
        }
        else -> {
            type.ordinal
        }
    }

    /**
     * Casts the holder to the class that onCreateViewHolder built for this ordinal, and casts the
     * item to the selection subclass each branch expects. If this switch and getItemViewType
     * disagree, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.getOrNull(position)?.let { item ->
            when (item.type.ordinal) {
                StoreItemType.EFFECT.ordinal, StoreItemType.FILTER.ordinal -> {
                    (holder as FavoriteEffectViewHolder)
                        .bind(item, requestManager)
                }
                StoreItemType.BRIDGE.ordinal -> {
                    (holder as BridgeItemViewHolder).bind((item as StoreSelectionItem.BridgeSelection), requestManager)
                }
                StoreItemType.SOUND.ordinal -> {
                    (holder as SoundItemViewHolder).bind(item as StoreSelectionItem.SoundSelection, requestManager)
                }
                StoreItemType.TEXT.ordinal -> {
                    (holder as FavoriteTextViewHolder).bind((item as StoreSelectionItem.PackageSelection), requestManager)
                }
                // Sticker rows share one holder. A SingleSelection binds as a single item, and
                // anything else must be a PackageSelection.
                StoreItemType.STICKER.ordinal -> {
                    val stickerHolder: StorePackageViewHolder4 = holder as StorePackageViewHolder4
                    if (item is StoreSelectionItem.SingleSelection) {
                        stickerHolder.bindSingle(item, requestManager)
                    } else {
                        stickerHolder.bindItem((item as StoreSelectionItem.PackageSelection), requestManager)
                    }
                }
                else -> {
                    (holder as FavoriteEffectViewHolder).bind(item, requestManager)
                }
            }
        }
    }

    /**
     * Subscriptions are made once per holder here, not on bind, so a recycled holder keeps feeding
     * the same subjects.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            StoreItemType.EFFECT.ordinal, StoreItemType.FILTER.ordinal -> {
                FavoriteEffectViewHolder.create(parent).apply {
                    // Effect and filter: item click goes to first, selection to second, adjust to
                    // fourth; this is the only source of fourth events.
                    itemClicks.map { ClickEvent(it) }.subscribe(_firstClicks)
                    selectionClicks.map { ClickEvent(it) }.subscribe(_secondClicks)
                    setSelectableFilter(selectable)
                    adjustClicks.map { ClickEvent(it) }.subscribe(_fourthClicks)
                }
            }
            StoreItemType.BRIDGE.ordinal -> {
                BridgeItemViewHolder.create(parent).apply {
                    // Bridge: row click goes to first, download to second.
                    clickSubject.map { ClickEvent(it) }.subscribe(_firstClicks)
                    downloadSubject.map { ClickEvent(it) }.subscribe(_secondClicks)
                    selectionFilter = selectable
                }
            }
            StoreItemType.SOUND.ordinal -> {
                SoundItemViewHolder.create(parent).apply {
                    // Sound: item goes to first, title to second, favorite to third; this is the
                    // only source of third events.
                    getItemClickSubject().map { ClickEvent(it) }.subscribe(_firstClicks)
                    getTitleClick().map { ClickEvent(it) }.subscribe(_secondClicks)
                    getFavoriteClick().map { ClickEvent(it) }.subscribe(_thirdClicks)
                    selectionCheck = selectable
                }
            }
            StoreItemType.TEXT.ordinal -> {
                FavoriteTextViewHolder.Creator.create(parent).apply {
                    // Text: download goes to first, select to second.
                    downloadClicks.map { ClickEvent(it) }.subscribe(_firstClicks)
                    selectClicks.map { ClickEvent(it) }.subscribe(_secondClicks)
                    selectionPredicate = selectable
                }
            }
            StoreItemType.STICKER.ordinal -> {
                StorePackageViewHolder4.create(parent).apply {
                    // Sticker: click goes to first, long click to second.
                    clickEvents.map { ClickEvent(it) }.subscribe(_firstClicks)
                    longClickEvents.map { ClickEvent(it) }.subscribe(_secondClicks)
                    itemFilter = selectable
                }
            }
            else -> {
                // Types not listed above reuse the effect holder but without adjust clicks, so
                // they never emit on fourthClicks.
                FavoriteEffectViewHolder.create(parent).apply {
                    itemClicks.map { ClickEvent(it) }.subscribe(_firstClicks)
                    selectionClicks.map { ClickEvent(it) }.subscribe(_secondClicks)
                    setSelectableFilter(selectable)
                }
            }
        }

    /**
     * Carries the clicked holder; every event built in this adapter leaves subListPosition null.
     */
    data class ClickEvent(val viewHolder: RecyclerView.ViewHolder, val subListPosition: Int? = null)
}
