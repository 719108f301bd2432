/*
 * Wraps a track's play info. AnchoredAudio adds an Anchor, which the mixer checks instead of the
 * info's timeline to decide when the track sounds.
 */
package com.quavetia.plugin.media.audio.converter

import androidx.annotation.Keep

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.Anchor

@Keep
sealed class MediaAudio(val mediaInfo: MediaPlayInfo) {
    class PlainAudio(mediaInfo: MediaPlayInfo) : MediaAudio(mediaInfo)
    class AnchoredAudio(mediaInfo: MediaPlayInfo, val anchor: Anchor) : MediaAudio(mediaInfo)
}
