package com.quavetia.stuckyi.common.component

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * For a horizontal list inside a vertical one: a touch that starts on the inner list keeps the
 * enclosing list from taking the gesture, until the drag turns out to be mostly vertical, which is
 * handed back to the enclosing list. It never consumes the touch itself.
 */
class NestedScrollTouchListener : RecyclerView.OnItemTouchListener {
    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
                rv.parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(e.y - startY) > abs(e.x - startX)) {
                    rv.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
