/*
 * Selects whether an option entry shows as a list item or a seek bar.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

enum class TextOptionViewType {
    LIST,
    SEEKBAR
}
