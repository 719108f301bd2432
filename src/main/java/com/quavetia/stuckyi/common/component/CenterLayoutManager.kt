/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centered horizontally in the
 * RecyclerView. smoothScrollToPosition creates a CenterSmoothScroller for each call, aims it at
 * the position and starts it. The scroll speed is either a fixed 100 milliseconds per inch or is
 * derived from how far the target lies from the middle of the fully visible items. The scroller
 * replaces only the horizontal offset and turns milliseconds per inch into milliseconds per pixel
 * using the screen density.
 */
package com.quavetia.stuckyi.common.component

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * CenterLayoutManager
 * 아이템을 스크롤 할 때 중앙으로 스냅(Snap)시켜주는 레이아웃 매니저
 */
class CenterLayoutManager : LinearLayoutManager {

    /**
     * Only the first constructor sets this, so instances created from XML keep the fixed speed.
     */
    private var flexibleScrollSpeed = false

    constructor(context: Context, @RecyclerView.Orientation orientation: Int, reverseLayout: Boolean, flexibleScrollSpeed: Boolean = false) :
            super(context, orientation, reverseLayout) {
        this.flexibleScrollSpeed = flexibleScrollSpeed
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    // Farther targets get fewer milliseconds per inch (faster scroll), never below 10
    private fun calculateScrollSpeed(targetDistance: Int): Float {
        // For example, distance 15 gives 60 - 10 = 50, and distance 90 gives 0, which is raised to
        // 10.
        return (60 - (targetDistance / 1.5f)).coerceAtLeast(10F)
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val smoothScroller =
            if (flexibleScrollSpeed) {
                // Absolute gap between position and the integer midpoint of the first and last
                // completely visible positions; e.g. (4 + 10) / 2 = 7, and position 2 gives 5.
                val targetDistance = kotlin.math.abs((findFirstCompletelyVisibleItemPosition() + findLastCompletelyVisibleItemPosition()) / 2 - position)
                CenterSmoothScroller(
                    recyclerView.context,
                    calculateScrollSpeed(targetDistance)
                )
            } else {
                // The fixed value is slower than any flexible value, since those are at most 60.
                CenterSmoothScroller(
                    recyclerView.context,
                    100f
                )
            }
        // The target has to be set before startSmoothScroll, which reads it to find the view to
        // scroll to.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller(context: Context, private val millisecondsPerInch: Float) :
        LinearSmoothScroller(context) {

        /**
         * The box has the view's own width, so the start and end gaps are equal and any
         * snapPreference gives the same result. For example, in a 1080 px parent a 200 px view at
         * left 100 gets boxStart 440, so the result is 340.
         */
        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            if (view == null || view.parent == null) {
                return super.calculateDxToMakeVisible(view, snapPreference)
            }
            // The parent is assumed to be a View, as it is for RecyclerView children.
            val parent = view.parent as View
            // Start of a box of the view's width centered in the parent
            val boxStart = (parent.width - view.width) / 2

            return calculateDtToFit(view.left, view.right, boxStart, boxStart + view.width, snapPreference)
        }

        override fun calculateSpeedPerPixel(metrics: DisplayMetrics?): Float {
            // For example, 100 ms per inch at 480 dpi gives about 0.21 ms per pixel; without
            // metrics the divisor is 1.
            return millisecondsPerInch / (metrics?.densityDpi ?: 1)
        }
    }

}
