/*
 * Shows the title text of a recommendation section row and turns taps on the whole row into
 * emissions of the holder itself on a PublishSubject. Binding another kind of list item leaves the
 * existing text untouched.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.ItemStoreDetailRecommendTitleBinding
import unnamed.ListItem
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class TextViewHolder(private val binding: ItemStoreDetailRecommendTitleBinding): RecyclerView.ViewHolder(
    binding.root
) {

        init {
            // clickSubject is initialized after this block, yet the listener reads it only on a
            // tap, once construction is complete.
            itemView.setOnClickListener(::handleClick)
        }

        private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

        private fun handleClick(view: View) {
            clickSubject.onNext(this)
        }

        fun bind(item: ListItem) {
            when (item) {
                is ListItem.RecommendTitleItem -> {
                    binding.titleText.text = item.title
                }
                else -> {}
            }
        }

        companion object {
            fun create(parent: ViewGroup): TextViewHolder {
                // The layout is inflated with attachToRoot false so RecyclerView can add the row
                // itself.
                return TextViewHolder(
                    ItemStoreDetailRecommendTitleBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        }
}
