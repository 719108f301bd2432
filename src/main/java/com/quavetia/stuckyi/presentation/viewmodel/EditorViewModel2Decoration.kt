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

/** Has the decoration drawn by its own view or by the renderer ([type]). */
fun EditorViewModel2.updateDecorationExpression(tag: String, type: TrimExpressionType, refresh: Boolean) {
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
