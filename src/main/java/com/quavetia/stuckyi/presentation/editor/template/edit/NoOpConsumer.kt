/*
 * Callback for a VideoLoaderDialogFragment that ignores it, since onReceive has an empty body.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import unnamed.VideoLoaderDialogFragment

internal object NoOpConsumer : ((VideoLoaderDialogFragment) -> Unit) {
    override fun invoke(dialog: VideoLoaderDialogFragment) {
        onReceive(dialog)
    }

    private fun onReceive(dialog: VideoLoaderDialogFragment) {

    }
}
