/*
 * Orders bridge items by ascending timestamp; the recent group reverses this for newest first.
 */
package com.quavetia.stuckyi.presentation.bridge

import java.util.Comparator

class RecentBridgeComparator : Comparator<BridgeViewItem> {

    override fun compare(o1: BridgeViewItem, o2: BridgeViewItem): Int {
        return compareValues(o1.timestamp, o2.timestamp)
    }
}
