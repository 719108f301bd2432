package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem
import com.quavetia.stuckyi.ui.decoration.view.DecorationType
import unnamed.DecorationLayer

// The editor view model's mosaics and the decoration calls of the mosaic sub menu.

/** A trim is locked for editing while the timeline is expanded (as MediaPlayerNavigator reads it). */
fun EditorViewModel2.isTrimLocked(): Boolean = isTimelineExpanded()

/**
 * Seeks the player; with [syncTimeline] the timeline takes the position even where its playhead
 * already stands, as [forceUpdate] asks of the player.
 */
fun EditorViewModel2.seekPlayback(timeUs: Long, forceUpdate: Boolean, syncTimeline: Boolean = false) =
    seekPlayback(timeUs, force = forceUpdate || syncTimeline)

/** The trim drawn by the decoration view with the given tag (text, sticker or mosaic). */
fun EditorViewModel2.findTrimByViewTag(tag: String): DecorationLayer? =
    findTrimByFilter { (it as? DecorationLayer)?.viewTag == tag } as? DecorationLayer

/** The decorations of the given type shown at [timeUs]. */
fun EditorViewModel2.getDecorationsAt(timeUs: Long, type: DecorationType): List<DecorationLayer> =
    getTrims().filter { timeUs in it.anchor }.filterIsInstance<DecorationLayer>().filter { it.decorationType == type }

/** A key frame was added to [trim] (of the clip [mediaKey]): the trim is stored again. */
fun EditorViewModel2.onKeyFrameAdded(mediaKey: Int, trim: Trim<*>) = upsertTrim(mediaKey, trim)

/** A key frame was removed from [trim] (of the clip [mediaKey]): the trim is stored again. */
fun EditorViewModel2.onKeyFrameRemoved(mediaKey: Int, trim: Trim<*>) = upsertTrim(mediaKey, trim)

/**
 * Has the trims of [trimType] that are drawn as [previousMediaKey] drawn as [newMediaKey] (the
 * mosaic menu hands its mosaics back from the drawer to their views when it closes).
 */
fun EditorViewModel2.setTrimExpressionType(
    trimType: TrimType,
    newMediaKey: TrimExpressionType,
    previousMediaKey: TrimExpressionType
) {
    val trims = findTrimsByType(trimType).filter { it.expressionType == previousMediaKey }
    trims.forEach { it.expressionType = newMediaKey }
    if (trims.isNotEmpty()) requestRefresh.onNext(Unit)
}

/**
 * Writes the display object of the captured decoration view back into its trim and has the trim
 * drawn as [embedType]. [showToast] and [isForceMove] are the text menu's: a mosaic's trim keeps
 * its time, so there is nothing to tell or to move.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    source: GLDisplayObject,
    item: DecorationItem,
    embedType: TrimExpressionType,
    showToast: Boolean,
    isForceMove: Boolean
) {
    val layer = findTrimByViewTag(item.tag) ?: return
    val trim = layer as Trim<*>
    layer.updateDisplayObject(source)
    trim.expressionType = embedType
    updateTrim(trim)
}

/**
 * Adds the mosaic drawn by the view of [item] with the display object [source], or updates its
 * trim when one stands for that view already, and hands the trim to [onAdded].
 *
 * The second of [animationSpec] and [keyFrameSpec] says whether the trim keeps its own model where
 * the first is null. A new trim starts at [startTimeUs] (the playhead by default) and lasts
 * [duration] (TrimConstant.DEFAULT_DURATION by default, cut at the project end) on a layer of its
 * own above the others; an existing one keeps its time and layer unless they are given. [mediaKey]
 * is how the trim is drawn. With [selectAfterAdd] the trim becomes the selected one.
 * [forcedId], [videoTransform], [transferState] and [enableBlur] are the decoration menus' and
 * change nothing for a mosaic: its id comes from its view tag, its display object is taken as it
 * is given, and its item holds the mosaic type.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addMosaicTrim(
    source: GLDisplayObject,
    item: DecorationMosaicItem,
    animationSpec: Pair<AnimationModel?, Boolean>,
    keyFrameSpec: Pair<KeyFrameModel?, Boolean>,
    forcedId: Int = -1,
    startTimeUs: Long? = null,
    duration: Long? = null,
    mediaKey: TrimExpressionType = TrimExpressionType.DRAWER,
    videoTransform: Boolean = true,
    transferState: Boolean = false,
    enableBlur: Boolean = false,
    selectAfterAdd: Boolean = false,
    onAdded: (MosaicTrim) -> Unit
) {
    val existing = findMosaicTrimByTag(item.tag)
    val animationModel = if (animationSpec.second) animationSpec.first ?: existing?.source?.animationModel else animationSpec.first
    val keyFrameModel = if (keyFrameSpec.second) keyFrameSpec.first ?: existing?.source?.keyFrameModel else keyFrameSpec.first
    val mosaicSource = MosaicTrim.Source(source, item, animationModel, keyFrameModel)
    val start = startTimeUs ?: existing?.anchor?.startPresentationTimeUsInWorld ?: frameCounter.get()
    val length = clampDurationToTimeline(start, duration ?: existing?.anchor?.duration ?: TrimConstant.DEFAULT_DURATION)
    val trim = if (existing != null) {
        existing.source = mosaicSource
        existing.anchor.startPresentationTimeUsInWorld = start
        existing.anchor.duration = length
        existing.expressionType = mediaKey
        existing
    } else {
        val layer = (getTrims().filterIsInstance<DecorationLayer>().maxOfOrNull { (it as Trim<*>).anchor.layerHierarchy } ?: -1) + 1
        MosaicTrim.create(null, start, start + length, mosaicSource, 0, mediaKey, TrimConstant.TRIM_DEFAULT_COLOR, layer)
    }
    upsertTrim(trim.anchor.mediaKey, trim)
    if (selectAfterAdd) setTrimSelected(trim.id, true)
    onAdded(trim)
}

/**
 * Lengthens (or shortens, with a negative [adjustDuration]) the mosaic [trimId] at its end, or at
 * its start when [fromStart] (the start then moves by [adjustDuration] and the end stays). Returns
 * the trim, null when there is no such mosaic, with its duration before the change.
 */
fun EditorViewModel2.adjustMosaicTrim(trimId: Int, adjustDuration: Long, fromStart: Boolean): Pair<MosaicTrim?, Long> {
    val trim = findTrimById(trimId) as? MosaicTrim ?: return null to 0L
    return trim to adjustTrimDuration(trim, adjustDuration, fromStart)
}

/**
 * Lengthens (or shortens, with a negative [adjustDuration]) [trim] at its end, or at its start when
 * [fromStart] (the start then moves and the end stays); its duration before the change.
 */
internal fun adjustTrimDuration(trim: Trim<*>, adjustDuration: Long, fromStart: Boolean): Long {
    val previousDuration = trim.anchor.duration
    if (fromStart) {
        trim.anchor.startPresentationTimeUsInWorld += adjustDuration
        trim.anchor.duration = previousDuration - adjustDuration
    } else {
        trim.anchor.duration = previousDuration + adjustDuration
    }
    return previousDuration
}

/**
 * Moves the mosaic [trimId] by [offset] on the timeline; null when there is no such mosaic.
 * [trackIndex] is the row it was dropped on: the rows of the trim layer follow the layer
 * hierarchies, which a move keeps.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.moveMosaicTrim(trimId: Int, offset: Long, trackIndex: Int): MosaicTrim? {
    val trim = findTrimById(trimId) as? MosaicTrim ?: return null
    trim.anchor.startPresentationTimeUsInWorld += offset
    return trim
}

/** Shows a menu item's label as a toast; an item with no label shows none. */
fun EditorViewModel2.showToast(message: String?) {
    if (message != null) showToast(message)
}

/**
 * The decoration layout's form of [addMosaicTrim] (MosaicDecorationLayoutObserver.kt): adds the mosaic of
 * the view of [item], or updates its trim, with [expressionExists] and [isNew] as the animation and
 * key frame specs, from [startPresentationTimeInWorldUs] for [durationUs] when given, drawn as
 * [expressionType], and hands the trim to [onTrimSourceUpdated]. With [update] the preview draws
 * the trim again at once. [force]: the display object is taken as it is given, as
 * [addMosaicTrim] always does.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    item: DecorationMosaicItem,
    expressionExists: Pair<AnimationModel?, Boolean>,
    isNew: Pair<KeyFrameModel?, Boolean>,
    startPresentationTimeInWorldUs: Long? = null,
    durationUs: Long? = null,
    expressionType: TrimExpressionType,
    force: Boolean,
    update: Boolean = false,
    onTrimSourceUpdated: (Trim<*>) -> Unit = {}
) {
    addMosaicTrim(
        displayObject,
        item,
        expressionExists,
        isNew,
        startTimeUs = startPresentationTimeInWorldUs,
        duration = durationUs,
        mediaKey = expressionType,
        onAdded = onTrimSourceUpdated
    )
    if (update) requestRefresh.onNext(Unit)
}
