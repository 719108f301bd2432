/*
 * Binds one title row for either a FilterTitleItem or a ThumbnailTitleItem. It sets the title, an
 * optional description, a label made of button text and category, the tag, an ad badge and a
 * thumbnail loaded through Glide. Both item types go through the same steps. The only difference
 * is where the label text comes from: the fixed filter_btn string or the item's own buttonTextRes.
 * Any other ListItem leaves the view as it was.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.RequestManager
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R

import com.bumptech.glide.signature.ObjectKey
import unnamed.ListItem
import unnamed.ThumbnailTitleBinding

class ThumbnailTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val binding = ThumbnailTitleBinding.inflate(LayoutInflater.from(context), this)

    private fun bindTitleText(item: ListItem) {
        when (item) {
            is ListItem.FilterTitleItem -> {
                // The label is the resource text, then a middle dot, then the category name.
                binding.textView.text = context.getText(R.string.filter_btn).let {
                    "$it · ${item.categoryName}"
                }

                binding.infoTextView.text = item.tag
            }

            is ListItem.ThumbnailTitleItem -> {
                binding.textView.text = context.getText(item.buttonTextRes).let {
                    "$it · ${item.categoryName}"
                }

                binding.infoTextView.text = item.tag
            }

            else -> {}
        }
    }

    fun bind(item: ListItem, requestManager: RequestManager) {
        if (item is ListItem.FilterTitleItem) {
            binding.titleTextView.text = item.title

            // Both branches set visibility explicitly, so a reused view never keeps the
            // description state of its previous item.
            if (item.desc.isNullOrEmpty()) {
                binding.tvInfo.setGone()
            } else {
                binding.tvInfo.text = item.desc
                binding.tvInfo.show()
            }

            bindTitleText(item)

            if (item.ad) binding.adBadge.show() else binding.adBadge.setGone()

            // The signature adds the path string to Glide's cache key, so each path is cached
            // separately.
            requestManager
                .load(FileUri.getOrCreate(item.thumbnailPath).uri)
                .signature(ObjectKey(item.thumbnailPath))
                .into(binding.thumbnailImageView)
        } else if (item is ListItem.ThumbnailTitleItem) {
            binding.titleTextView.text = item.title

            if (item.desc.isNullOrEmpty()) {
                binding.tvInfo.setGone()
            } else {
                binding.tvInfo.text = item.desc
                binding.tvInfo.show()
            }

            bindTitleText(item)

            if (item.ad) binding.adBadge.show() else binding.adBadge.setGone()

            requestManager
                .load(FileUri.getOrCreate(item.thumbnailPath).uri)
                .signature(ObjectKey(item.thumbnailPath))
                .into(binding.thumbnailImageView)
        }
    }
}
