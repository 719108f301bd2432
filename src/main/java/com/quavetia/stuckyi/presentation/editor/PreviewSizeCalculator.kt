/*
 * Computes a preview size from a width-to-height ratio. Ratios of 1 or more take the root layout
 * width less a 20dp inset on each side. Smaller ratios take the height between a top and a bottom
 * guideline, less the same insets. forStyle picks the style preview guidelines instead of the
 * cover preview ones.
 */
package com.quavetia.stuckyi.presentation.editor

import android.util.Size
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Calculates preview size based on aspect ratio
 */
class PreviewSizeCalculator(
    private val fragment: MediaFragment,
    private val forStyle: Boolean = false
) : (Double) -> Size {

    override fun invoke(aspectRatio: Double): Size {
        // This is the 20dp inset, subtracted twice from whichever side is fixed.
        val computationHeight = 20.0f.dpToPx(StuckyiApplication.appContext()).toInt()
        return if (aspectRatio >= 1.0) {
            val computationWidth = (fragment.view?.findViewById<android.view.View>(ViewIds.root) as ConstraintLayout).width - computationHeight * 2
            // The height is truncated: width 1040 at ratio 1.5 gives 1040x693.
            Size(computationWidth, (computationWidth / aspectRatio).toInt())
        } else {
            // The style screen measures between its own guidelines; e.g. 1000 at ratio 0.5 gives
            // width 500.
            val bottomGuideline = if (forStyle) ViewIds.style_preview_bottom_guideline else ViewIds.cover_preview_bottom_guideline
            val topGuideline = if (forStyle) ViewIds.style_preview_top_guideline else ViewIds.cover_preview_top_guideline
            // Guideline positions come from the last layout pass, so this must run after the view
            // has been laid out.
            val fullHeight = (fragment.view?.findViewById<android.view.View>(bottomGuideline) as Guideline).top -
                    (fragment.view?.findViewById<android.view.View>(topGuideline) as Guideline).bottom -
                    computationHeight * 2
            Size((fullHeight * aspectRatio).toInt(), fullHeight)
        }
    }
}
