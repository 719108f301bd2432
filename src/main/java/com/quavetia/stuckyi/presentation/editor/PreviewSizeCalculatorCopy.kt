/*
 * Computes a preview size from a width-to-height ratio. Ratios of 1 or more fill the root width
 * less a 20dp inset per side. Smaller ratios fill the height between the cover preview top and
 * bottom guidelines, less the same insets.
 */
package com.quavetia.stuckyi.presentation.editor

import android.util.Size
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Calculates preview size based on aspect ratio (second copy)
 */
class PreviewSizeCalculatorCopy(
    private val fragment: MediaFragment
) : (Double) -> Size {

    override fun invoke(aspectRatio: Double): Size {
        val computationHeight = 20.0f.dpToPx(StuckyiApplication.appContext()).toInt()
        return if (aspectRatio >= 1.0) {
            val computationWidth = (fragment.view?.findViewById<android.view.View>(ViewIds.root) as ConstraintLayout).width - computationHeight * 2
            Size(computationWidth, (computationWidth / aspectRatio).toInt())
        } else {
            // Guideline top and bottom values come from the last layout pass, so this must run
            // after the view is laid out.
            val fullHeight = (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_bottom_guideline) as Guideline).top -
                    (fragment.view?.findViewById<android.view.View>(ViewIds.cover_preview_top_guideline) as Guideline).bottom -
                    computationHeight * 2
            Size((fullHeight * aspectRatio).toInt(), fullHeight)
        }
    }
}
