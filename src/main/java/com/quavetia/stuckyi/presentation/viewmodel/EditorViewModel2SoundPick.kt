package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Anchor
import com.quavetia.plugin.media.model.component.impl.AudioTrim

/**
 * Adds a sound picked in the sound lists (a store sound or a device track) to the timeline, in
 * the terms of the list rows: a row plays its file from [duration] (the start in the file) for
 * [endTime] microseconds, and the sound goes in at [insertTime] for [startTime] microseconds
 * (the row length, cut at the end of the timeline). [totalDuration] is the length of the whole
 * file, [hashTag] the track colour; [musicLogData] and [epidemicRecordingId] name a store sound
 * for its logs and licence. [callback] gets the new trim once it is in.
 */
fun EditorViewModel2.addAudioTrim(
    id: Long,
    filePath: String,
    title: String,
    insertTime: Long,
    startTime: Long,
    duration: Long,
    endTime: Long,
    totalDuration: Long,
    volume: Double,
    useFadeIn: Boolean,
    useFadeOut: Boolean,
    type: AudioTrim.AudioType,
    hashTag: Int,
    musicLogData: AudioTrim.MusicLogData?,
    internalSourceType: AudioTrim.InternalSourceType,
    epidemicRecordingId: String?,
    callback: (AudioTrim) -> Unit
) {
    val anchor = Anchor.TimeBaseBuilder(startPresentationTimeUsInWorld = insertTime, duration = startTime).build()
    val source = AudioTrim.Source(id, filePath, title, duration, endTime, totalDuration, volume, useFadeIn, useFadeOut).also {
        it.audioType = type
        it.musicLogData = musicLogData
        it.internalSourceType = internalSourceType
        it.epidemicRecordingId = epidemicRecordingId
    }
    val trim = AudioTrim(anchor, source).also { it.color = hashTag }
    addAudioTrim(trim)
    callback(trim)
}
