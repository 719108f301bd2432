package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.ChromakeyData
import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimConstant
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.AnimationModel
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.KeyFrameModel
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem
import kotlin.math.abs

// The editor view model's decorations: texts, stickers and mosaics drawn over the video.

val EditorViewModel2.decorationTrims: List<DecorationTrim>
    get() = findTrims { it is DecorationTrim }.filterIsInstance<DecorationTrim>()

/** The decoration drawn by the view with the given tag. */
fun EditorViewModel2.findDecorationByTag(tag: String): DecorationTrim? =
    decorationTrims.firstOrNull { it.viewTag == tag }

fun EditorViewModel2.findMosaicTrimByTag(tag: String): MosaicTrim? =
    findTrims { it is MosaicTrim }.filterIsInstance<MosaicTrim>().firstOrNull { it.viewTag == tag }

/** Adds the decoration and selects it. */
fun EditorViewModel2.addDecorationTrim(trim: DecorationTrim) {
    upsertTrim(trim.anchor.mediaKey, trim)
    setTrimSelected(trim.id, true)
}

/** Has the decoration drawn by its own view or by the renderer ([type]); with [refresh] the preview draws it again at once. */
fun EditorViewModel2.updateDecorationExpression(tag: String, type: TrimExpressionType, refresh: Boolean = true) {
    val trim = findDecorationByTag(tag) ?: return
    trim.expressionType = type
    if (refresh) requestRefresh.onNext(Unit)
}

/**
 * Writes the decoration the view of [item] draws with the display object [target] into its trim,
 * or adds a trim for it when none stands for the view's tag yet, and has it drawn as
 * [expressionType].
 *
 * The three pairs are the trim's animation model ([isEditing]), key frames ([isOverlap]) and chroma
 * key ([isVisible]); the second of each says whether an existing trim keeps its own where the first
 * is null. A new trim starts at [storePosition] (the playhead by default) and lasts [duration]
 * (TrimConstant.DEFAULT_DURATION by default, cut at the project end) on a layer above the others;
 * an existing one keeps its time unless they are given. With [isImageInsert] the trim becomes the
 * selected one; with [isForced] the preview is drawn again at once. The trim is then handed to
 * [applier].
 */
fun EditorViewModel2.applyTransition(
    target: GLDisplayObject,
    item: DecorationItem,
    isEditing: Pair<AnimationModel?, Boolean>,
    isOverlap: Pair<KeyFrameModel?, Boolean>,
    isVisible: Pair<ChromakeyData?, Boolean>,
    storePosition: Long? = null,
    duration: Long? = null,
    expressionType: TrimExpressionType = TrimExpressionType.DRAWER,
    isForced: Boolean = false,
    isImageInsert: Boolean = false,
    applier: ((Trim<*>) -> Unit)? = null
) {
    val existing = findDecorationByTag(item.tag)
    val animationModel = if (isEditing.second) isEditing.first ?: existing?.source?.animationModel else isEditing.first
    val keyFrameModel = if (isOverlap.second) isOverlap.first ?: existing?.source?.keyFrameModel else isOverlap.first
    val chromakeyData = if (isVisible.second) isVisible.first ?: existing?.source?.chromakeyData else isVisible.first
    val trim = if (existing != null) {
        if (existing.source.decorationItem === item) {
            existing.source.displayObject = target
            existing.source.animationModel = animationModel
            existing.source.keyFrameModel = keyFrameModel
            existing.source.chromakeyData = chromakeyData
        } else {
            existing.source = DecorationTrim.Source(target, item, animationModel, keyFrameModel, chromakeyData)
        }
        if (storePosition != null) existing.anchor.startPresentationTimeUsInWorld = storePosition
        if (duration != null) {
            existing.anchor.duration = clampDurationToTimeline(existing.anchor.startPresentationTimeUsInWorld, duration)
        }
        existing.expressionType = expressionType
        existing
    } else {
        val start = storePosition ?: frameCounter.get()
        val length = clampDurationToTimeline(start, duration ?: TrimConstant.DEFAULT_DURATION)
        val layer = (decorationTrims.maxOfOrNull { it.anchor.layerHierarchy } ?: -1) + 1
        DecorationTrim.create(
            null,
            start,
            length,
            DecorationTrim.Source(target, item, animationModel, keyFrameModel, chromakeyData),
            0,
            expressionType,
            TrimConstant.TRIM_DEFAULT_COLOR,
            layer,
            null
        )
    }
    upsertTrim(trim.anchor.mediaKey, trim)
    if (isImageInsert) setTrimSelected(trim.id, true)
    if (isForced) requestRefresh.onNext(Unit)
    applier?.invoke(trim)
}

/** A decoration edit (the sticker chooser's OK) is kept: the project is saved with it. */
fun EditorViewModel2.commitDecorationChange() {
    saveProjectTrimAsync()
}

/**
 * The sticker chooser's form: adds the sticker the view of [item] draws with [displayObject] as a
 * trim (or writes it into the trim that stands for the view). [animation] and [keyFrame] are the
 * trim's animation model and key frames (the second of a pair: an existing trim keeps its own where
 * the first is null), [backgroundImage] its chroma key (an existing trim keeps its own when null).
 * A new trim starts at the playhead and lasts [anchorDuration] (cut at the project end); with
 * [selected] the trim becomes the selected one. [onTrim] gets it. [isUserDelete],
 * [isSourceOriginSize] and [isPropagation] are the chooser's descriptions of the request: the trim
 * is the same either way.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    item: DecorationItem,
    animation: Pair<AnimationModel?, Boolean>,
    keyFrame: Pair<KeyFrameModel?, Boolean>,
    backgroundImage: ChromakeyData?,
    anchorDuration: Long,
    selected: Boolean,
    isUserDelete: Boolean,
    isSourceOriginSize: Boolean,
    isPropagation: Boolean,
    onTrim: (Trim<*>) -> Unit
) {
    applyTransition(
        target = displayObject,
        item = item,
        isEditing = animation,
        isOverlap = keyFrame,
        isVisible = backgroundImage to (backgroundImage == null),
        duration = if (findDecorationByTag(item.tag) == null) anchorDuration else null,
        isForced = true,
        isImageInsert = selected,
        applier = onTrim
    )
}

/**
 * The decoration layout's form (DecorationLayoutObserver): adds the decoration the view of
 * [decoration] draws with [displayObject] as a trim, or writes it into the trim that stands for the
 * view. [visible], [image] and [music] are the trim's animation model, key frames and chroma key
 * (the second of a pair: an existing trim keeps its own where the first is null; by default it
 * keeps all three). The trim is drawn as [compositeType]. With [resetTiming] a new trim is timed
 * from this call: it starts at the playhead and lasts [originalDurationUs]
 * (TrimConstant.DEFAULT_DURATION when not given), at most up to [maxTrimTime]; an existing trim
 * keeps its time. [doOnResultEvent] gets the trim.
 * [isCreatedFromByPreScale] tells that the trim is rebuilt after its text was scaled: the trim is the
 * same either way.
 */
@Suppress("UNUSED_PARAMETER")
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    decoration: DecorationItem,
    visible: Pair<AnimationModel?, Boolean> = null to true,
    image: Pair<KeyFrameModel?, Boolean> = null to true,
    music: Pair<ChromakeyData?, Boolean> = null to true,
    maxTrimTime: Long? = null,
    originalDurationUs: Long? = null,
    compositeType: TrimExpressionType = TrimExpressionType.DRAWER,
    resetTiming: Boolean = false,
    isCreatedFromByPreScale: Boolean = false,
    doOnResultEvent: ((Trim<*>) -> Unit)? = null
) {
    val timed = resetTiming && findDecorationByTag(decoration.tag) == null
    val start = frameCounter.get()
    val duration = originalDurationUs ?: TrimConstant.DEFAULT_DURATION
    val length = maxTrimTime?.let { minOf(duration, it - start) }?.takeIf { it > 0L } ?: duration
    applyTransition(
        target = displayObject,
        item = decoration,
        isEditing = visible,
        isOverlap = image,
        isVisible = music,
        storePosition = if (timed) start else null,
        duration = if (timed) length else null,
        expressionType = compositeType,
        isForced = true,
        applier = doOnResultEvent
    )
}

/**
 * The decoration layout's pre-scale (DecorationLayoutObserver.preScaleFont): a copy of the text
 * trim drawn by the view with [tag] whose text is pre-scaled to its shown scale
 * (TextScaleHelper.clampScale of the text's own scale), so that its font is drawn at the size it is
 * shown. Null when there is no such text, or when its pre-scale would change by less than [scale].
 */
fun EditorViewModel2.createDecorationTrim(tag: String, scale: Float): DecorationTrim? {
    val trim = findDecorationByTag(tag) ?: return null
    val item = trim.decorationItem as? DecorationTextItem ?: return null
    val preScaledValue = TextScaleHelper.clampScale(item.originalScaleX())
    if (abs(preScaledValue - item.scaledValue) < scale) return null
    return trim.copy().also { (it.decorationItem as DecorationTextItem).updatePreScaled(false, preScaledValue) }
}
