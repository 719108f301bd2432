/*
 * Cancels TTS when invoked with no arguments: it resets the editor's TTS state, then logs a cancel
 * event, varied when opened from music.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import unnamed.EventTracker

/**
 * TTS 취소
 */
internal class CancelTtsAction(private val editor: TtsEditorFragment) : () -> Unit {

    private fun cancelTts() {
        editor.resetTtsState()
        editor.analyticsExecutor.logEvent(
            EventTracker.EventType.withMusicVariant(
                EventTracker.EventType.TTS_CANCEL,
                editor.isFromMusic
            )
        )
    }

    override fun invoke() {
        cancelTts()
    }
}
