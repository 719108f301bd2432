/*
 * Function object that hides the fragment's loading indicator and thumbnail when a callback calls
 * it.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

class HideLoadingAndThumbnailRef(private val fragment: TemplateFragment) : () -> Unit {
    override fun invoke() {
        fragment.hideLoadingAndThumbnail()
    }
}
