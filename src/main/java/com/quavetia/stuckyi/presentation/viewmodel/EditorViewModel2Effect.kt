package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.GroupTrim

// The editor view model's effect trims (the effect menu's layers).

val EditorViewModel2.effectTrims: List<GroupTrim>
    get() = findTrimsByType(TrimType.Effect).filterIsInstance<GroupTrim>()

fun EditorViewModel2.getEffectGroupTrims(): List<GroupTrim> = effectTrims

/**
 * Plays the range once: the play range is set, the player seeks to its start and starts.
 */
fun EditorViewModel2.play(startUs: Long, endUs: Long) {
    setPlaybackRange(startUs, endUs)
    play()
}

/**
 * Removes the trim; with refresh the preview is redrawn at once.
 */
fun EditorViewModel2.removeTrimById(id: Int, refresh: Boolean) {
    removeTrimById(id)
    if (refresh) {
        refreshPreview()
    }
}

/**
 * The clips of the project the filter accepts, in timeline order.
 */
fun EditorViewModel2.findMediaPlayInfos(filter: (com.quavetia.plugin.media.model.MediaPlayInfo) -> Boolean) =
    getMediaPlayInfos().filter(filter)

/**
 * A seek the effect menu asks for: a seek of the user's own drag on the timeline is not forced,
 * one from a trim update (or one that must reset the frame) is, even to the same frame.
 */
fun EditorViewModel2.seekTo(
    timeUs: Long,
    isFromUser: Boolean = false,
    fromTrimUpdater: Boolean = false,
    needReset: Boolean = false
) = seekPlayback(timeUs, force = !isFromUser || fromTrimUpdater || needReset)

/**
 * Removes exactly the given trims (by id) when subscribed.
 */
fun EditorViewModel2.removeTrims(trims: List<com.quavetia.plugin.media.model.component.Trim<*>>): io.reactivex.Completable =
    io.reactivex.Completable.fromAction {
        val ids = trims.map { it.id }.toSet()
        removeTrims { it.id in ids }
    }

/**
 * Adds an effect made of the trims (the Kuru scenes of one effect) at the time: a group trim on
 * the clip under startTimeUs (time based when there is none), drawn on the given anchor (by
 * default the layer the effect's detection needs), on the given layer row, with the title and
 * speed of the effect. With isSelected it becomes the selected trim. Null when there is nothing
 * to add.
 */
fun EditorViewModel2.addEffectTrim(
    trimList: List<com.quavetia.plugin.media.model.component.Trim<*>>,
    startTimeUs: Long,
    title: String?,
    durationUs: Long,
    isSelected: Boolean = true,
    speed: Float? = null,
    effectDrawAnchor: com.quavetia.stuckyi.media.model.EffectDrawAnchor? = null,
    categoryId: Long? = null,
    needDetection: Boolean = false,
    layerHierarchy: Int? = null
): GroupTrim? {
    if (trimList.isEmpty() || durationUs <= 0L) {
        return null
    }
    val info = getMediaPlayInfos().firstOrNull { it.containsTimeline(startTimeUs) }
    val anchor = effectDrawAnchor
        ?: com.quavetia.stuckyi.media.model.EffectDrawAnchor(com.quavetia.stuckyi.media.model.EffectDrawAnchor.defaultLayerType(needDetection))
    val trim = GroupTrim.createTrim(
        info,
        startTimeUs,
        durationUs,
        GroupTrim.Source(trimList, categoryId, anchor),
        0,
        com.quavetia.plugin.media.model.component.TrimExpressionType.DRAWER,
        TrimType.Effect,
        com.quavetia.plugin.media.model.component.TrimConstant.TRIM_DEFAULT_COLOR
    )
    trim.source.title = title
    if (speed != null) {
        trim.source.changeSpeed(speed)
    }
    if (layerHierarchy != null) {
        trim.anchor.layerHierarchy = layerHierarchy
    }
    upsertTrim(trim.anchor.mediaKey, trim)
    if (isSelected) {
        selectTrim(trim)
    }
    return trim
}

/**
 * Where an effect of durationUs starting at startTimeUs goes: the first layer row no effect
 * overlapping that span uses (-1 when the effect needs detection and another effect needing it
 * overlaps), and the length it gets, cut at the end of the project.
 */
fun EditorViewModel2.findAvailableLayer(startTimeUs: Long, durationUs: Long, needDetection: Boolean): Pair<Int, Long> {
    val projectEndUs = projectDurationUs
    val endUs = if (projectEndUs > startTimeUs) minOf(startTimeUs + durationUs, projectEndUs) else startTimeUs + durationUs
    val overlapping = effectTrims.filter { it.anchor.intersect(startTimeUs, endUs) }
    if (needDetection && overlapping.any { it.needDetection() }) {
        return -1 to endUs - startTimeUs
    }
    val usedRows = overlapping.map { it.anchor.layerHierarchy }.toSet()
    var row = 0
    while (row in usedRows) {
        row++
    }
    return row to endUs - startTimeUs
}

/**
 * Puts the playhead on the time after a trim edit: the frame is drawn again there; with pause the
 * player stops, else it goes on playing when it was.
 */
fun EditorViewModel2.updateSeekPosition(timeUs: Long, pause: Boolean, isPlaying: Boolean) =
    seekPlayback(timeUs, force = true, autoPlay = isPlaying && !pause)

/**
 * An edited trim of the type is applied: it takes the place of the trim with its id (the views
 * and the player are told) and the preview is drawn again. A trim of another type is left alone.
 */
fun EditorViewModel2.applyTrim(trim: com.quavetia.plugin.media.model.component.Trim<*>, type: TrimType) {
    if (trim.type != type) return
    updateTrim(trim)
    refreshPreview()
}

/**
 * Whether the player has to be put back on a time after a preview ended: not while the user
 * drags the timeline (the drag sets the time itself).
 */
fun EditorViewModel2.isSeekRequired(): Boolean = !isSeeking()

/**
 * An effect was put on the clips and needs the faces of the frame at timeUs: the player draws that
 * frame (the effect's renderer finds the faces on each frame it draws) and onDetectCompleted runs
 * once the position is set. With useSourcePlayer the frame is drawn even where the playhead already
 * stands.
 */
fun EditorViewModel2.requestMediaDetection(
    timeUs: Long,
    useSourcePlayer: Boolean = false,
    onDetectCompleted: (() -> Unit)? = null
) = seekPlayback(timeUs, force = useSourcePlayer, onDone = onDetectCompleted)

/**
 * The same for an effect put on a PiP: the PiP's faces are found on the same drawn frame.
 */
fun EditorViewModel2.requestPipDetection(
    timeUs: Long,
    useSourcePlayer: Boolean = false,
    onDetectCompleted: (() -> Unit)? = null
) = requestMediaDetection(timeUs, useSourcePlayer, onDetectCompleted)
