/*
 * Holds decoration layers in a publicly settable items list that starts empty.
 */
package com.quavetia.stuckyi.ui.decoration

import unnamed.DecorationLayer

class DecorationItemHolder {
    private val _items = mutableListOf<DecorationLayer>()
    var items: List<DecorationLayer> = emptyList()
}
