/*
 * Sets horizontal gaps for a RecyclerView row: firstLastWidth before the first item and after the
 * last, and spaceWidth after every other item, with two overrides for the first item's right side.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Class used as Item [Decoration] to show spacing left and right side of each itm.
 *
 */
class EdgeSpacingDecoration(private val spaceWidth: Int, private val firstLastWidth: Int, private val firstRightMarginForOneItem: Int = 0, private val firstRightMargin: Int = 0) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount

        val pos = parent.getChildAdapterPosition(view)
        // A lone item skips the left gap only when firstRightMarginForOneItem is non-zero.
        // Otherwise it takes the pos == 0 branch, so it gets firstLastWidth on the left but never
        // on the right.
        if (itemCount == 1 && firstRightMarginForOneItem != 0) {
            outRect.left = 0
            outRect.right = firstRightMarginForOneItem
        } else {
            if (pos == 0) {
                // first item
                outRect.left = firstLastWidth
                outRect.right = if (firstRightMargin != 0) firstRightMargin else spaceWidth
            } else if (pos == itemCount - 1) {
                // last item
                outRect.right = firstLastWidth
            } else {
                // Example with spaceWidth 8 and firstLastWidth 16 over three items: the right gaps
                // are 8, 8 and 16, and the first item also gets a left gap of 16.
                outRect.right = spaceWidth
            }
        }
    }
}
