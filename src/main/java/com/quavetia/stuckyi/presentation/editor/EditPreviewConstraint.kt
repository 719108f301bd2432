/*
 * Pins a view's top to the cover preview top guideline and its bottom to the top of the edit
 * bottom guideline, with no top margin.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.ViewIds

/**
 * Applies constraints for edit preview layout
 */
class EditPreviewConstraint(
    private val fragment: MediaFragment
) : (ConstraintLayout.LayoutParams, Int, Int) -> Unit {
    override fun invoke(layoutParams: ConstraintLayout.LayoutParams, width: Int, height: Int) {
        with(layoutParams) {
            // The fragment view must exist; with a null view the cast throws.
            topToTop = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_top_guideline) as Guideline).id
            bottomToTop = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_edit_bottom_guideline) as Guideline).id
            // Zeroed so a margin set earlier on these params cannot offset the view.
            topMargin = 0
        }
    }
}
