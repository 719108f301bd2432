package com.quavetia.stuckyi.common.component

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch listener of a horizontal thumbnail list nested in a vertical list (the template rows of
 * BindingHolder): while a touch goes on in the row, the parents are asked not to take it, so a
 * sideways drag scrolls the row instead of the outer list; the request is dropped when the touch
 * ends.
 */
class ThumbnailListListener : RecyclerView.SimpleOnItemTouchListener() {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> rv.parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> rv.parent?.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
