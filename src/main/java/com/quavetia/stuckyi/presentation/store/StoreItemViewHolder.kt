package com.quavetia.stuckyi.presentation.store

import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager

abstract class StoreItemViewHolder<T : StoreViewItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open var savedState: Parcelable? = null
    /**
     * Both callbacks default to no-ops, so calling them before any assignment does nothing.
     */
    open var recycleCallback: (RecyclerView.ViewHolder) -> Unit = {}
    open var restoreCallback: (RecyclerView.ViewHolder, Parcelable?) -> Unit = { _, _ -> }

    /** Shows the item; holders that show nothing of their own keep this empty body. */
    open fun bind(data: T, requestManager: RequestManager) {}

    /** The click callback of this cell, set by the adapter that makes it; the adapter calls it. */
    var onClick: ((RecyclerView.ViewHolder) -> Unit)? = null
        private set

    fun setClickListener(clickListener: (RecyclerView.ViewHolder) -> Unit) {
        onClick = clickListener
    }
}
