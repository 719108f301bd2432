/*
 * Computes a text sticker's content size and its position inside its parent, and returns both as
 * Output. The size comes from the sticker's width and height passed through toFloatPx. The
 * position comes from the owning item's calcPositionFromRootItem. params is a var, so it can be
 * swapped between calls, and each call recomputes from the current values.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.PointF
import android.util.Size
import android.util.SizeF

import com.quavetia.stuckyi.engine.text.TextSticker

import unnamed.toFloatPx

class TextStickerContentSizeCalculator(
    override var params: Params
) : ContentSizeCalculator<TextStickerContentSizeCalculator.Params, TextStickerContentSizeCalculator.Output> {
    override fun contentPosition(): Output {
        val contentSize = SizeF(
            params.textSticker.width.toFloatPx(),
            params.textSticker.height.toFloatPx()
        )
        val owner = params.textSticker.owner
        // The position is resolved against the owner's owner's contentsRootItem, using the owner's
        // anchor type and translation together with the parent size and the size just computed.
        val contentPosition = owner.calcPositionFromRootItem(
            params.textSticker.owner.owner.contentsRootItem,
            owner.anchorType,
            owner.translateX,
            owner.translateY,
            params.parentSize.width,
            params.parentSize.height,
            contentSize.width,
            contentSize.height
        )

        return Output(contentSize, contentPosition)
    }

    data class Params(override val parentSize: Size, val textSticker: TextSticker) :
        ContentSizeCalculator.Params

    data class Output(override val size: SizeF, override val position: PointF) :
        ContentSizeCalculator.Output
}
