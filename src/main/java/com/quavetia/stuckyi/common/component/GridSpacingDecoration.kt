/*
 * Computes per-item offsets for a GridLayoutManager so that columns get equal widths and every gap
 * between them equals the horizontal spacing, with the outer edges included optionally. Spacings
 * come from a GridSpacingLookup for each position, and the secondary constructor builds one that
 * converts three dp values to pixels. Every row after the first gets a top gap, and the first and
 * last rows can take firstLastVerticalSpace instead.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * Class used as Item [Decoration] to show spacing around each element in a grid.
 *
 */
class GridSpacingDecoration(
    private val gridSpacingLookup: GridSpacingLookup,
    private val includeHorizontalEdge: Boolean,
    private val includeFirstTopEdge: Boolean,
    private val includeLastBottomEdge: Boolean
) : RecyclerView.ItemDecoration() {

    constructor(
        horizontalSpacingDp: Int,
        verticalSpacingDp: Int,
        includeHorizontalEdge: Boolean,
        includeFirstTopEdge: Boolean,
        includeLastBottomEdge: Boolean = false,
        firstLastVerticalSpacingDp: Int = 0
    ) : this(
        SpacingLookupImpl(horizontalSpacingDp, verticalSpacingDp, firstLastVerticalSpacingDp),
        includeHorizontalEdge,
        includeFirstTopEdge,
        includeLastBottomEdge
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        // The cast throws if the RecyclerView uses any other layout manager.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = layoutManager.spanCount
        val spanSize = layoutManager.spanSizeLookup.getSpanSize(position)
        val spanColumn = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
        val spanRow = layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)
        // column is how many items of this span size fit in a row, and spanningIndex is this
        // item's slot among them. With spanCount 4 and spanSize 2, the item starting at span 2 has
        // column 2 and spanningIndex 1.
        val column = spanCount / spanSize
        val spanningIndex = spanColumn / spanSize
        // Gives the last row index from the span lookup, so items spanning several columns are
        // counted. An empty adapter gives 0.
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        val rowCount = if (lastPosition < 0) 0 else layoutManager.spanSizeLookup.getSpanGroupIndex(lastPosition, spanCount)
        // The lookup must return at least three values, in the order horizontal, vertical,
        // first/last vertical.
        val (horizontalSpace, verticalSpace, firstLastVerticalSpace) = gridSpacingLookup.getSpacings(position)

        if (includeHorizontalEdge) {
            // Example with column 3 and horizontalSpace 30: left/right come out as 30/10, 20/20
            // and 10/30, so every gap between items is 30.
            outRect.left = horizontalSpace - spanningIndex * horizontalSpace / column
            outRect.right = (spanningIndex + 1) * horizontalSpace / column
        } else {
            // The same example without edges gives 0/20, 10/10 and 20/0, so the inner gaps stay
            // 30.
            outRect.left = spanningIndex * horizontalSpace / column
            outRect.right = horizontalSpace - (spanningIndex + 1) * horizontalSpace / column
        }

        if (spanRow == 0 && includeFirstTopEdge) {
            // top edge
            outRect.top = if (firstLastVerticalSpace != 0) firstLastVerticalSpace else verticalSpace
        }

        if (spanRow > 0) {
            outRect.top = verticalSpace
        }

        // Bottom is set only here, so without a non-zero firstLastVerticalSpace no bottom gap is
        // added.
        if (spanRow == rowCount && includeLastBottomEdge && firstLastVerticalSpace != 0) {
            outRect.bottom = firstLastVerticalSpace
        }
    }

    interface GridSpacingLookup {
        fun getSpacings(position: Int): IntArray
    }

    private class SpacingLookupImpl(
        horizontalSpacingDp: Int,
        verticalSpacingDp: Int,
        firstLastVerticalSpacingDp: Int
    ) : GridSpacingLookup {
        /**
         * Converted once, and getSpacings returns this same array for every position.
         */
        private val spacings = intArrayOf(
            DisplayUtil.dipToPx(horizontalSpacingDp.toFloat()).toInt(),
            DisplayUtil.dipToPx(verticalSpacingDp.toFloat()).toInt(),
            DisplayUtil.dipToPx(firstLastVerticalSpacingDp.toFloat()).toInt()
        )

        override fun getSpacings(position: Int): IntArray {
            return spacings
        }
    }
}
