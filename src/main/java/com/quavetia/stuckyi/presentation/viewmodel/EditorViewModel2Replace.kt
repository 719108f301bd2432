package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.stuckyi.media.model.PipTrim

/**
 * The clip replace of the media picker (VideoLoaderFragment, after ReplaceVideoTrimFragment picked
 * the stretch of the new clip): the new clip takes the old one's place on the main track.
 */

/**
 * Puts [newInfo] in place of the clip [target] on the main track: it takes over the clip's order
 * and offset, the timeline is laid out again from there, and onMediaReplaced() tells the media
 * menu (focus, undo stack, save, closing the picker). Nothing happens when [target] is no longer
 * on the track.
 */
fun EditorViewModel2.replaceMedia(newInfo: MediaPlayInfo, target: MediaPlayInfo) {
    val index = mediaRepository.getMediaPlayInfos().indexOfFirst { it.hash == target.hash }
    if (index < 0) return
    mediaRepository.replaceMediaPlayInfo(newInfo, index, notifyMedia = true)
    onMediaReplaced().onNext(newInfo)
}

/**
 * Shows the clips just put on the track: the preview is drawn again at the playhead, seeking even
 * to the same frame so the new clips' decoders are opened; play goes on only with [keepPlaying].
 */
fun EditorViewModel2.prepareMedia(infos: List<MediaPlayInfo>, keepPlaying: Boolean) {
    if (infos.isEmpty()) return
    refreshPlayer(frameCounter.get(), keepPlaying = keepPlaying, forceSeek = true)
}

/**
 * The play info of the selected picture-in-picture clip, or null when the selected trim is none.
 */
fun EditorViewModel2.selectedPipPlayInfo(): MediaPlayInfo? =
    (selectedTrim as? PipTrim)?.source?.mediaPlayInfo
