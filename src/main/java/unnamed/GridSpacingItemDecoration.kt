/*
 * Spaces out items in a grid managed by a StaggeredGridLayoutManager: outer edges get the full
 * spacing and inner edges half, so two neighbours together leave one full gap. Rows come from the
 * adapter position and span count, columns from the span index, and dp values become pixels once,
 * at construction.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil

class GridSpacingItemDecoration(
    private val spanCount: Int,
    lrSpacing: Float,
    tbSpacing: Float,
    private val ignoreFirstLastSpacing: Boolean
) : RecyclerView.ItemDecoration() {
    private val lrSpacingPx = DisplayUtil.dipToPx(lrSpacing).toInt()
    private val tbSpacingPx = DisplayUtil.dipToPx(tbSpacing).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter!!.itemCount
        val position = parent.getChildAdapterPosition(view)
        val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        // Example: spanCount 3 and 8 items give maxRow (8 - 1) / 3 = 2, so position 7 is in the
        // last row.
        val row = position / spanCount
        val maxRow = (itemCount - 1) / spanCount

        // A single-row grid matches here first, so its bottom spacing stays halved.
        if (row == 0) {
            if (!ignoreFirstLastSpacing) {
                outRect.top = tbSpacingPx
            }

            outRect.bottom = tbSpacingPx / 2
        } else if (row == maxRow) {
            if (!ignoreFirstLastSpacing) {
                outRect.bottom = tbSpacingPx
            }

            outRect.top = tbSpacingPx / 2
        } else {
            outRect.top = tbSpacingPx / 2
            outRect.bottom = tbSpacingPx / 2
        }

        if (spanIndex == 0) {
            outRect.left = lrSpacingPx
            outRect.right = outRect.left / 2
        } else if (spanIndex == spanCount - 1) {
            outRect.left = lrSpacingPx / 2
            outRect.right = lrSpacingPx
        } else {
            outRect.left = lrSpacingPx / 2
            outRect.right = lrSpacingPx / 2
        }
    }
}
