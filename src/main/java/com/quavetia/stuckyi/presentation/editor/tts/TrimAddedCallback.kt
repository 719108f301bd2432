/*
 * Finishes the TTS flow once an audio trim has been added. When a text trim is given, the audio
 * trims listed in ids are removed, the new trim's id is recorded on the text item, and the text
 * trim is saved again. In every case the progress dialog is dismissed, the edit is confirmed,
 * resources are released, and the sound or text menu is opened at the new trim's start time. A use
 * event is logged only when a voice item is selected.
 */
package com.quavetia.stuckyi.presentation.editor.tts

import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import unnamed.EventTracker
import unnamed.AnalyticsParam

/**
 * Trim 추가 완료 콜백
 */
internal class TrimAddedCallback(
    private val trim: DecorationTrim?,
    private val editor: TtsEditorFragment,
    private val ids: List<Int>?,
) : (AudioTrim) -> Unit {

    override fun invoke(p1: AudioTrim) {
        if(trim != null) {
            // The replaced ids are removed from the media view model before the new id is
            // recorded; a null ids list skips this removal.
            ids?.forEach { id ->
                editor.mediaViewModel.removeAudioTrim(id)
            }
            val item = trim.source.decorationItem as? DecorationTextItem
            item?.apply {
                // Drops the replaced ids and appends to the existing id list in place, or starts a new
                // list when none exists.
                ttsAudioTrimIds = if(trim.source.decorationItem is DecorationTextItem) {
                    val mlTtsAudioTrimIds = ttsAudioTrimIds
                    if(mlTtsAudioTrimIds != null) {
                        // Both casts need the stored list to be mutable. For example, a stored
                        // list [3, 4, 7] with ids [3, 4] and new id 9 ends up as [7, 9].
                        ids?.let { (mlTtsAudioTrimIds as MutableList<Int>).removeAll(it) }
                        (mlTtsAudioTrimIds as MutableList<Int>).add(p1.id)
                        mlTtsAudioTrimIds
                    } else {
                        mutableListOf(p1.id)
                    }
                } else {
                    mutableListOf(p1.id)
                }
            }
            // The text trim is stored again only after its item's id list has been updated.
            editor.mediaViewModel.updateTrim(trim)
        }
        editor.progressDialogController.create(editor.childFragmentManager).dismiss()
        editor.confirmEdit()
        editor.releaseResources()
        editor.mediaViewModel.postMenuState(
            timeUs = p1.anchor.startPresentationTimeUsInWorld,
            open = true,
            menuType = if(editor.isFromMusic) EditorMenuType.SOUND else EditorMenuType.TEXT
        )
        val voiceItem = editor.getSelectedVoiceItem()
        if(voiceItem != null) {
            val eventType = EventTracker.EventType.withMusicVariant(
                EventTracker.EventType.TTS_USE,
                editor.isFromMusic
            )
            // The count is the input text's length, or 0 when there is no text, and the speed is
            // the trim's UI speed, or 0.0 when it is absent.
            editor.analyticsExecutor.logEvent(
                eventType,
                AnalyticsParam(
                    categoryId = voiceItem.categoryId,
                    itemId = voiceItem.id,
                    count = editor.getInputText()?.length ?: 0,
                    musicSpeed = p1.source.ttsUISpeed ?: 0.0
                )
            )
        }
    }
}
