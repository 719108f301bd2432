package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.plugin.media.model.component.impl.AudioTrim
import com.quavetia.stuckyi.stack.EditorLabel

// What the audio sub menu asks of the editor's view model: trim edges, history, seeking.

/** The timeline views redraw their trims. */
fun EditorViewModel2.refreshTimeline() = requestRefresh.onNext(Unit)

/** The project's length on the timeline (us). */
fun EditorViewModel2.totalDuration(): Long = projectDurationUs

/** Records an undo step under this label. */
fun EditorViewModel2.pushHistory(label: EditorLabel) = onStackChanged(label)

fun EditorViewModel2.pause() = setPlaybackLocked()

/** Plays from [timeUs]. */
fun EditorViewModel2.previewFrom(timeUs: Long) = seekPlayback(timeUs, force = true, autoPlay = true)

/**
 * A seek from the timeline view: the user's scroll moves the player; a position the view reports
 * while the player drives it is only taken over.
 */
fun EditorViewModel2.seekTo(timeUs: Long, fromUser: Boolean) {
    setUserSeeking(fromUser)
    if (fromUser) seekTo(timeUs) else applyPlaybackPosition(timeUs)
}

/** Seeks; [updateMediaLayer] also redraws the timeline's layers, [forceUpdate] applies the position even where the playhead stands. */
fun EditorViewModel2.seekTo(timeUs: Long, updateMediaLayer: Boolean, forceUpdate: Boolean) {
    seekPlayback(timeUs, force = forceUpdate)
    if (updateMediaLayer) requestRefresh.onNext(Unit)
}

/**
 * Moves one edge of a trim by [deltaUs] on the timeline: the start edge (the played part of an audio
 * source starts later or earlier with it, scaled by the speed) or the end edge. The trim keeps at
 * least [TrimConstant.MIN_DURATION], starts at 0 or later and an audio trim stays inside its file.
 * [notify] announces the change as an Update. Returns whether the trim changed, and the trim (null
 * for an unknown id).
 */
fun EditorViewModel2.moveTrim(id: Int, type: TrimType, deltaUs: Long, isStart: Boolean, notify: Boolean): Pair<Boolean, Trim<*>?> {
    val trim = findTrim(id, type) ?: return false to null
    val anchor = trim.anchor
    val source = (trim as? AudioTrim)?.source
    val speed = source?.speed ?: 1.0
    var delta = deltaUs
    if (isStart) {
        delta = delta.coerceAtMost(anchor.duration - TrimConstant.MIN_DURATION)
            .coerceAtLeast(-anchor.startPresentationTimeUsInWorld)
        if (source != null) delta = delta.coerceAtLeast(-(source.startPresentation / speed).toLong())
        if (delta == 0L) return false to trim
        anchor.startPresentationTimeUsInWorld += delta
        anchor.duration -= delta
        if (source != null) {
            source.startPresentation += (delta * speed).toLong()
            source.duration -= (delta * speed).toLong()
        }
    } else {
        delta = delta.coerceAtLeast(TrimConstant.MIN_DURATION - anchor.duration)
        if (source != null) {
            delta = delta.coerceAtMost(((source.totalDuration - source.startPresentation - source.duration) / speed).toLong())
        }
        if (delta == 0L) return false to trim
        anchor.duration += delta
        if (source != null) source.duration += (delta * speed).toLong()
    }
    if (notify) onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(trim))
    return true to trim
}

/**
 * Moves a whole trim to start at [timeUs] (0 or later, ending inside the project). [handleType] is
 * the navigator's drag handle that moved it, handed on with the Update. Returns whether it moved,
 * and the trim (null for an unknown id).
 */
fun EditorViewModel2.shiftTrim(id: Int, type: TrimType, timeUs: Long, handleType: Int): Pair<Boolean, Trim<*>?> {
    val trim = findTrim(id, type) ?: return false to null
    val anchor = trim.anchor
    val start = timeUs.coerceAtMost(projectDurationUs - anchor.duration).coerceAtLeast(0L)
    if (start == anchor.startPresentationTimeUsInWorld) return false to trim
    anchor.startPresentationTimeUsInWorld = start
    onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.MovedTrimTarget(trim))
    return true to trim
}

/**
 * Adds an audio trim built from the fields of another (a copy or the second piece of a split):
 * [startPresentation] and [sourceDuration] are the played part of the file (us, source time).
 * [onTrimCreated] gets the new trim once it is on the timeline.
 */
fun EditorViewModel2.addAudioTrim(
    creationTime: Long,
    filePath: String,
    fileName: String,
    startTimeUs: Long,
    durationUs: Long,
    startPresentation: Long,
    sourceDuration: Long,
    totalDuration: Long,
    audioAmpRate: Double,
    useFadeIn: Boolean,
    useFadeOut: Boolean,
    audioType: AudioTrim.AudioType,
    color: Int,
    musicLogData: AudioTrim.MusicLogData? = null,
    markList: List<Long>? = null,
    speed: Double = 1.0,
    pitch: Boolean = false,
    internalSourceType: AudioTrim.InternalSourceType = AudioTrim.InternalSourceType.NONE,
    epidemicRecordingId: String? = null,
    ttsText: String? = null,
    fadeInTime: Float = 0f,
    fadeOutTime: Float = 0f,
    voiceChangeAssetPath: String? = null,
    voiceChangeAssetId: Long? = null,
    onTrimCreated: (AudioTrim) -> Unit = {}
) {
    val anchor = com.quavetia.plugin.media.model.component.Anchor.TimeBaseBuilder(
        startPresentationTimeUsInWorld = startTimeUs, duration = durationUs
    ).build()
    val source = AudioTrim.Source(
        creationTime, filePath, fileName, startPresentation, sourceDuration, totalDuration, audioAmpRate, useFadeIn, useFadeOut
    ).also {
        it.audioType = audioType
        it.musicLogData = musicLogData
        it._markList = markList?.toMutableList()
        it.speed = speed
        it.pitch = pitch
        it.internalSourceType = internalSourceType
        it.epidemicRecordingId = epidemicRecordingId
        it.ttsText = ttsText
        it.fadeInTime = fadeInTime
        it.fadeOutTime = fadeOutTime
        it.voiceChangeAssetPath = voiceChangeAssetPath
        it.voiceChangeAssetId = voiceChangeAssetId
    }
    val trim = AudioTrim(anchor, source).also { it.color = color }
    addAudioTrim(trim)
    onTrimCreated(trim)
}
