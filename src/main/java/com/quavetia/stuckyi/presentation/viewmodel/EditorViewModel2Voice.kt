package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.stuckyi.media.model.PipTrim

// The voice changer's edits of a clip's or a picture-in-picture clip's voice, and its preview.

/**
 * Gives the clip with the hash [hash] the voice at [path] (the downloaded asset [assetId]); the
 * player opens the clip again to take it.
 */
fun EditorViewModel2.applyMediaHashVoiceChange(hash: Int, path: String, assetId: Long?) {
    val info = findMediaPlayInfo(hash) ?: return
    info.setVoiceChangeAssetPath(path)
    info.voiceChangeAssetId = assetId
    updateMediaPlayInfo(info, notify = false)
    refreshMedia(hash)
}

/** Gives the picture-in-picture clip of [trim] the voice at [path] (asset [assetId]). */
fun EditorViewModel2.applyPipTrimVoiceChange(trim: PipTrim, path: String, assetId: Long?) {
    val info = trim.source.mediaPlayInfo
    info.setVoiceChangeAssetPath(path)
    info.voiceChangeAssetId = assetId
    updateTrim(trim)
    onEditableTrim.onNext(EditorViewModel2.EditableTrimEvent.Update(trim))
}

/**
 * Plays the changed voice from [offsetTimeUs] to [endTimeUs] (world time): the preview is drawn
 * again there first, so the player takes the clips as they are now.
 */
fun EditorViewModel2.applyMediaVoiceChange(offsetTimeUs: Long, endTimeUs: Long) {
    refreshPlayer(offsetTimeUs, forceSeek = true) { playVoiceRange(offsetTimeUs, endTimeUs) }
}

/** [applyMediaVoiceChange] for a picture-in-picture clip, whose trim was updated already. */
fun EditorViewModel2.applyPipVoiceChange(offsetTimeUs: Long, endTimeUs: Long) {
    requestRefresh.onNext(Unit)
    seekPlayback(offsetTimeUs, force = true)
    playVoiceRange(offsetTimeUs, endTimeUs)
}

/** Plays to the project's end, or is held to [startUs]..[endUs] when that ends before it. */
private fun EditorViewModel2.playVoiceRange(startUs: Long, endUs: Long) {
    if (endUs < projectDurationUs) prepareTimeline(startUs, endUs) else play()
}

/**
 * The voice of several clips changed at once: the player drops every decoder and opens the
 * clips again with their new voices; play goes on.
 */
fun EditorViewModel2.clearPlayableInfo() {
    releaseRequests.onNext(EditorViewModel2.ALL_MEDIA)
}
