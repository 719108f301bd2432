/*
 * Binds one media list row: for image items it sizes the container by a ConstraintLayout dimension
 * ratio and loads the file into the image view with Glide, leaving other item kinds untouched.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.plugin.media.model.component.ColorConstant
import unnamed.FileSignature
import unnamed.ListItem
import unnamed.MediaItemBinding

class MediaItemViewHolder(private val binding: MediaItemBinding) : RecyclerView.ViewHolder(
  binding.root
) {

  fun bind(item: ListItem, requestManager: RequestManager) {
    when (item) {
      is ListItem.ImageItem -> {
        // A zero ratio clears the constraint, since 1 / 0.0 would put Infinity into the ratio
        // string.
        if (item.ratio != 0.0) {
          (binding.container.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Height is derived from width using the inverted ratio, e.g. a ratio of 0.5 gives
            // "H,2.0".
            dimensionRatio = "H,${1 / item.ratio}"
          }.also {
            // Reassigning the params makes the view request a new layout so the ratio takes
            // effect.
            binding.container.layoutParams = it
          }
        } else {
          (binding.container.layoutParams as ConstraintLayout.LayoutParams).apply {
            dimensionRatio = null
          }.also {
            binding.container.layoutParams = it
          }
        }

        val placeholder = ColorConstant.PLACEHOLDER_COLOR
        val uri = FileUri.getOrCreate(item.filePath).uri

        // The path-based signature joins Glide's cache key, and the placeholder color shows both
        // while loading and on failure.
        requestManager
          .load(uri)
          .signature(FileSignature(item.filePath))
          .placeholder(ColorDrawable(placeholder))
          .error(ColorDrawable(placeholder))
          .into(binding.image)
      }
      else -> {
      }
    }
  }

  companion object {
    /**
     * attachToRoot is false because RecyclerView attaches the holder's view itself.
     */
    fun create(parent: ViewGroup): MediaItemViewHolder = MediaItemViewHolder(
      MediaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )
  }
}
