/*
 * A ViewPager that can refuse swipes in both directions or in just one. Both touch callbacks ask
 * shouldBlockSwipe, and a blocked event is neither intercepted nor handled by the pager. The x
 * position saved on ACTION_DOWN is compared with each move to tell the drag direction.
 */
package com.quavetia.stuckyi.common.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var swipeDisabled = false

    var disableSwipe: Boolean
        get() = swipeDisabled
        set(value) {
            swipeDisabled = value
        }

    var disableDirection: SwipeDirection = SwipeDirection.BOTH

    private var downX = 0F

    enum class SwipeDirection {
        LEFT, RIGHT, BOTH
    }

    private fun shouldBlockSwipe(event: MotionEvent?): Boolean {
        if (event == null) return false

        if (swipeDisabled.not()) return false

        // With BOTH, every event is blocked, including the down event, so no drag can begin.
        if (swipeDisabled && disableDirection == SwipeDirection.BOTH) return true

        // 스와이프 시작점을 저장
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            return false
        }

        // 스와이프 중인 경우
        if (event.action == MotionEvent.ACTION_MOVE) {
            val currentX = event.x
            val diffX = currentX - downX

            // Only move events are blocked. For example, down at 400 and move to 450 gives 50,
            // which is blocked under LEFT; a move to 350 is blocked under RIGHT.
            if (diffX > 0 && disableDirection == SwipeDirection.LEFT) return true

            if (diffX < 0 && disableDirection == SwipeDirection.RIGHT) return true
        }

        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (shouldBlockSwipe(ev)) {
            // Returning false leaves the event to the pager's children.
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (shouldBlockSwipe(ev)) {
            return false
        }
        return super.onTouchEvent(ev)
    }
}
