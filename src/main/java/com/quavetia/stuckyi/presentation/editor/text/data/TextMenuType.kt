/*
 * The kinds of text menu entries, one per TextMenuItem subclass.
 */
package com.quavetia.stuckyi.presentation.editor.text.data

enum class TextMenuType {
    KEYBOARD,
    FONT,
    TEMPLATE,
    STORE,
    STYLE
}
