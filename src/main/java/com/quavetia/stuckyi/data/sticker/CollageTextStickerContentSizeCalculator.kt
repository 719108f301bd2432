/*
 * Computes the size and position of a collage text sticker. contentPosition first makes the
 * collage style lay out the text against the parent size, which fills collageWidth and
 * collageHeight. It then positions a box of that size relative to the root item through the
 * sticker owner's calcPositionFromRootItem, using that owner's anchor and translation. params is
 * mutable, so a new parent size or text can be set before the next call.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.PointF
import android.util.Size
import android.util.SizeF
import com.quavetia.stuckyi.ui.decoration.data.CollageTextStyle

class CollageTextStickerContentSizeCalculator(override var params: Params) : ContentSizeCalculator<CollageTextStickerContentSizeCalculator.Params, CollageTextStickerContentSizeCalculator.Output> {

    data class Params(
        override val parentSize: Size,
        val collageTextStyle: CollageTextStyle,
        val text: String
    ) : ContentSizeCalculator.Params

    data class Output(
        override val size: SizeF,
        override val position: PointF
    ) : ContentSizeCalculator.Output

    override fun contentPosition(): Output {
        params.collageTextStyle.calcRectAndNewLineText(
            params.text,
            params.parentSize.width,
            params.parentSize.height
        )
        val (contentSize, position) =
            run {
                // calcRectAndNewLineText 이후 collageWidth, collageHeight는 계산되어 있어야 한다.
                val createdRect = SizeF(params.collageTextStyle.collageWidth!!, params.collageTextStyle.collageHeight!!)

                // Inside with, this is the sticker's owner item, and this.owner supplies
                // contentsRootItem as the positioning reference.
                val position = with(params.collageTextStyle.collageTextSticker.owner) {
                    calcPositionFromRootItem(
                        rootItem = this.owner.contentsRootItem,
                        anchorType = this.anchorType,
                        translateX = this.translateX,
                        translateY = this.translateY,
                        parentWidth = params.parentSize.width,
                        parentHeight = params.parentSize.height,
                        objectWidth = createdRect.width,
                        objectHeight = createdRect.height
                    )
                }

                createdRect to position
            }

        return Output(contentSize, position)
    }
}
