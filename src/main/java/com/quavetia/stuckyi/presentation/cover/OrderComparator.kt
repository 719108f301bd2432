/*
 * Comparator that orders MediaPlayLinkedInfo items by mediaInfo.order, smallest first.
 */
package com.quavetia.stuckyi.presentation.cover

import kotlin.comparisons.compareValues
import unnamed.MediaPlayLinkedInfo

/**
 * mediaPlayInfo.order の昇順で比較する順序比較子。
 */
class OrderComparator<T> : Comparator<MediaPlayLinkedInfo> {
    override fun compare(o1: MediaPlayLinkedInfo, o2: MediaPlayLinkedInfo): Int {
        // For example, orders 1 and 3 give a negative result, so order 1 comes first. Equal orders
        // return 0.
        return compareValues(o1.mediaInfo.order, o2.mediaInfo.order)
    }
}
