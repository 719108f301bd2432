/*
 * Shared internal sentinel objects for selection states, plus one shared SelectionState.
 */
package unnamed

internal val NOT_SELECTED: Any = Symbol("NOT_SELECTED")

internal val ALREADY_SELECTED: Any = Symbol("ALREADY_SELECTED")

internal val UNDECIDED: Any = Symbol("UNDECIDED")

internal val RESUMED: Any = Symbol("RESUMED")

internal val STATE_SELECT: SelectionState = SelectionState()
