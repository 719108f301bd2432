package com.quavetia.stuckyi.presentation.viewmodel

import android.media.MediaMetadataRetriever
import com.quavetia.plugin.media.codec.common.RetrieverStore
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.stuckyi.media.model.PipTrim
import com.quavetia.stuckyi.presentation.editor.EditorMenuType
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AnalyticsParam
import unnamed.EventTracker

// What the media sub menus (clip trim, ratio, single menus) ask of the editor's view model.

/** Logs that the editor opened this menu. */
fun EditorViewModel2.logMenuType(type: EditorMenuType) =
    analyticsExecutor.logEvent(EventTracker.EventType.MENU_TAB, AnalyticsParam(menuId = type.id))

/** Runs [block] on the UI thread. */
fun EditorViewModel2.runOnMain(block: () -> Unit) {
    AndroidSchedulers.mainThread().scheduleDirect(block)
}

/** The last time (us) the playhead may stand on: one frame (at 30 fps) before the project's end. */
fun EditorViewModel2.maxSeekTimeUs(): Long = (projectDurationUs - 33_333L).coerceAtLeast(0L)

/** A seek animation ended at [timeUs]: the timeline takes that position. */
fun EditorViewModel2.onSeekFinished(timeUs: Long) = positionEvents.onNext(timeUs)

/**
 * The number of tracks (video, audio ...) in the file of the clip with [hash] (a main-track clip or
 * a PIP layer's), which the clip and PIP menus' voice changer buttons follow; null for no clip, a
 * clip not made from a video or a file that cannot be read.
 */
fun EditorViewModel2.findTrackIndex(hash: Int?): Int? =
    hash?.let { findMediaPlayInfo(it) ?: findPipTrimByHash(it)?.source?.mediaPlayInfo }?.videoResolution?.takeIf { it.isVideo }?.let {
        runCatching { RetrieverStore.acquire(it.uri).extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS)?.toInt() }.getOrNull()
    }

/** The clip of the selected PiP trim, or null. */
fun EditorViewModel2.currentPipPlayInfo(): MediaPlayInfo? = (selectedTrim as? PipTrim)?.source?.mediaPlayInfo

/** Stores a clip's changed transform; [notify] also tells the timeline and player. */
fun EditorViewModel2.updateTransform(info: MediaPlayInfo, notify: Boolean = false) = updateMediaPlayInfo(info, notify)

/** Applies [change] to the clip's transform and to the copy its decoder draws from. */
fun EditorViewModel2.updateRotation(change: (VideoTransform) -> Unit, info: MediaPlayInfo) {
    change(info.transform)
    findDecoderTrim(info)?.source?.transform?.let(change)
}

/** Removes the clip with [hash]; emits it once removed, nothing for an unknown hash. [notify] re-emits the clip list. */
fun EditorViewModel2.removeMedia(hash: Int?, notify: Boolean): Maybe<MediaPlayInfo> = Maybe.fromCallable {
    val info = hash?.let { findMediaPlayInfo(it) }
    val trims = if (info != null) findTrims { it.anchor.mediaKey == info.hash } else emptyList()
    if (info != null && removeMedia(info.hash)) {
        if (notify) mediaInfoListState.onNext(getMediaPlayInfos())
        // Told on the main thread's next turn: the clip menu's delete listens for the trims only
        // once it has subscribed to this Maybe (it zips the two).
        val deleted = trims.filter { findTrimById(it.id) == null }
        AndroidSchedulers.mainThread().scheduleDirect { deletedTrimSubject().onNext(deleted) }
        info
    } else {
        null
    }
}

/** Seeks to the start of the clip with [hash] ([select] also selects it); returns that time (us). */
fun EditorViewModel2.seekToMedia(hash: Int, select: Boolean): Long {
    seekToMedia(hash, 0L, select)
    return findMediaPlayInfo(hash)?.offsetTimeUs ?: frameCounter.get()
}

/** The clip each time the view model announces a change of it (by hash); unknown hashes are skipped. */
val EditorViewModel2.mediaPlayInfo: Observable<MediaPlayInfo>
    get() = currentMediaPlayInfoChanged.flatMapMaybe { hash -> Maybe.fromCallable<MediaPlayInfo> { findMediaPlayInfo(hash) } }

/**
 * Reverses a clip, of the main track or of a PIP layer (or plays it forwards again); a reverse the user asked for is shown on the
 * preview at once, an automatic fallback to forward play is not.
 */
fun EditorViewModel2.setReverse(hash: Int, reverse: Boolean, reversedPath: String? = null, isUserAction: Boolean): MediaPlayInfo? {
    val info = setReverse(hash, reverse, reversedPath) ?: setPipReverse(hash, reverse, reversedPath)
    if (isUserAction && info != null) refreshPreview()
    return info
}

/** The hash of the selected clip (NO_SELECTION for none), as read at the call. */
fun EditorViewModel2.currentMediaIdRef(): java.util.concurrent.atomic.AtomicInteger =
    java.util.concurrent.atomic.AtomicInteger(getSelectedHash() ?: EditorViewModel2.NO_SELECTION)

/** Some sound of the project was read out from text (TTS). */
val EditorViewModel2.hasTtsDecorationsInUse: Boolean
    get() = audioTrims.any { it.source.audioType == com.quavetia.plugin.media.model.component.impl.AudioTrim.AudioType.TTS }

/** Stops the preview's playback (leaving the screen that shows it). */
fun EditorViewModel2.stopPreview() = setPlaybackLocked()

/**
 * Sets a clip's speed; [onApplied] gets the clip's index on the main track. Returns the speed set
 * and the clip, or null when nothing changed.
 */
fun EditorViewModel2.applySpeed(hash: Int, speed: Double, onApplied: (Int) -> Unit): Pair<Double, MediaPlayInfo>? {
    val applied = applySpeed(hash, speed) ?: return null
    val info = findMediaPlayInfo(hash) ?: return null
    getMediaPlayInfos().indexOfFirst { it.hash == hash }.takeIf { it >= 0 }?.let(onApplied)
    return applied to info
}

/** The clip at this index of the main track is drawn and played again. */
fun EditorViewModel2.updateMedia(index: Int) {
    getMediaPlayInfo(index)?.let { refreshMedia(it.hash) }
}

/** Where on the timeline (us) the clip with this hash starts, or the trim with this id when [isTrim]; 0 for unknown. */
fun EditorViewModel2.resolveMediaStart(hash: Int, isTrim: Boolean): Long =
    if (isTrim) findTrimById(hash)?.anchor?.startPresentationTimeUsInWorld ?: 0L
    else findMediaPlayInfo(hash)?.offsetTimeUs ?: 0L

/** Sets a clip's volume (and mute); [afterComputed] then gets the clip's hash (its transitions follow). */
fun EditorViewModel2.setAudioAmpRate(hash: Int, audioAmpRate: Double, mute: Boolean?, afterComputed: (Int) -> Unit): Pair<Double, Double>? =
    setAudioAmpRate(hash, audioAmpRate, mute)?.also { afterComputed(hash) }

/** Mutes or unmutes a clip; [afterComputed] then gets the clip's hash. Returns the clip's rates. */
fun EditorViewModel2.toggleMute(hash: Int, afterComputed: (Int) -> Unit): Pair<Double, Double>? =
    toggleMute(hash)?.also { afterComputed(hash) }

/** The current clip plays without sound. */
val EditorViewModel2.isAudioMuted: Boolean
    get() = currentPlayInfo?.muteSound == true

/**
 * Puts a copy of the clip with [hash] (its edits kept, a new hash) right after it; the clips after
 * it move on. Emits (the original, the copy); nothing for an unknown hash.
 */
fun EditorViewModel2.copyMedia(hash: Int?): Maybe<Pair<MediaPlayInfo, MediaPlayInfo>> = Maybe.fromCallable {
    val original = hash?.let { findMediaPlayInfo(it) } ?: return@fromCallable null
    val index = getMediaPlayInfos().indexOfFirst { it.hash == original.hash }
    val copied = original.copy(false)
    // Transitions belong to the clip they are linked to (by hash): the copy starts without any.
    copied.halfLeftTransitionDuration = 0L
    copied.halfRightTransitionDuration = 0L
    // The timeline is laid out again from the clip put in, from where it starts: right after the original.
    copied.offsetTimeUs = original.worldEndTimeUs + 1
    mediaRepository.insertMediaPlayInfos(listOf(copied), index + 1, applyTimeline = true, notifyTimeline = true)
    upsertTrim(copied.hash, com.quavetia.plugin.media.model.component.impl.DecoderTrim.create(copied))
    mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
    original to copied
}

/**
 * Cuts the clip under [timeUs] (world time) in two there: the clip keeps the part before, a new
 * clip after it holds the rest. [focus] gets the hash of the first part, [onSplit] the second part.
 * Emits (first part, second part, the time cut at); nothing when no clip stands there or the cut
 * would leave a part shorter than a frame.
 */
fun EditorViewModel2.splitMedia(
    timeUs: Long,
    focus: (Int) -> Unit,
    onSplit: (Any?) -> Unit
): Maybe<Triple<MediaPlayInfo, MediaPlayInfo, Long>> = Maybe.fromCallable {
    val frameUs = 33_333L
    val first = getMediaPlayInfos().firstOrNull { timeUs > it.offsetTimeUs && timeUs < it.worldEndTimeUs }
        ?: return@fromCallable null
    if (timeUs - first.offsetTimeUs < frameUs || first.worldEndTimeUs - timeUs < frameUs) return@fromCallable null
    val index = getMediaPlayInfos().indexOfFirst { it.hash == first.hash }
    // The cut in source time: the part before plays up to it, the part after starts there.
    val cutUs = first.getOriginalPresentationTimeUs(timeUs)
    val second = first.copy(false)
    if (first.videoResolution.isVideo) {
        first.trimInfo.trimEndTimeUs = cutUs
        second.trimInfo.trimStartTimeUs = cutUs
    } else {
        // A still image has no start trim: each part keeps its own length.
        val before = cutUs - first.trimInfo.trimStartTimeUs
        second.endTimeUs = first.endTimeUs - before
        second.trimInfo.trimEndTimeUs = second.endTimeUs
        first.endTimeUs = before
        first.trimInfo.trimEndTimeUs = before
    }
    // Transitions stay linked to the clip (by hash): the new part starts without any.
    second.halfLeftTransitionDuration = 0L
    second.halfRightTransitionDuration = 0L
    second.offsetTimeUs = first.worldEndTimeUs + 1
    mediaRepository.insertMediaPlayInfos(listOf(second), index + 1, applyTimeline = true, notifyTimeline = true)
    upsertTrim(second.hash, com.quavetia.plugin.media.model.component.impl.DecoderTrim.create(second))
    refreshMedia(first.hash)
    mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
    focus(first.hash)
    onSplit(second)
    Triple(first, second, timeUs)
}

/**
 * Freezes the frame under the playhead in the clip with [hash]: the frame the preview shows is
 * saved as an image and put in as a still clip (the image length) at the playhead; the clip is cut
 * there first when the playhead stands inside it. Emits the clips changed, the still first; an
 * error when the clip is unknown or the preview gives no frame.
 */
fun EditorViewModel2.freezeFrame(hash: Int): Observable<List<MediaPlayInfo>> = Observable.fromCallable {
    val frameUs = 33_333L
    val info = findMediaPlayInfo(hash) ?: throw IllegalStateException("no clip $hash to freeze")
    val timeUs = frameCounter.get().coerceIn(info.offsetTimeUs, info.worldEndTimeUs)
    val frame = playerHost?.captureFrame() ?: throw IllegalStateException("the preview gave no frame")
    val path = internalFileProvider.getCaptureOutPath(info.order, info.videoResolution.srcFilePath, timeUs)
    java.io.FileOutputStream(path).use { frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    val second = splitMedia(timeUs, {}, {}).blockingGet()?.second
    // The still goes after the part before the playhead; at the clip's start, in front of it.
    val atStart = second == null && timeUs - info.offsetTimeUs < frameUs
    val index = getMediaPlayInfos().indexOfFirst { it.hash == info.hash } + if (atStart) 0 else 1
    val still = mediaRepository.createMediaPlayInfos(
        listOf(unnamed.MediaTimelineManager.Request(path, com.quavetia.plugin.media.component.video.MediaItemType.IMAGE))
    ).first()
    still.offsetTimeUs = if (atStart) info.offsetTimeUs else info.worldEndTimeUs + 1
    mediaRepository.insertMediaPlayInfos(listOf(still), index, applyTimeline = true, notifyTimeline = true)
    upsertTrim(still.hash, com.quavetia.plugin.media.model.component.impl.DecoderTrim.create(still))
    mediaInfoListState.onNext(mediaRepository.copyMediaPlayInfos())
    listOfNotNull(still, info, second)
}

// ===== The single menus' media track (EditorSingleMenuFragment) and the ratio menu =====

/**
 * Where a clip of [mimeType] (a video or an image) goes in at [index] of the main track: the
 * index and the time (us) the playhead moves to, the start of the clip standing there now (the
 * project's end past the last clip); null for another type or an index outside the track.
 */
fun EditorViewModel2.insertMediaAt(index: Int, durationUs: Long, mimeType: String): Pair<Int, Long>? {
    if (!mimeType.startsWith("video/") && !mimeType.startsWith("image/")) return null
    if (durationUs <= 0L || index !in 0..getMediaPlayInfos().size) return null
    return index to (getMediaPlayInfo(index)?.offsetTimeUs ?: projectDurationUs)
}

/** A trim edge of the clip [hash] was dragged to [timeUs]: the playhead follows the edge. */
fun EditorViewModel2.updateTrimRange(hash: Int, timeUs: Long) {
    if (findMediaPlayInfo(hash) != null) positionEvents.onNext(timeUs)
}

/**
 * The playhead passed into another clip at [timeUs]: that clip becomes the current one; a move
 * by the user also seeks the player there.
 */
fun EditorViewModel2.applyTrimUpdate(timeUs: Long, fromUser: Boolean) {
    val info = mediaRepository.findMediaPlayInfoAtTime(timeUs) ?: return
    currentMediaPlayInfoChanged.onNext(info.hash)
    if (fromUser) seekPreview(timeUs, true)
}

/** The number of clips on the main track, each time it changes. */
fun EditorViewModel2.getTrackCountSignal(): Observable<Int> = mediaInfoListState.map { it.size }.distinctUntilChanged()

/**
 * Makes [ratio] (width / height) the project's canvas ratio and shows the preview at it; emits
 * the ratio once the surface took its size.
 */
fun EditorViewModel2.setRatio2(ratio: Double): Maybe<Double> = Maybe.defer {
    project?.configuration?.ratio = ratio
    val surface = getSurfaceController() ?: return@defer Maybe.just(ratio)
    surface.changeRatio(ratio).firstElement().map {
        surface.refreshDelayed(0L)
        ratio
    }
}
