package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.plugin.media.model.component.TrimType
import com.quavetia.stuckyi.media.model.DecorationTrim
import com.quavetia.stuckyi.media.model.MosaicTrim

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
