/*
 * Sizes a decoration item before layout by asking its host view for the content size.
 * measurePreSize keeps the requested size only when the width is WRAP_CONTENT and otherwise resets
 * both values to WRAP_CONTENT. A text host or an image host can then replace both values, while
 * any other host leaves them as they are. Both scale rectangles are empty.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.ViewGroup
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationItem
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextItem

class EditorDecorationItemView : DecorationItemView {

    /**
     * isWidthFit and isHeightFit appear in the opposite order from the target constructor but
     * still reach the matching parameters; attrs is null and the style is 0.
     */
    constructor(uiDecoration: DecorationHost, item: DecorationItem, parentViewSize: Point, context: Context, isWidthFit: Boolean, isHeightFit: Boolean, isMoveContentLayout: Boolean) : this(uiDecoration, item, parentViewSize, isHeightFit, isWidthFit, isMoveContentLayout, context, null, 0)

    constructor(uiDecoration: DecorationHost, item: DecorationItem, parentViewSize: Point, isHeightFit: Boolean, isWidthFit: Boolean, isMoveContentLayout: Boolean, context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(uiDecoration, item, parentViewSize, isHeightFit, isWidthFit, isMoveContentLayout, context)

    override fun measurePreSize(inputWidth: Int, inputHeight: Int, widthPadding: Int, heightPadding: Int, decorationItem: DecorationItem, isHorizontal: Boolean): Size {
        var outputWidth = inputWidth
        var outputHeight = inputHeight
        if (inputWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {
            outputHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            outputWidth = outputHeight
        }

        uiDecoration.let {
            when(it){
                is DecorationTextView -> {
                    // The item must be a DecorationTextItem here or the cast throws; the host
                    // measures it against the parent size and the orientation.
                    decorationItem as DecorationTextItem

                    val maxWidthConfig = decorationItem.textStyle.bgSource?.maxWidth

                    val contentSize = it.getContentSize(decorationItem, parentViewSize.x, parentViewSize.y, isHorizontal)
                    outputWidth = contentSize.width
                    outputHeight = contentSize.height
                }
                is ImageDecorationView -> {
                    decorationItem as DecorationImageItem
                    // A null container size keeps the earlier values, which are either
                    // WRAP_CONTENT or the inputs.
                    it.getContainerSize(decorationItem)?.let { size ->
                        outputWidth = size.width.toInt()
                        outputHeight = size.height.toInt()
                    }
                }
            }
        }

        return Size(outputWidth, outputHeight)
    }

    override val scaleHeightLayout = RectF()
    override val scaleWidthLayout = RectF()

}
