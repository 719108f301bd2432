package com.quavetia.stuckyi.ui.decoration.view

import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import unnamed.DecorationLayer
import kotlin.math.max

/**
 * addDecorationView in the form the text creator calls it.
 *
 * The view of [decorationItem] is captured as it is added when [sticker] is set; [textItemAction]
 * publishes its CREATE / UPDATE action to the layout's stack sender (the text creator adds its
 * trims itself, so it passes false). With [centerHorizontalEnabled] or [centerVerticalEnabled] a
 * changed view keeps its centre. [onUpdated] runs once the view is laid out, so that findViewByTag
 * finds it. The layout has no add animation, so [animationStyle] asks for none.
 */
@Suppress("UNUSED_PARAMETER")
fun DecorationLayout.addDecorationView(
    decorationItem: DecorationItem,
    sticker: Boolean,
    animationStyle: Boolean,
    onUpdated: (() -> Unit)?,
    textItemAction: Boolean,
    centerHorizontalEnabled: Boolean = false,
    centerVerticalEnabled: Boolean = false
) {
    addDecorationView(
        item = decorationItem,
        capture = sticker,
        sendCreate = textItemAction,
        onAdded = onUpdated?.let { Runnable { it() } },
        centerMode = centerHorizontalEnabled || centerVerticalEnabled
    )
}

/**
 * Brings the initial key frame transforms of [trims] in line with their display objects, as the
 * layout does when it lays the decorations out; [frameCounter] is the frame shown.
 */
@Suppress("UNUSED_PARAMETER")
fun DecorationLayout.updateKeyFrameTransforms(trims: List<DecorationLayer>, frameCounter: Long) {
    for (trim in trims) {
        val displayObject = trim.displayObject
        trim.keyFrameModel?.updateInitialKeyFrameTransform(
            displayObject.getObjectWidth(surfaceWidth, false).toInt(),
            displayObject.getObjectHeight(surfaceWidth, false).toInt(),
            trim.decorationItem,
            surfaceWidth,
            surfaceHeight,
            viewWidth,
            viewHeight
        )
    }
}

/**
 * The smallest scale the view of a decoration measured [width] × [height] may take with its
 * buttons still fitting: the larger of the two sides' minimum scales.
 */
fun DecorationItemView.Companion.computeScale(width: Int, height: Int): Float =
    max(DecorationItemView.computeScaleX(width.toFloat(), width.toFloat()), DecorationItemView.computeScaleY(height, height))
