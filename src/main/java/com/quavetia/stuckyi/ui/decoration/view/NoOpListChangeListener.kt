/*
 * A single shared (List<DecorationLayer>, Long) -> Unit listener that ignores both its arguments
 * and does nothing.
 */
package com.quavetia.stuckyi.ui.decoration.view

import unnamed.DecorationLayer

internal object NoOpListChangeListener : (List<DecorationLayer>, Long) -> Unit {
    fun onItemsChanged(list: List<DecorationLayer>, timeStamp: Long) {}
    override fun invoke(p1: List<DecorationLayer>, p2: Long) {
        onItemsChanged(p1, p2)
    }
}
