/*
 * Names the modes a chromakey editor can be in; the enum holds no data or behavior.
 */
package com.quavetia.stuckyi.presentation.editor.chromakey

enum class ChromakeyMode {
    PICKER, INTENSITY, SHADOW
}
