/*
 * Shows one store group's items as cells of a single kind, chosen by the parentViewType given at
 * construction, so every position reports the same view type and onCreateViewHolder ignores
 * viewType. Each created cell gets clickEvent as its listener and pipes its click stream into
 * recycleSubject, which hands the clicked holder back to that holder's onClick. Binding casts the
 * holder and the item to the pair fixed for the group type. BRIDGE cells also receive the span
 * list last passed to setBridgeItems.
 */
package unnamed

import io.reactivex.subjects.PublishSubject
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreGroupType
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem

class BridgeGroupAdapter(
    private val requestManager: RequestManager,
    private val parentViewType: StoreGroupType,
    private val clickEvent: (RecyclerView.ViewHolder) -> Unit
) :
    BaseListAdapter<StoreViewItem, StoreItemViewHolder<StoreViewItem>>() {

    /**
     * Shared by every cell this adapter creates; onCreateViewHolder subscribes each holder's click
     * stream into it.
     */
    private val recycleSubject = PublishSubject.create<RecyclerView.ViewHolder>()
    /**
     * Null until setBridgeItems is called; it is passed as is to each BRIDGE cell at bind time.
     */
    private var bridgeItems: List<StoreBridgeGroupViewHolder.SpanInfo>? = null

    init {
        // Ids come from getItemId; the call sits in init because RecyclerView refuses it once
        // observers are registered.
        setHasStableIds(true)
        // Every cell's clicks arrive here and go on to the click listener the cell was given.
        recycleSubject.subscribe { holder -> (holder as? StoreItemViewHolder<*>)?.onClick?.invoke(holder) }
    }

    override fun onBindViewHolder(holder: StoreItemViewHolder<StoreViewItem>, position: Int) {
        // A null list or a position outside it binds nothing.
        items?.getOrNull(position)?.run {
            // Each branch casts the holder to the class onCreateViewHolder made for the same type,
            // and the item to the matching subtype; an item of another subtype throws
            // ClassCastException.
            when (parentViewType) {
                StoreGroupType.NEW_BANNER, StoreGroupType.HOT_BANNER -> {
                    (holder as StorePackageViewHolder3).bindWithType(data = this as StoreViewItem.Package, requestManager = requestManager, type = parentViewType)
                }
                StoreGroupType.ALL -> (holder as StorePackageViewHolder2).bind(this as StoreViewItem.Package, requestManager)
                StoreGroupType.BRIDGE -> (holder as StoreBridgeViewHolder).bindWithItems(
                    this as StoreViewItem.Package.Bridge, requestManager, bridgeItems
                )
                StoreGroupType.SOUND, StoreGroupType.SFX ->
                    (holder as SoundPackViewHolder).bind(data = this as StoreViewItem.Package.Sound, requestManager = requestManager)
                StoreGroupType.FILTER -> (holder as FilterViewHolder).bind(this as StoreViewItem.Package.Filter, requestManager)
                StoreGroupType.EFFECT -> (holder as StickerPackViewHolder).bind(this as StoreViewItem.Package.Sticker, requestManager)
                StoreGroupType.STICKER, StoreGroupType.TEXT -> (holder as StickerViewHolder2).bind(this as StoreViewItem.Package.Sticker, requestManager)
                else -> Log.e(TAG, "not supported parentViewType:$parentViewType")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): StoreItemViewHolder<StoreViewItem> {
        return when (parentViewType) {
            StoreGroupType.NEW_BANNER, StoreGroupType.HOT_BANNER -> StorePackageViewHolder3.create90(parent).also {
                it.clicks.subscribe(recycleSubject)
                it.setClickListener(clickListener = clickEvent)
            }
            StoreGroupType.ALL -> {
                StorePackageViewHolder2.create(parent).also {
                    it.getClickRelay().subscribe(recycleSubject)
                    it.setClickListener(clickEvent)
                }
            }
            StoreGroupType.BRIDGE -> StoreBridgeViewHolder.createDefault(parent).also {
                it.clickSubject.subscribe(recycleSubject)
                it.setClickListener(clickEvent)
            }
            StoreGroupType.SOUND, StoreGroupType.SFX -> SoundPackViewHolder.createPlain(parent).also {
                // Only items are forwarded here, so an end or error of this cell's stream does not
                // reach the shared subject.
                it.clicks.subscribe(recycleSubject::onNext)
                it.setClickListener(clickEvent)
            }
            StoreGroupType.FILTER -> FilterViewHolder.createInflated(parent).also {
                it.clickSubject.subscribe(recycleSubject)
                it.setClickListener(clickEvent)
            }
            StoreGroupType.EFFECT -> StickerPackViewHolder.createDefault(parent).also {
                it.clickSubject.subscribe(recycleSubject)
                it.setClickListener(clickEvent)
            }
            // A row scrolls sideways: its cells keep the layout's width (create would stretch each to the row's).
            StoreGroupType.STICKER, StoreGroupType.TEXT -> StickerViewHolder2.createDefault(parent).also{
                it.clicks().subscribe(recycleSubject)
                it.setClickListener(clickEvent)
            }
            else -> {
                // Types with no bind branch still get a cell here, but onBindViewHolder only logs
                // for them.
                StickerViewHolder2.create(parent).also {
                    it.clicks().subscribe(recycleSubject)
                    it.setClickListener(clickEvent)
                }
            }
        } as StoreItemViewHolder<StoreViewItem>
    }

    /**
     * Only stores the list; cells already bound keep the earlier spans until they are bound again.
     */
    fun setBridgeItems(items : List<StoreBridgeGroupViewHolder.SpanInfo>?) {
        bridgeItems = items
    }

    override fun getItemId(position: Int): Long {
        // NO_ID when the list is null or the position is out of range.
        return items?.getOrNull(position)?.id ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        // Same value for every position, so all cells share one recycled pool.
        return parentViewType.ordinal
    }

    private companion object {
        private const val TAG = "dl4"
    }
}
