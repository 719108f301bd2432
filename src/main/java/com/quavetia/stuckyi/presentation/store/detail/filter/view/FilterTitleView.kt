/*
 * Shows a recommendation section's heading by inflating its layout into this ConstraintLayout and
 * copying the title from a ListItem.RecommendTitleItem.
 */
package com.quavetia.stuckyi.presentation.store.detail.filter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.ItemRecommendTitleBinding
import unnamed.ListItem

class FilterTitleView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
) : ConstraintLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null, 0)

    private val binding: ItemRecommendTitleBinding = ItemRecommendTitleBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Any other ListItem type is ignored, so the previous title text stays in place.
     */
    fun bindTitle(item: ListItem) {
        if (item is ListItem.RecommendTitleItem) {
            binding.titleText.text = item.title
        }
    }
}
