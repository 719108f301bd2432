package com.quavetia.stuckyi.common.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * Insets each page of the category pager (the ViewPager2's inner list) by [horizontalSpace] pixels
 * on the left and right, so the grid of categories keeps clear of the screen edges and of the
 * neighbouring page while a swipe is in progress.
 */
class CategoryItemDecoration(
    private val horizontalSpace: Int = DisplayUtil.dipToPx(10f).toInt()
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontalSpace
        outRect.right = horizontalSpace
    }
}
