package com.quavetia.stuckyi.ui.decoration.data

/**
 * Which colours of a text style the user may change: none, or all of them. Parcelled by name.
 */
enum class ColorChangeableType {
    NONE,
    ALL
}
