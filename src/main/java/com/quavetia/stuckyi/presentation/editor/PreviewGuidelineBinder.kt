/*
 * Constrains the given layout params so the view sits between the top and bottom style-preview
 * guidelines in the fragment's view.
 */
package com.quavetia.stuckyi.presentation.editor

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.ViewIds

class PreviewGuidelineBinder(
    private val fragment: MediaFragment
) : (
    ConstraintLayout.LayoutParams,
    @JvmSuppressWildcards Int, // previewId
    @JvmSuppressWildcards Int // resultIndex
) -> Unit {

    override fun invoke(
        params: ConstraintLayout.LayoutParams,
        previewId: Int,
        resultIndex: Int
    ) {
        // Requires the fragment's view to exist: if view is null or the id does not resolve to a
        // Guideline, the cast throws.
        val topGuidelineViewId = (fragment.view?.findViewById<android.view.View>(ViewIds.style_preview_top_guideline) as Guideline).id
        val bottomGuidelineViewId = (fragment.view?.findViewById<android.view.View>(ViewIds.style_preview_bottom_guideline) as Guideline).id
        // Top edge attaches to the top guideline; bottom edge attaches to the top of the bottom
        // guideline.
        params.topToTop = topGuidelineViewId
        params.bottomToTop = bottomGuidelineViewId
    }
}
