package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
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
    return if (info.muteSound) 0.0 else info.audioAmpRate
}

/**
 * Plays the pip's clip at [speed]: its trimmed span then lasts (trim end - trim start) / speed on
 * the timeline, and its motion is stretched to the new length. [onTrimmed] gets the trim before it
 * changes (the pip menus keep a copy to put back on cancel); [onUpdateFailed] gets the error when
 * the change cannot be made, and the clip keeps its old speed. False when the clip is no video or
 * already plays at [speed].
 */
fun EditorViewModel2.applyTrim(
    pipTrimEntity: PipTrim,
    speed: Double,
    onTrimmed: (PipTrim) -> Unit,
    onUpdateFailed: ((Throwable) -> Unit)? = null
): Boolean {
    val info = pipTrimEntity.source.mediaPlayInfo
    if (!info.videoResolution.isVideo || info.speed == speed) return false
    onTrimmed(pipTrimEntity)
    val preSpeed = info.speed
    val preDuration = pipTrimEntity.anchor.duration
    return try {
        info.speed = speed
        pipTrimEntity.anchor.duration = info.duration
        pipTrimEntity.adjustMotionDuration(preDuration, pipTrimEntity.anchor.duration)
        updatePipTrim(pipTrimEntity)
        true
    } catch (e: Exception) {
        info.speed = preSpeed
        pipTrimEntity.anchor.duration = preDuration
        onUpdateFailed?.invoke(e)
        false
    }
}

/** Has the views and the player take the pip trims with the given ids again. */
fun EditorViewModel2.refreshPipTrims(ids: List<Int>) {
    refreshTrims(pipTrims.filter { it.id in ids })
}

/** Has the views and the player take every pip trim again, once after a batch of updates. */
fun EditorViewModel2.notifyPipTrimsChanged() {
    refreshTrims(pipTrims)
}

/**
 * Puts the clip [info] (picked in the replace picker) in place of the pip's clip: the layer keeps
 * its place, size, mask and blend; it keeps its span on the timeline unless the new clip is
 * shorter, then it ends with the clip. The views and the player take the trim again.
 */
fun EditorViewModel2.replacePipMedia(trim: PipTrim, info: MediaPlayInfo) {
    trim.source.mediaPlayInfo = info
    if (info.duration in 1 until trim.anchor.duration) {
        trim.anchor.duration = info.duration
    }
    updatePipTrim(trim)
    refreshPipTrims(listOf(trim.id))
}

/**
 * Plays the clip of the pip that plays the media with [hash] backwards from [reversedPath], or
 * forwards again; the player takes the trim again. Null for no such pip.
 */
fun EditorViewModel2.setPipReverse(hash: Int, reverse: Boolean, reversedPath: String?): MediaPlayInfo? {
    val trim = findPipTrimByHash(hash) ?: return null
    val info = trim.source.mediaPlayInfo
    if (reverse && reversedPath != null) info.reversePlay(reversedPath) else info.unReversePlay()
    updatePipTrim(trim)
    refreshPipTrims(listOf(trim.id))
    return info
}
