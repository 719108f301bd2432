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
    private val fragment: MediaFragment
) : (Double) -> Size {

    override fun invoke(aspectRatio: Double): Size {
        // This is a 20dp margin in pixels, applied to both sides of the preview.
        val computationHeight = dpToPx(20.0f, StuckyiApplication.appContext()).toInt()
        // Landscape or square ratios fill the root width. Portrait ratios fill the height between
        // the guidelines.
        return if (aspectRatio >= 1.0) {
            val computationWidth = (fragment.findCachedViewById(ViewIds.root) as ConstraintLayout).width - computationHeight * 2
            // Example: root 1080px with a 60px margin gives width 960. Ratio 16/9 then gives
            // height 540.
            Size(computationWidth, (computationWidth / aspectRatio).toInt())
        } else {
            val fullHeight = (fragment.findCachedViewById(ViewIds.cover_preview_bottom_guideline) as Guideline).top -
                    (fragment.findCachedViewById(ViewIds.cover_preview_top_guideline) as Guideline).bottom -
                    computationHeight * 2
            Size((fullHeight * aspectRatio).toInt(), fullHeight)
        }
    }
}
