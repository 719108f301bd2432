package com.quavetia.stuckyi.common.component

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollControlLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    /**
     * Whether layout supports scrolling.
     */
    private var scrollEnabled = false

    /**
     * Both k() and l() stay false while scrollEnabled is false, whatever the parent returns.
     */
    override fun k(): Boolean {
        return scrollEnabled && super.k()
    }

    override fun l(): Boolean {
        return scrollEnabled && super.l()
    }
}
