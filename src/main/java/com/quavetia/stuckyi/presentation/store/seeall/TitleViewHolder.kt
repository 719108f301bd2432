/*
 * Holds a section title row and stretches it across every column when it is placed in a staggered
 * grid.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import unnamed.TitleHeaderBinding

class TitleViewHolder(private val binding: TitleHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bindTitle(data: SeeAllItem.TitleItem) {
        (itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let {
            // Under other layout managers the params cast yields null and the span setting is left
            // alone.
            it.isFullSpan = true
        }
        binding.titleText.text = data.title
    }

    companion object {
        fun create(parent: ViewGroup) = TitleViewHolder(TitleHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
