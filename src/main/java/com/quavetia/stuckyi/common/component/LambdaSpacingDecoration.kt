/*
 * Delegates each item's left and right offsets to two functions that take the adapter position and
 * item count. A missing adapter passes a count of 0, a detached view passes
 * RecyclerView.NO_POSITION, and top and bottom stay untouched.
 */
package com.quavetia.stuckyi.common.component

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LambdaSpacingDecoration(private val leftSpace: (itemPosition: Int, itemCount: Int) -> Int, private val rightSpace: (itemPosition: Int, itemCount: Int) -> Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        outRect.left = leftSpace(adapterPosition, adapter?.itemCount ?: 0)
        outRect.right = rightSpace(adapterPosition, adapter?.itemCount ?: 0)
    }
}
