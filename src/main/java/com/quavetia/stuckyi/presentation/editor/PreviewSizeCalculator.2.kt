package com.quavetia.stuckyi.presentation.editor

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.ViewIds
import com.quavetia.stuckyi.extension.dpToPx

/**
 * Calculates preview view size based on aspect ratio.
 */
class PreviewSizeCalculator(
    private val fragment: MediaFragment,
) : (Double) -> android.util.Size {
    override fun invoke(ratio: Double): android.util.Size {
        // A 20 dp margin, subtracted once on each side.
        val dpOffset = 20f.dpToPx(StuckyiApplication.appContext()).toInt()
        val width: Int
        val height: Int

        // e.g. root width 1080, margin 60 gives width 960; ratio 1.5 gives height 640.
        if (ratio >= 1.0) {
            width = (fragment.findCachedViewById(ViewIds.root) as ConstraintLayout).width - dpOffset * 2
            height = (width / ratio).toInt()
        } else {
            // Height is the gap between the guidelines minus both margins; e.g. 1000 at ratio 0.5
            // gives width 500.
            height = (fragment.findCachedViewById(ViewIds.style_preview_bottom_guideline) as Guideline).top -
                    (fragment.findCachedViewById(ViewIds.style_preview_top_guideline) as Guideline).bottom -
                    dpOffset * 2
            width = (height * ratio).toInt()
        }

        return android.util.Size(width, height)
    }
}
