package com.quavetia.stuckyi.presentation.viewmodel

import android.os.Handler
import android.os.Looper
import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.TransitionModel
import com.quavetia.stuckyi.media.model.TransitionTrim
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import unnamed.PtsProvider

/**
 * Puts the transition after the clip it is keyed to (its anchor's media key), lays the timeline
 * out again and redraws the preview.
 */
fun EditorViewModel2.applyTransition(trim: TransitionTrim) {
    upsertTrim(trim.anchor.mediaKey, trim)
    mediaRepository.applyTimelineFrom(true)
    refreshPlayer()
}

/**
 * Puts [transitionModel] lasting [duration] (µs) between the clip with [hash] and the clip after
 * it, in place of the clip's transition; the empty (none) model takes the clip's transition away.
 * With [notifyChange] the views and the preview take the new timeline at once; without, the
 * timeline is laid out again quietly (the caller hands the changed clips to [updateMediaInfos]).
 * Gives the new trim, or null when none was put (none model, no such clip or no clip after it).
 */
fun EditorViewModel2.applyTransition(
    hash: Int,
    transitionModel: TransitionModel,
    duration: Long = transitionModel.defaultDurationUs(),
    notifyChange: Boolean = true
): TransitionTrim? {
    findTrimByType(hash, TrimType.Transition)?.let { removeTrim(it) }
    val info = findMediaPlayInfo(hash)
    val next = info?.let { mediaRepository.findNextMediaPlayInfo(it) }
    val trim = if (info == null || next == null || transitionModel.isNoneType()) null else {
        // The transition ends where its clip ends, blending into the next clip.
        TransitionTrim.create(
            info,
            info.worldEndTimeUs - duration,
            info.worldEndTimeUs,
            TransitionTrim.Source(info, next, transitionModel),
            TrimExpressionType.DRAWER
        ).also { upsertTrim(hash, it) }
    }
    mediaRepository.applyTimelineFrom(notifyChange)
    if (notifyChange) refreshPlayer()
    return trim
}

/**
 * Takes the changed clips [infos], then has the frames their transitions blend prepared, video by
 * video, reporting 0..1 to [updateProgress]; [onComplete] gets whether all went through.
 */
fun EditorViewModel2.updateMediaInfos(
    infos: List<MediaPlayInfo>,
    updateProgress: (Float) -> Unit,
    onComplete: (Boolean) -> Unit
) {
    updateMediaInfos(infos)
    val videos = infos.filter { it.videoResolution.mediaType == MediaItemType.VIDEO }
    Observable.fromIterable(videos.withIndex())
        .concatMapSingle { (index, info) ->
            transitionFrameProvider.prepare(info, detectionAdapter = PtsProvider.getPtsProvider())
                .toSingle(false)
                .flatMap {
                    transitionFrameProvider.preloadFrame(info.hash, { progress: Float ->
                        updateProgress((index + progress) / videos.size)
                    }, null, PtsProvider.getPtsProvider())
                }
                .map { true }
                .onErrorReturnItem(false)
        }
        .toList()
        .subscribe({ results -> onComplete(results.all { it }) }, { onComplete(false) })
        .addTo(disposables)
}

/**
 * Draws the preview again (play goes on only with [keepPlaying]) on the UI thread; with
 * [waitForRender], a caller on another thread waits until the request is out.
 */
fun EditorViewModel2.updatePlayer(keepPlaying: Boolean, waitForRender: Boolean = false) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        refreshPlayer(keepPlaying = keepPlaying)
        return
    }
    val rendered = CountDownLatch(1)
    Handler(Looper.getMainLooper()).post { refreshPlayer(keepPlaying = keepPlaying) { rendered.countDown() } }
    if (waitForRender) rendered.await(1, TimeUnit.SECONDS)
}

/** An apply-to-all run is over: its progress dialog goes. */
fun EditorViewModel2.completeApplyAll() = hideProgressDialog()
