/*
 * Sorts linked media infos in ascending order by the order of their inner media info, using
 * compareValues.
 */
package com.quavetia.stuckyi.presentation.viewmodel

import unnamed.MediaPlayLinkedInfo

class OrderComparator : Comparator<MediaPlayLinkedInfo> {
    override fun compare(
        a: MediaPlayLinkedInfo,
        b: MediaPlayLinkedInfo
    ): Int = compareValues(a.mediaInfo.order, b.mediaInfo.order)

}
