package com.quavetia.stuckyi.presentation.editor.tts

/**
 * Builds the guide dialog through TtsInfoDialog.Creator each time it is invoked.
 */
internal object TtsGuideProvider : () -> TtsInfoDialog {

    private fun create(): TtsInfoDialog = TtsInfoDialog.Creator.create()

    override fun invoke(): TtsInfoDialog = create()
}
