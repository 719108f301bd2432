package com.quavetia.stuckyi.ui.decoration.data

/**
 * Whether a text style's colours may be changed in the colour menu: NONE keeps the style's own
 * colours (the default), ALL lets every colour be changed. Parcelled by name.
 */
enum class ColorChangeableType {
    NONE,
    ALL,
}
