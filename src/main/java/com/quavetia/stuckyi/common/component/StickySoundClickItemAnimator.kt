package com.quavetia.stuckyi.common.component

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Item animator of the store's horizontal item rows: items added or removed animate as usual,
 * but a change (an item clicked, selected or playing) is redrawn in place without the
 * cross-fade, so the row does not flicker on each tap.
 */
class StickySoundClickItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
