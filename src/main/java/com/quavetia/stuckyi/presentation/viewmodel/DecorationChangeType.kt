/*
 * Kinds of change to a decoration text item, carried by DecorationTextState.
 */
package com.quavetia.stuckyi.presentation.viewmodel

enum class DecorationChangeType {
    PROPERTY_CHANGED,
    TEXT_CHANGED,
    ANIMATION_CHANGED,
    TEXTSTYLE_CHANGED,
    SPACING_CHANGED,
    KEYBOARD_HEIGHT_CHANGED,
    PROPERTY_CHANGED_WITH_CENTER
}
