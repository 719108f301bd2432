package com.quavetia.stuckyi.presentation.editor.tts

/**
 * Builds the guide dialog through TtsInfoDialog.createInstance each time it is invoked.
 */
internal object TtsGuideProvider : () -> TtsInfoDialog {

    private fun create(): TtsInfoDialog = TtsInfoDialog.createInstance()

    override fun invoke(): TtsInfoDialog = create()
}
