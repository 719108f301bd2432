/*
 * Names the four text decorations that TextTypeOptionItem carries.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

enum class TextDecorationType {
    BOLD,
    ITALIC,
    UNDER_LINE,
    CENTER_LINE
}
