/*
 * Lists the eight kinds of status a DecoEvent can carry.
 */
package com.quavetia.stuckyi.ui.decoration.view

enum class DecoEventStatus {
    SELECT,
    DESELECT,
    DELETE,
    EDIT,
    COPY,
    ANIMATION,
    SELECT_AGAIN,
    MOVE_START
}
