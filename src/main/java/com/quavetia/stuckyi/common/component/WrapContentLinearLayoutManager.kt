/*
 * A LinearLayoutManager, built with a null context through a protected constructor, whose layout
 * pass catches an IndexOutOfBoundsException from the base layout and logs it instead of letting it
 * propagate.
 */
package com.quavetia.stuckyi.common.component

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager protected constructor() : LinearLayoutManager(null) {
    // Logs and swallows index errors thrown while laying out children
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("TAG", "meet a IOOBE in RecyclerView")
        }
    }
}
