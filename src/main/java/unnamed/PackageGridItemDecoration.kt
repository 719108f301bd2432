package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Spacing of a two-column package grid (GridLayoutManager), the grid counterpart of
 * TwoColumnSpacingItemDecoration: the outer column edges get the side padding, the two columns share the
 * item padding between them, and every row but the first gets the info padding above it. Sizes
 * are in dp and truncated to whole pixels.
 */
class PackageGridItemDecoration(
    private val paddingDp: Float,
    private val itemPaddingDp: Float,
    private val infoPaddingDp: Float,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val context = view.context
        val paddingPx = paddingDp.dpToPx(context).toInt()
        val itemPaddingPx = itemPaddingDp.dpToPx(context).toInt()

        when ((view.layoutParams as GridLayoutManager.LayoutParams).spanIndex) {
            0 -> {
                outRect.left = paddingPx
                outRect.right = (itemPaddingPx / 2.0f).toInt()
            }

            1 -> {
                outRect.left = (itemPaddingPx / 2.0f).toInt()
                outRect.right = paddingPx
            }
        }

        val position = parent.getChildAdapterPosition(view)
        if (!(position == 0 || position == 1)) {
            outRect.top = infoPaddingDp.dpToPx(context).toInt()
        }
    }
}
