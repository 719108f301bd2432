/*
 * Wraps an inflated image item layout in a RecyclerView holder that draws a thumbnail-and-title
 * item through the binding's thumbnail view and a Glide request manager.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import unnamed.ItemImageBinding
import unnamed.ListItem
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class ImageItemViewHolder(
  private val binding: ItemImageBinding,
) : RecyclerView.ViewHolder(binding.root) {

  private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

  init {
    // Emits the holder itself rather than a position, so a receiver can read the adapter position
    // at the moment of the click.
    itemView.setOnClickListener { clickSubject.onNext(this) }
  }

  fun bind(item: ListItem, requestManager: RequestManager) {
    // Any other item kind leaves the views untouched, so a recycled holder keeps whatever it
    // showed before.
    when (item) {
      is ListItem.ThumbnailTitleItem -> binding.thumbnail.bind(item, requestManager)
      else -> Unit
    }
  }

  companion object {

    fun create(parent: ViewGroup): ImageItemViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      val binding = ItemImageBinding.inflate(inflater, parent, false)

      return ImageItemViewHolder(binding)
    }
  }
}
