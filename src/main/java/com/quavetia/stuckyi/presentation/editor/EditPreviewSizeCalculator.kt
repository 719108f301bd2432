/*
 * Computes a preview size from a width-to-height ratio. Ratios of 1 or more fill the root width
 * less a 20dp inset on each side. Smaller ratios fill the height between the cover top guideline
 * and the edit bottom guideline, less the same insets, and take the width from the ratio.
 */
package com.quavetia.stuckyi.presentation.editor

import android.util.Size
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Calculates preview size for edit operations
 */
class EditPreviewSizeCalculator(
    private val fragment: MediaFragment
) : (Double) -> Size {

    override fun invoke(aspectRatio: Double): Size {
        val computationHeight = 20.0f.dpToPx(StuckyiApplication.appContext()).toInt()
        return if (aspectRatio >= 1.0) {
            val computationWidth = (fragment.view?.findViewById<android.view.View>(ViewIds.root) as ConstraintLayout).width - computationHeight * 2
            // The height is truncated, so width 1040 at ratio 2.0 gives 1040x520.
            Size(computationWidth, (computationWidth / aspectRatio).toInt())
        } else {
            val fullHeight = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_edit_bottom_guideline) as Guideline).top -
                    (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_top_guideline) as Guideline).bottom -
                    computationHeight * 2
            // At ratio 0.5 a height of 1000 gives width 500.
            Size((fullHeight * aspectRatio).toInt(), fullHeight)
        }
    }
}
