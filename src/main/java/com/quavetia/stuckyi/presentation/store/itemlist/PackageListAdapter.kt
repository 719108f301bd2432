/*
 * Shows store packages in a RecyclerView using one of three layouts fixed at construction. GRID
 * and STAGGER build StorePackageViewHolder, and LINEAR builds SoundViewHolder. Clicks from every
 * holder are fed into one shared clickSubject, which the owner subscribes to. Binding finds the
 * item by position in currentList. If the layout's checkHolder rejects the pair of item type and
 * holder, the holder is left unbound.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.presentation.store.StoreViewItem
import unnamed.BaseListAdapter
import unnamed.SoundPackViewHolder as SoundViewHolder
import unnamed.StorePackageViewHolder
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class PackageListAdapter(
    private val requestManager: RequestManager,
    private val viewLayoutType: LayoutType
) : BaseListAdapter<StoreViewItem.Package, RecyclerView.ViewHolder>() {
    // checkHolder tells whether an item of the given type may be bound to the holder
    enum class LayoutType(val checkHolder: (StoreItemType, RecyclerView.ViewHolder) -> Boolean) {
        GRID({ _, holder -> holder is StorePackageViewHolder }),
        /**
         * STAGGER binds only BRIDGE items, so a StorePackageViewHolder showing any other type
         * stays unbound.
         */
        STAGGER({ itemType, holder -> itemType == StoreItemType.BRIDGE && holder is StorePackageViewHolder }),
        /**
         * LINEAR binds only SOUND items into SoundViewHolder, and the cast to
         * StoreViewItem.Package.Sound in onBindViewHolder is reached only after this check passes.
         */
        LINEAR({ itemType, holder -> itemType == StoreItemType.SOUND && holder is SoundViewHolder })
    }

    init {
        // Stable ids come from getItemId, which returns the item's id, or -1 when currentList is
        // null.
        setHasStableIds(true)
    }

    val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

    override fun getItemId(position: Int): Long = currentList?.get(position)?.id ?: -1

    override fun getItemViewType(position: Int): Int {
        // The view type is the item type's ordinal, but onCreateViewHolder ignores it and picks
        // the holder class only from viewLayoutType.
        return currentList?.getOrNull(position)?.type?.ordinal ?: super.getItemViewType(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewLayoutType) {
            LayoutType.GRID, LayoutType.STAGGER -> {
                // clickSubject is subscribed directly as the observer of the holder's click
                // stream.
                StorePackageViewHolder.create(parent).also { holder ->
                    holder.getClickSubject().subscribe(clickSubject)
                }
            }
            LayoutType.LINEAR -> {
                // Only the items emitted by clicks are forwarded, through clickSubject::onNext.
                SoundViewHolder.createPlain(parent).also { holder ->
                    holder.clicks.subscribe(clickSubject::onNext)
                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // When currentList is null or the position is out of range, the holder is not bound.
        val packageItem = currentList?.getOrNull(position) ?: return

        if (!viewLayoutType.checkHolder.invoke(packageItem.type, holder)) return

        when (viewLayoutType) {
            // Corners are shown only in STAGGER. Duration and selection are hidden in both grid
            // layouts.
            LayoutType.GRID, LayoutType.STAGGER -> {
                (holder as StorePackageViewHolder).bindPackage(
                    packageItem,
                    requestManager,
                    showDuration = false,
                    showSelected = false,
                    showCorner = viewLayoutType == LayoutType.STAGGER,
                    showArrow = true
                )
            }
            LayoutType.LINEAR -> {
                (holder as SoundViewHolder).bind(
                    data = packageItem as StoreViewItem.Package.Sound,
                    requestManager = requestManager
                )
            }
        }
    }
}
