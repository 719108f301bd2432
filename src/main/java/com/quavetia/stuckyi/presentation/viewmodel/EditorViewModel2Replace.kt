package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.media.model.PipTrim
import java.util.concurrent.atomic.AtomicInteger
import unnamed.MediaTimelineManager
import unnamed.TrimShowOptions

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

/**
 * The index of the selected clip (strategyIndex) in the main track's clip list; -1 when none is
 * selected.
 */
fun EditorViewModel2.selectedClipIndex(): AtomicInteger =
    AtomicInteger(mediaRepository.getMediaPlayInfos().indexOfFirst { it.hash == strategyIndex })

/** The main clip: the first of the main track; -1 when the track is empty. */
fun EditorViewModel2.mainClipIndex(): Int = if (mediaRepository.getMediaPlayInfoCount() > 0) 0 else -1

/**
 * Loads the thumbnails of the clip at [index] for the timeline (the cache keys them by file path);
 * [isChanged] extracts them again even where frames of that file are cached.
 */
fun EditorViewModel2.updateThumbnail(index: Int, isChanged: Boolean) {
    val info = mediaRepository.getMediaPlayInfoAt(index) ?: return
    frameThumbnailProvider.load(listOf(info), force = isChanged)
}

/**
 * Shows [startTime]..[endTime] of the clip [target] (µs from where it starts on the track, clamped
 * to [duration]): the clip is selected and play is held to that stretch, played once with
 * options.autoPlay.
 */
fun EditorViewModel2.showTrim(
    target: MediaPlayInfo,
    startTime: Long,
    endTime: Long,
    duration: Long,
    options: TrimShowOptions = TrimShowOptions()
) {
    val info = mediaRepository.getMediaPlayInfoByHash(target.hash) ?: return
    setInfoSelected(info)
    val startUs = info.offsetTimeUs + startTime.coerceIn(0L, duration)
    val endUs = info.offsetTimeUs + endTime.coerceIn(startTime.coerceIn(0L, duration), duration)
    if (options.autoPlay) {
        previewPipRange(startUs, endUs, keepPlaying = false)
    } else {
        setPlaybackRange(startUs, endUs)
    }
}

/** The editor's clips (the main track), as the replace view model holds them. */
fun EditorViewModel2.editorSource(): MediaTimelineManager = mediaRepository

/** The editor's canvas size, as the replace view model holds it. */
fun EditorViewModel2.editorConfig(): SizeCompat = originalSize
