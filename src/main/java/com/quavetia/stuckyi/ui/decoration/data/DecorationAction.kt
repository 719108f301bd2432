/*
 * Kinds of decoration change that DecorationStatusNotifier publishes with each item.
 */
package com.quavetia.stuckyi.ui.decoration.data

enum class DecorationAction {
    CREATE,
    DELETE,
    UPDATE,
    MOVE_END,
    MOVE
}
