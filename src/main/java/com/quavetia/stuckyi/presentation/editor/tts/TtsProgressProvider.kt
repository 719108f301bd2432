package com.quavetia.stuckyi.presentation.editor.tts

/**
 * TTS 진행도 다이얼로그 제공자
 */
internal object TtsProgressProvider : () -> TtsProgressDialog {

    private fun create() = TtsProgressDialog.createInstance()

    /**
     * Each call delegates to TtsProgressDialog.createInstance, and nothing is cached here.
     */
    override fun invoke(): TtsProgressDialog {
        return create()
    }
}
