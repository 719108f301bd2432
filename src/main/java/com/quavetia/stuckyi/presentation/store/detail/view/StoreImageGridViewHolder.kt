/*
 * Binds a sticker row that shows up to three thumbnails in three fixed slots. For each of the
 * first three entries of item.stickers, which are pairs of a sticker and a color string, it picks
 * a thumbnail path and loads it through the caller's Glide RequestManager into that slot's image.
 * It also sets the slot's clipped background color. Slots 2 and 3 are shown when their entry
 * exists and set invisible otherwise. Slot 1 is left untouched when the list is empty, and items
 * that are not StickerListItem are ignored.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.setInvisible
import com.quavetia.stuckyi.extension.show
import java.io.File
import unnamed.ColorConstants
import unnamed.ListItem
import unnamed.ListItem.StickerListItem
import unnamed.StoreImageItemBinding
import unnamed.FileSignature

/**
 * The binding is the only state, so each bind resets slots 2 and 3 completely and slot 1 whenever
 * there is at least one sticker.
 */
class StoreImageGridViewHolder(private val binding: StoreImageItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * Inflates with attachToParent false because RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup) =
            StoreImageGridViewHolder(
                StoreImageItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        /**
         * Parsed once and shared by every holder; used whenever an entry's color equals
         * ColorConstants.defaultColor.
         */
        private val placeholderBackgroundColor = "#191919".toColorInt()
    }

    /**
     * The safe cast makes bind a no-op for any other ListItem type.
     */
    fun bind(item: ListItem, requestManager: RequestManager) {
        (item as? StickerListItem)?.let { item ->
            val thumbnails = item.stickers

            thumbnails.firstOrNull()?.let {
                // If the file at localThumbnailPath does not exist, thumbnailPath is used instead;
                // the FileSignature is built from the same chosen path, so the Glide cache key
                // follows the source that was loaded.
                if(File(it.first.localThumbnailPath).exists())
                    requestManager.load(FileUri.getOrCreate(it.first.localThumbnailPath).uri)
                        .signature(FileSignature(it.first.localThumbnailPath))
                        .into(binding.image1)
                else
                    requestManager.load(FileUri.getOrCreate(it.first.thumbnailPath).uri)
                        .signature(FileSignature(it.first.thumbnailPath))
                        .into(binding.image1)

                // toColorInt parses the color string and throws IllegalArgumentException if it
                // cannot parse it; invalidate() then requests a redraw of the slot layout.
                if(it.second != ColorConstants.defaultColor) {
                    binding.imgLayout1.setClippedBackgroundColor(it.second.toColorInt())
                    binding.imgLayout1.invalidate()
                } else {
                    binding.imgLayout1.setClippedBackgroundColor(placeholderBackgroundColor)
                    binding.imgLayout1.invalidate()
                }
            }

            // show() is called first because a recycled holder may have hidden this slot. The let
            // block ends in an if/else returning Unit, so the elvis branch runs only when there is
            // no second entry.
            thumbnails.getOrNull(1)?.let {
                binding.imgLayout2.show()
                if(File(it.first.localThumbnailPath).exists()) {
                    requestManager.load(FileUri.getOrCreate(it.first.localThumbnailPath).uri)
                        .signature(FileSignature(it.first.localThumbnailPath))
                        .into(binding.image2)
                } else {
                    requestManager.load(FileUri.getOrCreate(it.first.thumbnailPath).uri)
                        .signature(FileSignature(it.first.thumbnailPath))
                        .into(binding.image2)
                }

                if (it.second != ColorConstants.defaultColor) {
                    binding.imgLayout2.setClippedBackgroundColor(it.second.toColorInt())
                    binding.imgLayout2.invalidate()
                } else {
                    binding.imgLayout2.setClippedBackgroundColor(placeholderBackgroundColor)
                    binding.imgLayout2.invalidate()
                }
            } ?: binding.imgLayout2.setInvisible()

            // With two stickers, slots 1 and 2 are filled and this slot becomes invisible; entries
            // after index 2 are never shown.
            thumbnails.getOrNull(2)?.let {
                binding.imgLayout3.show()
                if (File(it.first.localThumbnailPath).exists()) {
                    requestManager.load(FileUri.getOrCreate(it.first.localThumbnailPath).uri)
                        .signature(FileSignature(it.first.localThumbnailPath))
                        .into(binding.image3)
                } else {
                    requestManager.load(FileUri.getOrCreate(it.first.thumbnailPath).uri)
                        .signature(FileSignature(it.first.thumbnailPath))
                        .into(binding.image3)
                }

                if (it.second != ColorConstants.defaultColor) {
                    binding.imgLayout3.setClippedBackgroundColor(it.second.toColorInt())
                    binding.imgLayout3.invalidate()
                } else {
                    binding.imgLayout3.setClippedBackgroundColor(placeholderBackgroundColor)
                    binding.imgLayout3.invalidate()
                }
            } ?: binding.imgLayout3.setInvisible()
        }
    }
}
