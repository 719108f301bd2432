/*
 * Draws a row of indicator dots as ImageViews inside a LinearLayout and animates the move of the
 * selected dot. configure stores three drawables, for unselected, selected and an in-between
 * state, and grows or shrinks the dot list to the total count. It then selects a position without
 * animation. selectIndex takes the new dot and the previously selected one and passes them to
 * animateSelection. That method plays both in one AnimatorSet, cancelling a still-running set
 * first. currentPosition carries the selection between calls.
 */
package com.quavetia.stuckyi.presentation.project

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import com.quavetia.stuckyi.common.component.util.DisplayUtil

class CircleIndicator : LinearLayout {

    /**
     * Unselected, selected and in-between drawables, in that order; configure sets all three
     * before any dot is created or selected.
     */
    private var indicatorBackgroundResId = 0
    private var indicatorBackgroundResId1 = 0
    private var indicatorBackgroundResId2 = 0
    /**
     * Pixel margin applied on all four sides of each new dot.
     */
    private var indicatorMargin = 8

    /**
     * Both are dp values converted with DisplayUtil.dipToPx; because they are equal, both scale
     * ratios in animateSelection come out as 1.
     */
    private val indicatorSize = 5f

    private val indicatorScaleSize = 5f

    /**
     * -1 before the first selection, so no dot matches it, and any first index of 0 or more counts
     * as POSITIVE.
     */
    private var currentPosition = -1

    private val indicatorViewList = ArrayList<ImageView>()
    private var animatorSet: AnimatorSet? = AnimatorSet()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    fun configure(
        totalCount: Int,
        position: Int,
        unselectedResId: Int,
        selectedResId: Int,
        neutralResId: Int,
        indicatorWidth: Int,
        indicatorHeight: Int
    ) {
        val res = unselectedResId
        this.indicatorBackgroundResId = res
        indicatorBackgroundResId1 = selectedResId
        indicatorBackgroundResId2 = neutralResId
        // Compared against childCount, so every child is taken to be a dot; for example,
        // configure(5, ...) on 3 dots adds 2, and on 7 dots removes 2.
        val numberDiff = totalCount - childCount
        if (numberDiff > 0) {
            var i = 0
            while (i < numberDiff) {
                val imageView = ImageView(context)
                val params = LayoutParams(indicatorWidth, indicatorHeight)
                params.topMargin = indicatorMargin
                params.bottomMargin = indicatorMargin
                params.leftMargin = indicatorMargin
                params.rightMargin = indicatorMargin
                params.gravity = Gravity.CENTER
                imageView.layoutParams = params
                imageView.maxWidth = DisplayUtil.dipToPx(indicatorSize).toInt()
                imageView.setImageResource(unselectedResId)
                // selectIndex reads this tag back as a Boolean, so every dot must carry it.
                imageView.setTag(imageView.id, false)
                addView(imageView)
                indicatorViewList.add(imageView)
                i++
            }
        } else if (numberDiff < 0) {
            // For numberDiff -2 the range -2..<0 runs twice, removing the last two dots from both
            // the list and the layout.
            for (i in numberDiff..<0) {
                val imageView = indicatorViewList.removeAt(indicatorViewList.size - 1)
                imageView?.run {
                    removeView(imageView)
                }
            }
        }
        // Zero duration shows the selection at once; currentPosition is kept, so a dot selected
        // before the resize is animated back to unselected too.
        selectIndex(position, 0L)
    }

    /**
     * Runs a zero-length ScaleAnimation from start to end around the view's centre, keeps the end
     * state through fillAfter, then tags the view false; with 1f, 1f it leaves the view at natural
     * size.
     */
    fun scaleView(view: View, start: Float, end: Float) {
        val scaleAnim: Animation = ScaleAnimation(
            start, end,
            start, end,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnim.fillAfter = true
        scaleAnim.duration = 0
        view.startAnimation(scaleAnim)
        view.setTag(view.id, false)
    }

    /**
     * Only the dots at currentIndex and at the old currentPosition are animated. An index with no
     * dot leaves currentView null, so nothing animates, yet currentPosition still moves.
     * Reselecting the same index replays the grow on that dot with Direction.NONE.
     */
    fun selectIndex(currentIndex: Int, duration: Long) {
        var selectedView: ImageView? = null
        var currentView: ImageView? = null
        for (index in indicatorViewList.indices) {
            if (index == currentIndex) {
                currentView = indicatorViewList[index]
            } else if (index == currentPosition) {
                selectedView = indicatorViewList[index]
            } else {
                val isScaledView = indicatorViewList[index].getTag(indicatorViewList[index].id) as Boolean
                if (isScaledView) {
                    indicatorViewList[index].setImageResource(indicatorBackgroundResId)
                    scaleView(indicatorViewList[index], 1f, 1f)
                }
            }
        }
        animateSelection(
            currentView,
            selectedView,
            if (currentIndex > currentPosition) Direction.POSITIVE else if (currentIndex < currentPosition) Direction.NEGATIVE else Direction.NONE,
            duration
        )
        currentPosition = currentIndex
    }

    private fun animateSelection(
        viewToScale: ImageView?,
        viewToUnscale: ImageView?,
        direction: Direction,
        duration: Long
    ) {
        // Without a new dot nothing runs, and a set that is still running is left alone.
        if (viewToScale == null) return

        // 5f / 5f = 1, so the new dot's SCALE_X target is its natural width.
        val scaleRatio = indicatorSize / indicatorScaleSize

        val selectAnimatorX = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleRatio)
        val selected =
            ObjectAnimator.ofPropertyValuesHolder(viewToScale, selectAnimatorX, PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)).apply {
                    this.duration = duration
                    addListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                viewToScale?.run {
                                    // While growing, the new dot shows the in-between drawable and
                                    // pivots at x equal to the dp size in pixels for POSITIVE, at
                                    // 0 for NEGATIVE, or at half the size for NONE.
                                    setImageResource(indicatorBackgroundResId2)
                                    scaleX = 1f
                                    pivotX = when (direction) {
                                        Direction.NONE -> DisplayUtil.dipToPx(indicatorScaleSize) / 2
                                        Direction.POSITIVE -> DisplayUtil.dipToPx(indicatorScaleSize)
                                        Direction.NEGATIVE -> 0f
                                    }
                                }
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // End and cancel both set the selected drawable and reset scaleX,
                                // so a cancelled transition still leaves the dot selected; the
                                // listener removes itself so this happens once.
                                animation.removeListener(this)
                                viewToScale?.run {
                                    setImageResource(indicatorBackgroundResId1)
                                    scaleX = 1f
                                }
                            }

                            override fun onAnimationRepeat(animation: Animator) = Unit

                            override fun onAnimationCancel(animation: Animator) {
                                animation.removeListener(this)
                                viewToScale?.run {
                                    setImageResource(indicatorBackgroundResId1)
                                    scaleX = 1f
                                }
                            }
                        }
                    )
            }
        val unSelected = viewToUnscale?.run {
            val unSelectAnimatorX = PropertyValuesHolder.ofFloat(
                View.SCALE_X,
                indicatorScaleSize / indicatorSize
            )
            ObjectAnimator.ofPropertyValuesHolder(this, unSelectAnimatorX, PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f))
                .apply {
                    this.duration = duration
                    addListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                viewToUnscale?.run {
                                    // The old dot keeps the selected drawable while shrinking and
                                    // switches to the unselected one on end or cancel; its pivot
                                    // mirrors the new dot's.
                                    setImageResource(indicatorBackgroundResId1)
                                    scaleX = 1f
                                    pivotX = when (direction) {
                                        Direction.NONE -> DisplayUtil.dipToPx(indicatorSize) / 2
                                        Direction.POSITIVE -> 0f
                                        Direction.NEGATIVE -> DisplayUtil.dipToPx(indicatorSize)
                                    }
                                }
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                animation.removeListener(this)
                                viewToUnscale?.run {
                                    setImageResource(indicatorBackgroundResId)
                                    scaleX = 1f
                                }
                            }

                            override fun onAnimationRepeat(animation: Animator) = Unit

                            override fun onAnimationCancel(animation: Animator) {
                                animation.removeListener(this)
                                viewToUnscale?.run {
                                    setImageResource(indicatorBackgroundResId)
                                    scaleX = 1f
                                }
                            }
                        }
                    )
                }
        } ?: kotlin.run { null }

        // Cancelling a running set fires its cancel listeners, which snap those dots to their
        // final drawables before the new set begins.
        animatorSet?.run {
            if (isRunning || isStarted) {
                cancel()
                animatorSet = null
            }
        }
        // Both dots run together over the same duration; with duration 0, as configure passes,
        // they jump straight to their end state.
        animatorSet = AnimatorSet().apply {
            if (unSelected != null) {
                playTogether(selected, unSelected)
            } else {
                play(selected)
            }
            start()
        }
    }

    /**
     * Only dots added by a later configure call pick up the new margin.
     */
    fun setItemMargin(itemMargin: Int) {
        indicatorMargin = itemMargin
    }

    fun setAnimDuration(animDuration: Int) {
    }

    enum class Direction(private val type: Int) {
        NONE(0), POSITIVE(1), NEGATIVE(2)
    }
}
