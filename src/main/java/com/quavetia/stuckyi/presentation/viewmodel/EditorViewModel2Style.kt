package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.component.video.MediaItemType
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.VideoResolution
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.media.model.PipTrim
import io.reactivex.Maybe
import unnamed.MediaTimelineManager

// The editor view model's part in laying a style (a template over the user's own clips) onto the
// project: the filters and the pips the style brings.

/**
 * Puts the filter made of [stickerItems] (the filter sticker unpacked at [contentPath]) at
 * [filterStrength] on the clip [info] for the whole clip: on a pip's clip it becomes the pip's
 * filter, on a main clip the clip's filter trim (the one it had goes); without a clip it covers
 * the whole project. The filter's sticker and strength are noted in the filter strengths. With
 * [redraw] the preview is drawn again. Empty when the sticker holds no item.
 */
fun EditorViewModel2.addFilterTrim(
    contentPath: String,
    stickerItems: List<StickerItem>,
    filterStrength: Float,
    info: MediaPlayInfo?,
    redraw: Boolean,
    categoryId: Long?
): Maybe<Trim<*>> = Maybe.defer {
    val sceneTrims = GroupTrim.createTrims(
        contentPath,
        stickerItems,
        filterStrength = filterStrength,
        kuruType = KuruSceneTrim.KuruType.FILTER
    )
    if (sceneTrims.isEmpty()) return@defer Maybe.empty<Trim<*>>()
    val pip = info?.let { findPipTrimByHash(it.hash) }
    val startUs = if (pip != null) pip.anchor.startPresentationTimeUsInWorld else info?.visibleOffsetTime ?: 0L
    val durationUs = pip?.anchor?.duration ?: info?.durationWithoutTransition ?: projectDurationUs
    val trim = GroupTrim.createTrim(
        info,
        startUs,
        durationUs,
        GroupTrim.Source(sceneTrims, categoryId),
        0,
        TrimExpressionType.DRAWER,
        TrimType.Filter,
        TrimConstant.TRIM_DEFAULT_COLOR
    )
    if (pip != null) {
        pip.source.filterTrim = trim
        updatePipTrim(pip, redraw)
    } else {
        removeTrims { it.type == TrimType.Filter && it.anchor.mediaKey == trim.anchor.mediaKey }
        upsertTrim(trim.anchor.mediaKey, trim)
    }
    (sceneTrims.first().source as? KuruSceneTrim.Source)?.stickerId?.let { stickerId ->
        filterStrengthManager.putStickerId(trim.anchor.mediaKey, stickerId)
        filterStrengthManager.putStrength(stickerId, filterStrength, trim.anchor.mediaKey)
    }
    filterStrengthManager.putTrim(trim.anchor.mediaKey, trim)
    if (redraw) {
        refreshPlayer()
    }
    Maybe.just<Trim<*>>(trim)
}

/**
 * Adds the pip [pipTrim] laid out by a style or template, playing the file [request] names (an
 * image lasts the request's duration): the clip is made from the file and put in the pip's
 * source from [startTimeUs] on, [onLoaded] gets the pip before it goes on the timeline, and the
 * pip is stored. [isTemplate] marks the pip as the template's; with [notify] the timeline views
 * take the pip; the preview is drawn again at [startTimeUs] unless [skipUpdateFrame]; with
 * [refreshTimeline] the timeline is laid out again.
 */
fun EditorViewModel2.loadPipTrim(
    request: MediaTimelineManager.Request,
    startTimeUs: Long,
    pipTrim: PipTrim,
    onLoaded: (PipTrim) -> Unit,
    isTemplate: Boolean,
    notify: Boolean,
    skipUpdateFrame: Boolean,
    refreshTimeline: Boolean
): Maybe<PipTrim> = Maybe.fromCallable {
    val info = MediaPlayInfo.create(
        VideoResolution(
            srcFilePath = request.filepath,
            yuvScale = request.itemType == MediaItemType.IMAGE,
            mediaType = request.itemType,
            stockInfo = request.stockInfo
        ),
        request
    )
    pipTrim.source.mediaPlayInfo = info
    pipTrim.source.isTemplate = isTemplate
    onLoaded(pipTrim)
    updatePipTrim(pipTrim, notify)
    if (refreshTimeline) {
        requestRefresh.onNext(Unit)
    }
    if (!skipUpdateFrame) {
        seekPlayback(startTimeUs, force = true)
    }
    pipTrim
}
