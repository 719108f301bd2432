package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.MediaPlayInfo
import com.quavetia.plugin.media.model.component.ColorConstant
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.GroupTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.KuruSceneTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import io.reactivex.Single
import unnamed.EmptyTrim

// The editor view model's calls of the favorites panel (FavoriteProjectFragment): the effects,
// stickers, texts and filters it previews over the project.

/** Selects the decoration drawn by the view [tag] and has it drawn as [expressionType]. */
fun EditorViewModel2.selectTrim(tag: String, expressionType: TrimExpressionType) {
    val trim = findDecorationByTag(tag) ?: return
    selectTrim(trim)
    updateDecorationExpression(tag, expressionType, true)
}

/** The decorations (texts and stickers) shown at [timeUs]. */
fun EditorViewModel2.findDecorationsAt(timeUs: Long): List<DecorationTrim> =
    decorationTrims.filter { timeUs in it.anchor }

/**
 * Puts the filter made of [items] (downloaded to [path]) at [strength] on the clip [info] (the
 * clip under the playhead when null) for the whole clip, as its filter; the filter trim, handed to
 * [callback] too. An [EmptyTrim] when there is no clip.
 */
fun EditorViewModel2.refreshFromInfo(
    path: String,
    items: List<StickerItem>,
    strength: Float,
    info: MediaPlayInfo?,
    callback: ((Trim<*>) -> Unit)?
): Single<Trim<*>> = Single.fromCallable {
    val clip = info ?: currentPlayInfo ?: return@fromCallable EmptyTrim()
    val trims = GroupTrim.createTrims(path, items, filterStrength = strength, kuruType = KuruSceneTrim.KuruType.FILTER)
    val trim = GroupTrim.createTrim(
        clip,
        clip.offsetTimeUs,
        clip.worldEndTimeUs - clip.offsetTimeUs,
        GroupTrim.Source(trims),
        0,
        TrimExpressionType.DRAWER,
        TrimType.Filter,
        ColorConstant.APP_COLOR
    )
    applyFilterTrim(trim, true)
    callback?.invoke(trim)
    trim
}

/**
 * Adds the decoration the view of [item] draws with [displayObject] as a trim (or writes it into
 * the trim that stands for the view), as the favorites panel and the text screens ask:
 * [thumbnail], [drawingThumbnail] and [defaultColor] are the trim's animation model, key frames
 * and chroma key (the second of a pair: an existing trim keeps its own where the first is null).
 * The trim starts at [startTime] (the playhead by default) and lasts [durationUs], else up to
 * [endTime] when that lies after the start, else TrimConstant.DEFAULT_DURATION. It is drawn as
 * [expressionType] and selected with [autoSelect]; [updateCallback] and [onTrimAdded] get it.
 * [isUser], [isMulti], [isAddLayer], [isUpdateMode], [inOutIndex], [isTemplate], [isFixed] and
 * [notify] are the callers' descriptions of the request: the trim is the same either way.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    item: DecorationItem,
    thumbnail: Pair<AnimationModel?, Boolean>,
    drawingThumbnail: Pair<KeyFrameModel?, Boolean>?,
    defaultColor: ChromakeyData?,
    inOutIndex: Int = -1,
    startTime: Long? = null,
    endTime: Long? = null,
    durationUs: Long? = null,
    expressionType: TrimExpressionType = TrimExpressionType.DRAWER,
    isUser: Boolean = true,
    isMulti: Boolean = false,
    isAddLayer: Boolean = true,
    isUpdateMode: Boolean = false,
    autoSelect: Boolean = false,
    isTemplate: Boolean = false,
    isFixed: Boolean = false,
    notify: Boolean = false,
    updateCallback: ((Trim<*>) -> Unit)? = null,
    onTrimAdded: ((Trim<*>) -> Unit)? = null
) {
    val start = startTime ?: frameCounter.get()
    val length = durationUs ?: endTime?.let { it - start }?.takeIf { it > 0L } ?: TrimConstant.DEFAULT_DURATION
    applyTransition(
        target = displayObject,
        item = item,
        isEditing = thumbnail,
        isOverlap = drawingThumbnail ?: (null to true),
        isVisible = defaultColor to (defaultColor == null),
        storePosition = if (findDecorationByTag(item.tag) == null || startTime != null) start else null,
        duration = if (findDecorationByTag(item.tag) == null || durationUs != null || endTime != null) length else null,
        expressionType = expressionType,
        isForced = true,
        isImageInsert = autoSelect
    ) { trim ->
        updateCallback?.invoke(trim)
        onTrimAdded?.invoke(trim)
    }
}

/**
 * Adds the sound the favorites panel previewed to the project as the panel closes: the file
 * [path] ([name]) plays from [sourceStartTime] in the file at [startTime] on the timeline for
 * [endTime] (the length it keeps inside the project), out of [sourceDuration] / [trimDuration] of
 * the file, at [gain], with its fades, type and [color]; [createdAt] is its creation time (its
 * source id).
 */
fun EditorViewModel2.addAudioTrim(
    path: String,
    name: String,
    startTime: Long,
    endTime: Long,
    sourceStartTime: Long,
    trimDuration: Long,
    sourceDuration: Long,
    gain: Double,
    fadeIn: Boolean,
    fadeOut: Boolean,
    audioType: com.quavetia.plugin.media.model.component.impl.AudioTrim.AudioType,
    color: Int,
    internalSourceType: com.quavetia.plugin.media.model.component.impl.AudioTrim.InternalSourceType,
    audioRecordingId: String?,
    createdAt: Long
) = addAudioTrim(
    creationTime = createdAt,
    filePath = path,
    fileName = name,
    startTimeUs = startTime,
    durationUs = endTime,
    startPresentation = sourceStartTime,
    sourceDuration = sourceDuration,
    totalDuration = trimDuration,
    audioAmpRate = gain,
    useFadeIn = fadeIn,
    useFadeOut = fadeOut,
    audioType = audioType,
    color = color,
    internalSourceType = internalSourceType,
    epidemicRecordingId = audioRecordingId
)

/**
 * Puts the clips of [items] (the bridge the favorites panel previews) into the timeline after the
 * clip that plays at [atUs] (at the end when none does) and lays the timeline out; the new clips.
 */
fun EditorViewModel2.updateVideoItems(
    items: List<com.quavetia.plugin.media.component.video.VideoItem>,
    atUs: Long
): io.reactivex.Maybe<List<MediaPlayInfo>> = io.reactivex.Maybe.fromCallable {
    val infos = mediaRepository.createMediaPlayInfos(
        items.map { unnamed.MediaTimelineManager.Request(it.path, it.type, stockInfo = it.stockInfo) }
    )
    val clips = getMediaPlayInfos()
    val index = clips.indexOfFirst { it.containsTimeline(atUs) }.let { if (it < 0) clips.size else it + 1 }
    // The timeline is laid out again from the first clip put in, from where it starts: right after the clip before it.
    infos.firstOrNull()?.offsetTimeUs = clips.getOrNull(index - 1)?.let { it.worldEndTimeUs + 1 } ?: 0L
    mediaRepository.insertMediaPlayInfos(infos, index, applyTimeline = true, notifyTimeline = true)
    infos
}

/** Takes the clip [hash] (a bridge previewed) out of the timeline again; the clip taken out, none when it is gone. */
fun EditorViewModel2.restoreMedia(hash: Int): io.reactivex.Maybe<MediaPlayInfo> = io.reactivex.Maybe.fromCallable<MediaPlayInfo> {
    val info = mediaRepository.getMediaPlayInfoByHash(hash)
    if (info != null) removeMedia(hash)
    info
}
