/*
 * Auto-scrolls the timeline while a trim handle is dragged near either side edge. onScroll finds
 * the handle's x from the host's playback range and trim delta. Inside the minEdge zone it starts
 * a 16 ms interval on the main thread, and once the handle is back in the middle it stops it. Each
 * tick scrolls by a step scaled by speedFactor, subtracts the finger movement gathered in
 * pendingOffset, keeps the handle within the padding, and stops once the host's reported time
 * leaves the trim constraint. stopTimer disposes the interval and resets the per-drag state.
 */
package com.quavetia.stuckyi.common.view.navigator

import android.view.MotionEvent
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.extension.dpToPx
import java.util.concurrent.TimeUnit
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable

/**
 * 修剪手柄靠近左右边缘时，按固定间隔持续滚动时间轴，
 * 直到手柄离开边缘区域或超出修剪范围。
 */
class TrimScrollController(
    private val adapter: TrimHost,
) {
    /**
     * Accepts times in (start - leftMax, start + rightMax). Example: leftMax 2000, rightMax 5000
     * and start 10000 give 8001..14999 inclusive.
     */
    private data class TrimConstraint(
        private val leftMaxTime: Long,
        private val rightMaxTime: Long,
        val startTimeline: Long
    ) {
        private val leftBound: Long = startTimeline - leftMaxTime
        /**
         * A rightMaxTime of Long.MAX_VALUE means no right limit, and adding it to the start would
         * overflow.
         */
        private val rightBound: Long =
            if (rightMaxTime < Long.MAX_VALUE) startTimeline + rightMaxTime else Long.MAX_VALUE

        fun isInRange(newValue: Long): Boolean = leftBound + 1 <= newValue && newValue < rightBound
    }


    private val minEdge = 50f.dpToPx(StuckyiApplication.appContext).toInt()

    // 每帧（16ms）滚动的基准像素，实际步长再乘以速度系数
    private val stepPx = 3f.dpToPx(StuckyiApplication.appContext).toInt()

    // 速度系数：手柄越靠近边缘越大，不低于 0.5
    private var speedFactor = 1f
    /**
     * Non-null exactly while auto-scroll runs, and used as the running flag.
     */
    private var timerSubscription: Disposable? = null
    /**
     * Accumulated distanceX since the last tick, subtracted from the next step and then cleared.
     */
    private var pendingOffset: Float = 0f
    private var movingLeft: Boolean = false
    private var constraint: TrimConstraint? = null
    private val edgePadding = 16f.dpToPx(StuckyiApplication.appContext).toInt()

    /**
     * The divisor is a fifth of minEdge, with a floor of 0.5. Example at minEdge 50px: xRel 40
     * gives 10/10 = 1, xRel 0 gives 5, and xRel 48 gives 0.5.
     */
    private fun updateSpeedFactor(xRel: Int) {
        speedFactor = when {
            xRel < minEdge -> {
                val d = (minEdge - xRel).toFloat()
                val denom = (minEdge * 0.2f)
                (d / denom).coerceAtLeast(0.5f)
            }

            xRel > (adapter.viewWidth - minEdge) -> {
                val d = (xRel - (adapter.viewWidth - minEdge)).toFloat()
                val denom = (minEdge * 0.2f)
                (d / denom).coerceAtLeast(0.5f)
            }

            else -> 1f
        }
    }

    /**
     * Pushes the handle x outward by edgePadding, so the edge zone is entered sooner. Example at
     * 1px per dp with LEFT_TRIM: x 60 becomes 44, which is below 50 and starts scrolling.
     */
    private fun handelLeftTrim(xRel: Int): Int {
        return if (xRel < adapter.viewWidth / 2) {
            xRel - if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) edgePadding else 0
        } else {
            xRel + if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) 0 else edgePadding
        }
    }

    /**
     * Does nothing if the timer already runs or the host gives no range. It also does nothing if
     * the handle's current time is already outside the constraint.
     */
    private fun startTimer() {
        if (timerSubscription != null) return
        constraint = adapter.getPlaybackRange(adapter.selectedTrimSide)?.let {
            TrimConstraint(it.first, it.second, it.third)
        } ?: return
        val constraintNotNull = constraint!!
        val start = constraintNotNull.startTimeline
        val first = start + adapter.trimDelta
        if (!constraintNotNull.isInRange(first)) {
            stopTimer()
            return
        }
        timerSubscription =
            Flowable.interval(16L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onTimerTick, Throwable::printStackTrace)
    }

    /**
     * The step is the scaled stepPx minus pendingOffset. Example: moving left with speedFactor 2
     * and pendingOffset -4 gives delta -6 + 4 = -2, while ds stays -6.
     */
    private fun onTimerTick(tick: Long) {

        val range = constraint ?: return stopTimer()
        val dirStep = if (movingLeft) -stepPx * speedFactor else stepPx * speedFactor
        val dir = dirStep.toInt()
        val delta = dir - pendingOffset.toInt()
        val dx = if (movingLeft) -stepPx.toFloat() else stepPx.toFloat()
        val ds = (dx * speedFactor).toInt()
        pendingOffset = 0f
        var timeDs = adapter.pixelsToUs(delta)
        val timeInc = adapter.pixelsToUs(ds)
        val start = adapter.currentTimeUs
        val newLeft =
            adapter.timeToPixel((range.startTimeline + adapter.trimDelta) + timeDs).toInt()
        // Clamps the landing x. In the left half it stays at or after the padding. In the right
        // half it stays at or before viewWidth, or before viewWidth - edgePadding when the side is
        // not LEFT_TRIM.
        if (newLeft < adapter.viewWidth / 2) {
            val p =
                if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) edgePadding else 0
            if (newLeft < p) {
                timeDs += adapter.pixelsToUs(p - newLeft)
            }
        } else {
            val l =
                if (adapter.selectedTrimSide == TimelineNavigator3.DragMode.LEFT_TRIM) adapter.viewWidth else adapter.viewWidth - edgePadding
            if (newLeft > l) {
                timeDs += adapter.pixelsToUs(l - newLeft)
            }
        }
        // After scrolling, the offset moves by the unclamped step, and the value passed back by
        // the host is checked against the constraint.
        adapter.scrollBy(-adapter.getPixelsPerUs(timeDs).toFloat()) { an ->
            adapter.setOffsetUs((start + timeInc))
            if (!range.isInRange(an)) {
                stopTimer()
            }
        }
    }

    fun onScroll(
        event: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        val trimSide = adapter.selectedTrimSide
        // With no drag side or no range, returns false without touching the timer.
        if (trimSide == TimelineNavigator3.DragMode.NAN) return false
        val (_, _, startTimeline) = adapter.getPlaybackRange(adapter.selectedTrimSide) ?: return false
        val xRel = handelLeftTrim(adapter.timeToPixel(startTimeline + adapter.trimDelta).toInt())
        val newR = e2.x.toInt()
        // Scrolling starts only inside an edge zone, and the direction comes from which edge.
        if (timerSubscription == null) {
            when {
                xRel < minEdge -> {
                    movingLeft = true
                    updateSpeedFactor(xRel); startTimer()
                }

                xRel > adapter.viewWidth - minEdge -> {
                    movingLeft = false
                    updateSpeedFactor(xRel); startTimer()
                }

                else -> {}
            }
        } else {
            // While running, returning to the middle band stops the timer; otherwise only the
            // speed is retuned and the direction stays fixed.
            if (xRel <= adapter.viewWidth - minEdge && minEdge <= xRel) {
                stopTimer()
            } else {
                updateSpeedFactor(xRel)
            }
        }
        if (timerSubscription != null)
            pendingOffset += distanceX
        // True while auto-scroll runs.
        return timerSubscription != null
    }

    fun onScrollEnd() {
        stopTimer()
    }

    /** 停止自动滚动并重置状态 */
    fun stopTimer() {
        // Does nothing when no timer is running.
        val existing = timerSubscription ?: return
        existing.dispose()
        timerSubscription = null
        constraint = null
        pendingOffset = 0f
        movingLeft = false
    }

    interface TrimHost {
        val currentTimeUs: Long
        val viewWidth: Int
        val trimDelta: Long
        val selectedTrimSide: TimelineNavigator3.DragMode
        fun timeToPixel(timeUs: Long): Double
        fun getPixelsPerUs(timeUs: Long): Double
        fun scrollBy(deltaX: Float, action: (Long) -> Unit)
        fun setOffsetUs(offset: Long)
        fun pixelsToUs(px: Int): Long
        /**
         * The triple is read as (leftMaxTime, rightMaxTime, startTimeline).
         */
        fun getPlaybackRange(
            dragSide: TimelineNavigator3.DragMode,
        ): Triple<Long, Long, Long>?
    }
}
