/*
 * Pairs a bridge category with its bridge items and a mutable selection flag.
 */
package com.quavetia.stuckyi.presentation.bridge

import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory

data class BridgePack(val category: BridgeCategory, val bridgeList: List<BridgeViewItem>) {
    var selected = false
}
