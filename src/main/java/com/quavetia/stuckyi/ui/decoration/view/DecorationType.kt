/*
 * Lists the kinds of decoration and maps each to the editor menu that edits it, when one exists.
 */
package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.presentation.editor.EditorMenuType

enum class DecorationType {
    TEXT,
    IMAGE,
    VIDEO,
    EDIT_TEXT,
    EMPTY,
    MOSAIC;

    companion object {
        /**
         * IMAGE becomes GIPHY or STICKER by the flag; VIDEO, EDIT_TEXT, EMPTY and MOSAIC return
         * null.
         */
        fun toEditorMenuType(type: DecorationType, isGiphy: Boolean = false): EditorMenuType? {
            return when(type) {
                TEXT -> EditorMenuType.TEXT
                IMAGE -> if (isGiphy) EditorMenuType.GIPHY else EditorMenuType.STICKER
                VIDEO,
                EDIT_TEXT,
                EMPTY,
                MOSAIC -> null
            }
        }
    }
}
