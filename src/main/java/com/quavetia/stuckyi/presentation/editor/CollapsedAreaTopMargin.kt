/*
 * Positions a view of the given height vertically centred in the part of the root layout above the
 * collapsed control area. It does this by pinning the view's top to the parent and setting a top
 * margin.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPx
import com.fendezo.vitacn.R

/**
 * Calculates top margin for collapsed control area
 */
class CollapsedAreaTopMargin(
    private val fragment: MediaFragment
) : (ConstraintLayout.LayoutParams, Int, Int) -> Unit {
    override fun invoke(layoutParams: ConstraintLayout.LayoutParams, width: Int, height: Int) {
        with(layoutParams) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            // Clearing the bottom constraint leaves the top margin alone to set the position; a
            // leftover bottom link would also pull on the view.
            bottomToTop = ConstraintLayout.LayoutParams.UNSET
            // The margin is half the leftover height, truncated by integer division and never
            // below 20dp: root 2000, control 400 and view 1000 give 300.
            topMargin = (((fragment.view?.findViewById<android.view.View>(ViewIds.root) as ConstraintLayout).height - fragment.resources.getDimension(R.dimen.control_area_height_collapse).toInt() - height) / 2)
                .coerceAtLeast(
                    20.0f.dpToPx(StuckyiApplication.appContext()).toInt())
        }
    }
}
