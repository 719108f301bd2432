package com.quavetia.stuckyi.common.view.navigator

/**
 * A timeline navigator whose playhead the menus move from the view model's position events.
 * TimelineNavigator3 and its subclasses are these.
 */
interface TimelineNavigatorBridge {

    /** Moves the playhead to the time, in microseconds. */
    fun setPlayhead(timeUs: Long)

    fun updateInterval(timeUs: Long)

    fun setScrollToEnd(scrollToEnd: Boolean)
}
