/*
 * Binds a list of ListItemModel to two holder kinds, chosen by each item's type ordinal. The
 * EditorProfile type gets CreatorInfoViewHolder; any other type gets a PackTemplateViewHolder with
 * its profile hidden, which forwards clicks to clickItem.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestManager
import com.quavetia.stuckyi.presentation.editor.template.list.PackTemplateViewHolder
import unnamed.BaseListAdapter
import unnamed.BaseViewHolder2
import unnamed.ContentKind
import unnamed.ListItemModel

class EditorProfileAdapter(
    private val requestManager: RequestManager,
    private val lifecycleOwner: LifecycleOwner,
    private val clickItem: (Int) -> Unit
) : BaseListAdapter<ListItemModel, BaseViewHolder2<ListItemModel>>() {
    init {
        // Stable ids come from getItemId, which returns each item's own id.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: BaseViewHolder2<ListItemModel>, position: Int) {
        currentList?.run {
            // Every bind passes animate as false.
            holder.bind(this[position], requestManager, false)
        }
    }

    /**
     * Both holders are cast to the generic item type. bind depends on the holder matching its
     * item, which holds because getItemViewType uses the same type ordinal.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder2<ListItemModel> =
        if (viewType == ContentKind.EditorProfile.ordinal) CreatorInfoViewHolder.create(parent) as BaseViewHolder2<ListItemModel>
        else PackTemplateViewHolder.factory.create(parent, hideProfile = true, lifecycleOwner = lifecycleOwner, onItemClick = clickItem) as BaseViewHolder2<ListItemModel>

    override fun getItemId(position: Int): Long = run {
        // With no current list, the id is -1.
        currentList?.let {
            it[position].id
        } ?: run { (-1).toLong() }
    }

    override fun getItemViewType(position: Int): Int = currentList?.get(position)?.type?.ordinal ?: super.getItemViewType(position)
}
