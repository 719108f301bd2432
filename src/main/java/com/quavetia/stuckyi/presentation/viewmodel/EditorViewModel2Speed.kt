package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo

/**
 * After [info]'s speed changed, its place on the timeline (and so the sound under it) moved: seek
 * again so the preview and the audio play in step. A playhead still inside the clip stays where it
 * is (the frame is drawn again there); one that fell outside the clip's new range goes to its start.
 */
fun EditorViewModel2.seekToAudioAfter(info: MediaPlayInfo) {
    val now = frameCounter.get()
    val timeUs = if (info.containsTimeline(now)) now else info.offsetTimeUs
    seekPlayback(timeUs, force = true)
}
