/*
 * Turns a mixed list of store packages into rows, choosing a holder class for each package type.
 * The type's ordinal is the view type, so onCreateViewHolder builds the holder for a type and
 * onBindViewHolder casts it back by the item's type. Each holder created sends its clicks into the
 * base clicks subject. Create and bind must agree on the holder class for each type, or the bind
 * cast throws.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreItemViewHolder
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.FilterViewHolder
import unnamed.SoundPackViewHolder
import unnamed.StickerPackViewHolder
import unnamed.StickerViewHolder2
import unnamed.StorePackageViewHolder3
import unnamed.StoreBridgeViewHolder

class StoreMixedPackageAdapter constructor(private val requestManager: RequestManager) : BasePackageAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Unlike getItemViewType, this calls get and not getOrNull, so an out-of-range position
        // throws instead of returning NO_ID.
        return items?.get(position)?.id ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.getOrNull(position)
        // A null list or a missing position falls back to the base view type, which goes to the
        // else branch below unless it happens to equal one of the listed ordinals.
        return item?.type?.ordinal ?: super.getItemViewType(position)
    }

    /**
     * The branches return different holder classes, so the result is cast to the common package
     * holder type; the cast is unchecked because of generic type erasure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StoreItemViewHolder<StoreViewItem.Package> {
        return when (viewType) {
            StoreItemType.STICKER.ordinal, StoreItemType.TEXT.ordinal -> {
                StickerViewHolder2.create(viewGroup)
                    .apply {
                        clicks().subscribe(clicks)
                    }
            }
            StoreItemType.EFFECT.ordinal -> {
                StickerPackViewHolder.createDefault(viewGroup)
                    .apply {
                        clickSubject.subscribe(clicks)
                    }
            }
            StoreItemType.FILTER.ordinal -> {
                FilterViewHolder.createInflated(viewGroup)
                    .apply {
                        clickSubject.subscribe(clicks)
                    }
            }
            StoreItemType.SOUND.ordinal, StoreItemType.SFX.ordinal -> {
                SoundPackViewHolder.createPlain(viewGroup)
                    .apply {
                        // This subscribes with a method reference to onNext, so only items are
                        // forwarded and not completion or errors. The this@ qualifier is needed
                        // because inside apply the bare name clicks refers to the holder's own
                        // stream.
                        clicks.subscribe(this@StoreMixedPackageAdapter.clicks::onNext)
                    }
            }
            StoreItemType.BRIDGE.ordinal -> {
                StoreBridgeViewHolder.createDefault(viewGroup)
                    .apply {
                        clickSubject.subscribe(clicks)
                    }
            }
            StoreItemType.BANNER.ordinal -> {
                StorePackageViewHolder3.create90(viewGroup)
                    .apply {
                        clicks.subscribe(this@StoreMixedPackageAdapter.clicks)
                    }
            }
            else -> {
                // Unlisted view types, including the fallback for missing items, get a default
                // sticker holder.
                StickerViewHolder2.createDefault(viewGroup)
                    .apply {
                        clicks().subscribe(clicks)
                    }
            }
        } as StoreItemViewHolder<StoreViewItem.Package>
    }

    override fun onBindViewHolder(viewHolder: StoreItemViewHolder<StoreViewItem.Package>, position: Int) {
        items?.getOrNull(position)?.let { item ->
            when (item.type) {
                // Binds with a null third argument; the branch follows the item's type, which
                // matches the view type its holder was created for.
                StoreItemType.BANNER -> {
                    (viewHolder as StorePackageViewHolder3).bindWithType(item, requestManager, null)
                }
                StoreItemType.STICKER, StoreItemType.TEXT -> {
                    (viewHolder as StickerViewHolder2).bind(item as StoreViewItem.Package.Sticker, requestManager)
                }
                StoreItemType.EFFECT -> {
                    (viewHolder as StickerPackViewHolder).bind(item as StoreViewItem.Package.Sticker, requestManager)
                }
                StoreItemType.FILTER -> {
                    (viewHolder as FilterViewHolder).bind(item as StoreViewItem.Package.Filter, requestManager)
                }
                StoreItemType.SOUND, StoreItemType.SFX -> {
                    (viewHolder as SoundPackViewHolder).bind(item as StoreViewItem.Package.Sound, requestManager)
                }
                StoreItemType.BRIDGE -> {
                    (viewHolder as StoreBridgeViewHolder).bindStockItem(item as StoreViewItem.Package.Bridge, requestManager)
                }
                else -> {}
            }
        }
    }
}
