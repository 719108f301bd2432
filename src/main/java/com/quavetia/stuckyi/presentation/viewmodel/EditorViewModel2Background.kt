package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.BackgroundColor
import com.quavetia.plugin.media.model.BackgroundData
import com.quavetia.plugin.media.model.MediaPlayInfo
import io.reactivex.Observable

// The background menus' changes of a clip's background.

/**
 * Gives the clip with the hash [mediaHash] the background [data] (a copy of it); emits the clip,
 * nothing when there is no such clip. The clip is stored by [applyMediaInfo].
 */
fun EditorViewModel2.applyBackgroundData(data: BackgroundData, mediaHash: Int): Observable<MediaPlayInfo> {
    val info = findMediaPlayInfo(mediaHash) ?: return Observable.empty()
    info.transform.backgroundData = data.copy()
    return Observable.just(info)
}

/** Stores the changed clip and has the preview draw it again. */
fun EditorViewModel2.applyMediaInfo(info: MediaPlayInfo) {
    updateMediaPlayInfo(info)
    seekSubject.onNext(frameCounter.get())
}

/** Gives the selected clip the default background (a plain colour) again. */
fun EditorViewModel2.resetBackground() {
    val info = currentPlayInfo ?: return
    info.transform.backgroundData = BackgroundColor()
    applyMediaInfo(info)
}

/**
 * Selects the clip with the hash [hash] and returns its start (world time, µs), where the
 * timeline is to animate to; with [updateTimestamp] the playhead is put there at once, else the
 * timeline's own seek moves it. -1 when there is no such clip.
 */
fun EditorViewModel2.seekToClip(hash: Int, updateTimestamp: Boolean): Long {
    val info = findMediaPlayInfo(hash) ?: return -1L
    setSelectedInfo(hash)
    if (updateTimestamp) seekTo(info.offsetTimeUs)
    return info.offsetTimeUs
}

/** A clip tapped on the timeline at [timeUs]: it is selected and the playhead goes there. */
fun EditorViewModel2.selectClip(hash: Int, timeUs: Long) {
    setSelectedInfo(hash)
    seekPlayback(timeUs)
}

/** The navigator's play button: plays, or stops play. */
fun EditorViewModel2.updatePlayState(play: Boolean, fromUser: Boolean) {
    if (play) play() else setPlaybackLocked()
}

/** The background menu closes, submitted or not: a preview it started stops. */
fun EditorViewModel2.finishBackgroundEdit() {
    stopTimelinePreview()
}

/** The background menu was submitted: the preview draws the clips with their kept backgrounds. */
fun EditorViewModel2.commitBackground() {
    refreshPreview()
}

/** Apply-to-all was tapped: play stops while every clip takes the selected clip's background. */
fun EditorViewModel2.beginApplyToAll() {
    setPlaybackLocked()
}

/** A background was applied on the sheet: the frame under the playhead is drawn again. */
fun EditorViewModel2.onBackgroundApplied() {
    refreshPreview()
}
