package com.quavetia.stuckyi.common.view.navigator

/** The media timeline's selection state, as its listeners hear it. */
sealed class NavigatorState {
    /** A clip is selected (focused) on the timeline. */
    object Focused : NavigatorState()

    /** No clip is selected. */
    object Unfocused : NavigatorState()
}
