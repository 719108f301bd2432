package com.quavetia.stuckyi.common.view.navigator

/**
 * A navigator that marks one clip of its thumbnail strip as selected, by the clip's hash.
 * TimelineNavigatorDrawer is one.
 */
interface ThumbnailNavigatorBridge {

    fun setSelectedHash(selected: Int?)
}
