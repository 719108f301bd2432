package com.quavetia.stuckyi.presentation.viewmodel

// The editor view model's seek into one clip with word back on how it went (the export screens
// go back to the first clip this way once an export is over).

/**
 * Seeks to [seekToMs] milliseconds into the clip [mediaHash], forced as [seekPlayback] does with
 * [isForced]; with [isPlayStateChanged] play stops, else it goes on as it was. Once the position
 * is set (on the UI thread) [onProvided] runs when the player is ready to show the frame there,
 * else [onNoImageProvided]; a clip no longer in the project gets [onNoImageProvided] at once.
 */
fun EditorViewModel2.seekToMediaAt(
    mediaHash: Int,
    seekToMs: Long,
    isForced: Boolean,
    isPlayStateChanged: Boolean,
    onProvided: () -> Unit,
    onNoImageProvided: () -> Unit
) {
    val info = findMediaPlayInfo(mediaHash) ?: return onNoImageProvided()
    val keepPlaying = !isPlayStateChanged && isPlaying()
    seekPlayback(info.offsetTimeUs + seekToMs * 1000L, force = isForced, autoPlay = keepPlaying) {
        if (isPlayerReady()) onProvided() else onNoImageProvided()
    }
}
