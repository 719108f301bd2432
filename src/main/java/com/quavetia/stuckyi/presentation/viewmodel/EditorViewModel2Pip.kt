package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.PipTrim

// The editor view model's picture-in-picture trims.

val EditorViewModel2.pipTrims: List<PipTrim>
    get() = findTrimsByType(TrimType.Pip).filterIsInstance<PipTrim>()

/** The pip trim that plays the media with the given hash. */
fun EditorViewModel2.findPipTrimByHash(hash: Int): PipTrim? =
    pipTrims.firstOrNull { it.source.mediaPlayInfo.hash == hash }

fun EditorViewModel2.getPipTrim(id: Int): PipTrim? = findTrimById(id) as? PipTrim

/** Stores the changed pip trim; with [notify] the timeline views redraw it. */
fun EditorViewModel2.updatePipTrim(trim: PipTrim, notify: Boolean = true) {
    upsertTrim(trim.anchor.mediaKey, trim)
    if (notify) onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(trim))
}

/**
 * Sets the volume of the pip's clip to [rate] (1.0: as recorded; 0.0 mutes) and its mute flag to
 * [mute]. [beforeChange] gets the trim before it changes (the pip menus keep a copy to put back on
 * cancel). False when the clip is no video, so it has no sound to change.
 */
fun EditorViewModel2.changePipAudio(trim: PipTrim, rate: Double, mute: Boolean, beforeChange: (PipTrim) -> Unit): Boolean {
    val info = trim.source.mediaPlayInfo
    if (!info.videoResolution.isVideo) return false
    beforeChange(trim)
    info.audioAmpRate = rate
    info.muteSound = mute || rate == 0.0
    updatePipTrim(trim)
    return true
}

/**
 * Mutes the pip's clip, or gives it back its sound; [beforeChange] gets the trim before it
 * changes. Returns the volume rate it has now (0.0 when muted).
 */
fun EditorViewModel2.toggleMute(trim: PipTrim, beforeChange: (PipTrim) -> Unit): Double {
    val info = trim.source.mediaPlayInfo
    beforeChange(trim)
    info.muteSound = !info.muteSound
    updatePipTrim(trim)
    return info.audioAmpRate
}
