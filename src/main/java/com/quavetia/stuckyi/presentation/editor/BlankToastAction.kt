/*
 * Sets the showedBlankToast editor preference to true when invoked.
 */
package com.quavetia.stuckyi.presentation.editor

class BlankToastAction(private val fragment: MediaFragment) : () -> Unit {
    override fun invoke() {
        fragment.editorPrefs.putBoolean("showedBlankToast", true)
    }
}
