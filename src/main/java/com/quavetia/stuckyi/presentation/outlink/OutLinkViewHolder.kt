/*
 * Base for link-list holders; each subclass draws one OutLinkViewItem.
 */
package com.quavetia.stuckyi.presentation.outlink

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class OutLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  abstract fun bind(data: OutLinkViewItem)
}
