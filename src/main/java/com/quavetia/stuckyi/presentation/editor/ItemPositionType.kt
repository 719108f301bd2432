/*
 * Tells EditorMenuViewHolder.bind which edge padding to apply: first cell, last cell, or any
 * other.
 */
package com.quavetia.stuckyi.presentation.editor

enum class ItemPositionType {
    FIRST,
    LAST,
    ELSE
}
