/*
 * Names the two editor panel modes, CONTROL and CREATE, with no behaviour of their own.
 */
package com.quavetia.stuckyi.presentation.editor

enum class EditorPanelMode {
    CONTROL,
    CREATE
}
