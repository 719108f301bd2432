/*
 * Spaces items in a two-span staggered grid: outer edges get the left/right spacing, the gap
 * between the columns is split between the two neighbours, and every item after the first two gets
 * top spacing.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.quavetia.stuckyi.common.component.util.DisplayUtil

/**
 * RecyclerView의 아이템 사이 간격을 둘 때 사용
 */
class TwoColumnSpacingItemDecoration(
    leftRight: Float,
    center: Float,
    bottom: Float,
) : RecyclerView.ItemDecoration() {
    /**
     * Converted from dp to pixels once and truncated to Int.
     */
    private val leftRightSpacingDpi = DisplayUtil.dipToPx(leftRight).toInt()
    private val centerSpacingDpi = DisplayUtil.dipToPx(center).toInt()
    private val bottomSpacingDpi = DisplayUtil.dipToPx(bottom).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The cast requires a StaggeredGridLayoutManager; spans other than 0 and 1 get no
        // horizontal offset. With center 16px, each side gets 8, for a total gap of 16.
        when ((view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex) {
            0 -> {
                outRect.left = leftRightSpacingDpi
                outRect.right = (centerSpacingDpi / 2.0f).toInt()
            }

            1 -> {
                outRect.left = (centerSpacingDpi / 2.0f).toInt()
                outRect.right = leftRightSpacingDpi
            }
        }

        val position = parent.getChildAdapterPosition(view)

        // Positions 0 and 1 make up the first row, so they get no top offset.
        if (!(position == 0 || position == 1)) {
            outRect.top = bottomSpacingDpi
        }
    }
}
