package com.quavetia.stuckyi.common.component

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollControlLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    /**
     * Whether layout supports scrolling.
     */
    private var scrollEnabled = false

    /**
     * Both canScrollHorizontally() and canScrollVertically() stay false while scrollEnabled is false,
     * whatever the parent returns.
     */
    override fun canScrollHorizontally(): Boolean {
        return scrollEnabled && super.canScrollHorizontally()
    }

    override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }
}
