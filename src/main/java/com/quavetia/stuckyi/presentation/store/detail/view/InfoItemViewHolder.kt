/*
 * Shows a package's title, optional description, a category line, a tag and an ad badge in a
 * RecyclerView row. bind fills views only for package items and hands the category and tag text to
 * bindTexts, which builds the category line from the row context's string resources. Row clicks
 * are pushed into a private subject as the holder itself.
 */
package com.quavetia.stuckyi.presentation.store.detail.view

import android.view.LayoutInflater
import com.quavetia.stuckyi.extension.setGone
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.data.api.model.store.StoreItemType
import com.quavetia.stuckyi.extension.setGone
import com.quavetia.stuckyi.extension.show
import com.fendezo.vitacn.R
import unnamed.ItemInfoBinding
import unnamed.ListItem
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class InfoItemViewHolder(
  private val binding: ItemInfoBinding,
) : RecyclerView.ViewHolder(binding.root) {

  private val clickSubject: Subject<RecyclerView.ViewHolder> = PublishSubject.create()

  init {
    itemView.setOnClickListener { clickSubject.onNext(this) }
  }

  fun bind(item: ListItem) {
    when (item) {
      is ListItem.PackageItem -> {
        binding.titleText.text = item.title

        // A null or empty description hides the view instead of leaving a blank gap; the else
        // branch must show it again because a recycled holder may have hidden it earlier.
        if (item.desc.isNullOrEmpty()) {
          binding.tvInfo.setGone()
        } else {
          binding.tvInfo.text = item.desc
          binding.tvInfo.show()
        }

        bindTexts(item)

        // Both branches set visibility, so a reused holder never keeps the previous item's badge
        // state.
        if (item.ad) binding.adBadge.show() else binding.adBadge.setGone()
      }
      else -> Unit
    }
  }

  private fun bindTexts(item: ListItem.PackageItem) {
    val context = itemView.context

    // For stickers the result is the button text, a dot separator and the count substituted as a
    // string into the resource's format pattern; for any other type the category title follows the
    // separator instead.
    val text = StringBuilder().apply {
      append(context.getText(item.buttonTextRes))
      append(" · ")
      if (item.storeItemType == StoreItemType.STICKER) {
        append(
          context.getString(R.string.store_item_detail_sticker_number)
            .format(item.count.toString())
        )
      } else {
        append(item.categoryTitle)
      }
    }

    binding.categoryText.text = text
    binding.tagText.text = item.tag
  }

  companion object {

    fun create(parent: ViewGroup): InfoItemViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      val binding = ItemInfoBinding.inflate(inflater, parent, false)

      return InfoItemViewHolder(binding)
    }
  }
}
