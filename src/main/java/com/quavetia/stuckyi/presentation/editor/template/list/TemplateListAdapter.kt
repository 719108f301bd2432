/*
 * Turns `ListItemModel` items into `PackTemplateViewHolder` cards. Each holder gets the Glide
 * request manager and the CDN thumbnail prefix. Item and profile taps go to the two callbacks as
 * positions. Items report their own ids and view types.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import unnamed.BaseListAdapter
import unnamed.BaseViewHolder2
import unnamed.ListItemModel

class TemplateListAdapter(
    private val requestManager: RequestManager,
    private val cdnPrefix: String,
    private val lifecycleOwner: LifecycleOwner,
    private val clickItemListener: (Int) -> Unit,
    private val clickProfileListener: (Int) -> Unit,
) : BaseListAdapter<ListItemModel, BaseViewHolder2<ListItemModel>>() {

    init {
        // Stable ids depend on `getItemId` below, which returns each item's own `id`.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder2<ListItemModel> {
        // Every `viewType` gets the same holder type. The type from `getItemViewType` does not
        // change which holder is created.
        return PackTemplateViewHolder.factory.create(
            parent = parent,
            thumbnailPrefix = cdnPrefix,
            hideProfile = false,
            lifecycleOwner = lifecycleOwner,
            onItemClick = clickItemListener,
            onProfileClick = clickProfileListener
        ) as BaseViewHolder2<ListItemModel>
    }

    override fun onBindViewHolder(holder: BaseViewHolder2<ListItemModel>, position: Int) {
        // When `currentList` is null, nothing is bound.
        currentList?.let {
            holder.bind(it[position], requestManager, false)
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder2<ListItemModel>) {
        super.onViewRecycled(holder)
        // Tells the holder it has been recycled, after the base adapter has handled it.
        holder.onRecycled()
    }

    /**
     * The fallback -1 applies only when the list or the item is null.
     */
    override fun getItemId(position: Int): Long = currentList?.get(position)?.id ?: -1

    override fun getItemViewType(position: Int): Int {
        // The view type is the ordinal of the item's `type` enum; for example, a type with ordinal
        // 2 gives view type 2.
        val type = currentList?.get(position)?.type?.ordinal

        return type ?: super.getItemViewType(position)
    }
}
