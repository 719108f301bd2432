package com.quavetia.stuckyi.presentation.viewmodel

import com.quavetia.plugin.media.model.component.Trim
import com.quavetia.plugin.media.model.component.TrimExpressionType
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem

// The editor view model's part in auto captions: the captions of a clip go onto one free layer
// row as text trims.

/**
 * The lowest layer row of [hierarchyGroup] that no trim of that group uses anywhere between
 * [startTimeUs] and [endTimeUs] (ends included); one above the used rows when all are taken.
 */
fun EditorViewModel2.findAvailableLayer(hierarchyGroup: Int, startTimeUs: Long, endTimeUs: Long): Int {
    val usedRows = findTrims { it.type.hierarchyGroup == hierarchyGroup && it.anchor.intersect(startTimeUs, endTimeUs) }
        .map { it.anchor.layerHierarchy }
        .toSet()
    var row = 0
    while (row in usedRows) {
        row++
    }
    return row
}

/**
 * Adds a text trim drawn from [displayObject] on [layer], from [startTimeUs] for [durationUs],
 * drawn the [trimTimeType] way. With [needTracking] the new trim becomes the selected one (the
 * timeline follows it); a batch of captions passes false and is told to the stack once. The trim
 * is handed to [trimCallback].
 */
fun EditorViewModel2.addDecorationTrim(
    displayObject: GLDisplayObject,
    decorationItem: DecorationItem,
    layer: Int,
    startTimeUs: Long,
    durationUs: Long,
    trimTimeType: TrimExpressionType,
    needTracking: Boolean,
    trimCallback: (Trim<*>) -> Unit
) {
    trimCallback(addDecorationTrim(displayObject, decorationItem, null, null, null, layer, startTimeUs, durationUs, trimTimeType, false, needTracking))
}
