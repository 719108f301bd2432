/*
 * Shows store packages in a RecyclerView and tracks which rows are selected in a selection mode.
 * Selection is kept as (id, view) pairs in a set. Every change to the set pushes the new count
 * into selectedCountRelay and rebinds all rows. Clicks from every created holder are merged into
 * one clickRelay, so a single subscriber receives all row clicks.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StorePackageView
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay

class StorePackageAdapter(
    private val requestManager: RequestManager,
    private val isSpanMode: Boolean = false
) : BaseListAdapter<StoreViewItem.Package, StorePackageViewHolder>() {
    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the package id, or -1 when no list is set. Unlike the other lookups,
     * this one indexes directly, so the position must be in range.
     */
    override fun getItemId(position: Int): Long {
        return getItems()?.let {
            val item = it[position]
            item.id
        } ?: -1L
    }

    /**
     * The view type is the ordinal of the item's type. It falls back to the default when the list,
     * the item or its type is null.
     */
    override fun getItemViewType(position: Int): Int {
        return getItems()?.let {
            val item = it.getOrNull(position)
            item?.type?.ordinal
        } ?: super.getItemViewType(position)
    }

    /**
     * Each new holder's click stream is subscribed into the shared clickRelay, so clicks from all
     * holders arrive on one relay.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorePackageViewHolder {
        return StorePackageViewHolder.create(parent)
            .apply {
                this.getClickSubject()
                    .subscribe(this@StorePackageAdapter.clickRelay)
            }
    }

    /**
     * A row shows as selected only if its exact (id, view) pair is in the set, so a changed view
     * object for the same id counts as unselected.
     */
    override fun onBindViewHolder(holder: StorePackageViewHolder, position: Int) {
        getItems()?.let {
            it.getOrNull(position)?.let { item ->
                holder.bindPackage(
                    item,
                    requestManager,
                    selectionMode,
                    selectedItems.contains(item.id to item.view),
                    isSpanMode,
                    false
                )
            }
        }
    }

    private var selectionMode: Boolean = false
    /**
     * A set keyed by (id, view), so adding an already-selected package has no effect.
     */
    @get:JvmName("selectedItemsProperty") val selectedItems = mutableSetOf<Pair<Long, StorePackageView>>()
    /**
     * A BehaviorRelay replays the latest count to late subscribers, but nothing is emitted until
     * the first selection change.
     */
    @get:JvmName("selectedCountRelayProperty") val selectedCountRelay: Relay<Int> = BehaviorRelay.create()
    /**
     * A PublishRelay delivers only the clicks that happen after a subscriber attaches.
     */
    @get:JvmName("clickRelayProperty") val clickRelay: Relay<RecyclerView.ViewHolder> = PublishRelay.create()

    fun setSelectionMode(editMode: Boolean) {
        selectionMode = editMode
        // A full rebind is needed because every visible row must redraw with or without selection
        // state.
        notifyDataSetChanged()
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    fun toggleSelection(position: Int) {
        // Requires a loaded list; `!!` throws if the items are null.
        val item = getItems()!![position]
        val pair = item.id to item.view
        if (selectedItems.contains(pair)) {
            selectedItems.remove(pair)
        } else {
            selectedItems.add(pair)
        }
        selectedCountRelay.accept(selectedItems.size)
        notifyDataSetChanged()
    }

    fun selectAll() {
        // Already-selected pairs are ignored by the set, so the emitted count is the number of
        // distinct pairs, not the list size plus the old count.
        selectedItems.addAll(getItems()!!.map { it.id to it.view })
        selectedCountRelay.accept(selectedItems.size)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItems.clear()
        selectedCountRelay.accept(selectedItems.size)
        notifyDataSetChanged()
    }

    fun getSelectedCountRelay(): Relay<Int> = selectedCountRelay

    fun getSelectedItems(): Set<Pair<Long, StorePackageView>> = selectedItems

    fun getClickRelay(): Relay<RecyclerView.ViewHolder> = clickRelay
}
