/*
 * Function object that, when called, hides the fragment's loading indicator and thumbnail.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

class HideLoadingOnErrorRef(private val fragment: TemplateFragment) : () -> Unit {
    override fun invoke() {
        fragment.hideLoadingAndThumbnail()
    }
}
