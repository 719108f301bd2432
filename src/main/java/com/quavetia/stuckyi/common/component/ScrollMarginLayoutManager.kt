/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item's left edge marginPixels
 * from the parent's left edge. Each smoothScrollToPosition call creates a MarginSmoothScroller
 * with that margin, sets the target and starts it. Only the horizontal offset is replaced, and the
 * speed is fixed at 100 ms per inch.
 */
package com.quavetia.stuckyi.common.component

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 마진만큼 취급해서 스냅 스크롤
 */
class ScrollMarginLayoutManager(context: Context, @RecyclerView.Orientation orientation: Int, reverseLayout: Boolean, private val scrollMargin: Int) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val smoothScroller = MarginSmoothScroller(recyclerView.context, scrollMargin)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class MarginSmoothScroller(context: Context, private val marginPixels: Int) :
        LinearSmoothScroller(context) {

        private val millisecondsPerInch: Float = 100F

        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            if (view == null || view.parent == null) {
                return super.calculateDxToMakeVisible(view, snapPreference)
            }
            val parentWidth = (view.parent as View).width
            val viewWidth = view.width
            val viewLeft = view.left
            val viewRight = view.right
            // The box starts at the margin and has the view's width, so the result is marginPixels
            // - viewLeft for any preference; for example, margin 32 and left 300 give -268.
            return calculateDtToFit(viewLeft, viewRight, marginPixels, marginPixels + viewWidth, snapPreference)
        }

        override fun calculateSpeedPerPixel(metrics: DisplayMetrics?): Float {
            // 100 ms per inch divided by the screen density; without metrics the divisor is 1.
            return millisecondsPerInch / (metrics?.densityDpi ?: 1)
        }
    }
}
