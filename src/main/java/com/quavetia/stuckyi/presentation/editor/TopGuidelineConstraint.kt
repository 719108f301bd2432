/*
 * Pins a view between the cover preview top guideline and the top of the cover preview bottom
 * guideline. The top margin is zeroed so that only the guidelines set its position.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.ViewIds

/**
 * Constrains the preview between the top and bottom guidelines
 */
class TopGuidelineConstraint(
    private val fragment: MediaFragment
) : (ConstraintLayout.LayoutParams, Int, Int) -> Unit {
    override fun invoke(layoutParams: ConstraintLayout.LayoutParams, width: Int, height: Int) {
        with(layoutParams) {
            // The fragment view must already exist; otherwise this cast throws.
            topToTop = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_top_guideline) as Guideline).id
            bottomToTop = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_bottom_guideline) as Guideline).id
            topMargin = 0
        }
    }
}
