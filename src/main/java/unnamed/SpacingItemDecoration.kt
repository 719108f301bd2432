package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * A generic SpacingItemDecoration class for handling StaggeredGridLayoutManager spacing.
 *
 * @param spanCount The number of columns in the grid.
 * @param excludeFullSpanItem Whether full-span items are left out when computing an item's row.
 */
class SpacingItemDecoration(
    private val spanCount: Int,
    private val excludeFullSpanItem: Boolean = true,
) : RecyclerView.ItemDecoration() {

    private val fullSpanViewTypes = mutableSetOf<Int>()
    private val spacingByViewType = mutableMapOf<Int, Spacing>()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val adapter = parent.adapter ?: return
        val itemCount = adapter.itemCount
        val position = parent.getChildAdapterPosition(view)

        // Adjust position by subtracting the number of full-span items before it
        val adjustedPosition = if (excludeFullSpanItem) {
            // The items before it of a view type already laid out full span are counted, so items
            // that moved, or were never laid out, count as the adapter holds them now.
            position - (0 until position).count { adapter.getItemViewType(it) in fullSpanViewTypes }
        } else {
            position
        }

        val viewType = adapter.getItemViewType(position)
        // Requires a StaggeredGridLayoutManager; with other layout params the cast throws.
        val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
        val isFullSpan = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan

        // Calculate row and last row indices
        val rowIndex = adjustedPosition / spanCount
        // Built from the item count less the items of the full-span view types when they are excluded.
        val lastRowIndex = (itemCount - 1 - (if (excludeFullSpanItem) (0 until itemCount).count { adapter.getItemViewType(it) in fullSpanViewTypes } else 0)) / spanCount

        // Handle full-span items
        if (isFullSpan) {
            // A type first laid out after other items (the list opened scrolled down) moves their
            // rows, so their offsets are asked again once this layout is over.
            if (fullSpanViewTypes.add(viewType)) parent.post { parent.invalidateItemDecorations() }
        }

        val spacing = spacingByViewType[viewType]
        val top = spacing?.topPx ?: 0f
        val bottom = spacing?.bottomPx ?: 0f
        val left = spacing?.leftPx ?: 0f
        val right = spacing?.rightPx ?: 0f
        // View types with no setSpacing entry get zero insets.
        val isIgnoreFirstLastSpacing = spacing?.ignoreFirstLastSpacing ?: true

        // Apply spacing based on row position
        when (rowIndex) {
            // Checked before the last row; a single-row list also gets the last-row bottom here.
            0 -> {  // First row
                if (isIgnoreFirstLastSpacing.not()) {
                    outRect.top = (top + bottom).toInt()
                }
                outRect.bottom = if (rowIndex == lastRowIndex && isIgnoreFirstLastSpacing.not()) (bottom + top).toInt() else bottom.toInt()
            }

            lastRowIndex -> { // Last row
                if (isIgnoreFirstLastSpacing.not()) {
                    outRect.bottom = (bottom + top).toInt()
                }
                outRect.top = top.toInt()
            }

            else -> { // Middle rows
                outRect.top = top.toInt()
                outRect.bottom = bottom.toInt()
            }
        }

        // Apply spacing based on column position
        when (spanIndex) {
            0 -> {  // First column
                // Outer edges get both sides, e.g. left 6 and right 6 give 12/6, 6/6 and 6/12, so
                // every gap and edge is 12. With spanCount 1 only this branch runs.
                outRect.left = (left + right).toInt()
                outRect.right = if (isFullSpan || spanCount == 1) (right + left).toInt() else right.toInt()
            }

            spanCount - 1 -> {  // Last column
                outRect.left = left.toInt()
                outRect.right = (right + left).toInt()
            }

            else -> {  // Middle columns
                outRect.left = left.toInt()
                outRect.right = right.toInt()
            }
        }
    }

    fun setSpacing(
        viewType: ContentKind,
        left: Float,
        right: Float,
        top: Float,
        bottom: Float,
        ignoreFirstLastSpacing: Boolean,
    ) {
        // Keyed by ordinal, so adapter view types must equal ContentKind ordinals.
        spacingByViewType[viewType.ordinal] = Spacing(viewType.ordinal, left, right, top, bottom, ignoreFirstLastSpacing)
    }

    data class Spacing(
        val viewTypeOrdinal: Int,
        val left: Float,
        val right: Float,
        val top: Float,
        val bottom: Float,
        val ignoreFirstLastSpacing: Boolean
    ) {
        /**
         * Converted once on creation; getItemOffsets truncates the results with toInt.
         */
        val leftPx = DisplayUtil.dipToPx(left)
        val rightPx = DisplayUtil.dipToPx(right)
        val topPx = DisplayUtil.dipToPx(top)
        val bottomPx = DisplayUtil.dipToPx(bottom)
    }
}
