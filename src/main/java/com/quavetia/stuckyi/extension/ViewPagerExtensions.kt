/*
 * Extensions that reach into ViewPager2 internals. One enlarges the touch slop of its private
 * RecyclerView through reflection. The other scrolls to a page with a ValueAnimator that drives a
 * fake drag, so the duration and interpolator can be chosen.
 */
package com.quavetia.stuckyi.extension

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.scaleScrollOffset(factor: Int = 4) {
    // Uses private field names; getDeclaredField throws NoSuchFieldException when a field is
    // absent.
    val pagerField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    pagerField.isAccessible = true
    val recyclerView = pagerField.get(this) as RecyclerView
    // Reads the Int held in RecyclerView field mTouchSlop and writes it back multiplied by factor, so
    // repeated calls compound: two calls with 4 leave it 16 times larger.
    val scrollOffsetField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    scrollOffsetField.isAccessible = true
    val touchSlop = scrollOffsetField.get(recyclerView) as Int
    scrollOffsetField.set(recyclerView, touchSlop * factor)
}

fun ViewPager2.setCurrentItem(
    targetPage: Int,
    duration: Long,
    pixelsPerItem: Int,
    interpolator: TimeInterpolator = DecelerateInterpolator()
) {
    // Total drag distance. From page 1 to 3 at 1080 px per item, this animates 0 to 2160; a lower
    // target gives a negative end.
    val animator = ValueAnimator.ofInt(0, pixelsPerItem * (targetPage - currentItem))
    var previousValue = 0
    animator.addUpdateListener { valueAnimator: ValueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // Only the step since the last frame is dragged, so the steps add up to the total; the
        // sign is flipped for fakeDragBy.
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            beginFakeDrag()
        }

        override fun onAnimationEnd(animation: Animator) {
            endFakeDrag()
        }

        override fun onAnimationCancel(animation: Animator) {
            /* Ignored */
        }

        override fun onAnimationRepeat(animation: Animator) {
            /* Ignored */
        }
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}
