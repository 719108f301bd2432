/*
 * Computes the pixel size and position of a caption sticker's box, built from the measured text
 * and the padding and margins of its boxes. contentPosition measures the text and takes the
 * largest padding on each side across all boxes, scaled by preScaledValue when the style is
 * pre-scaled. If any box stretches with FILL, calcStretchFill spans the parent width between the
 * smallest box margins. Otherwise calcStretchFit wraps the text in the padding. Both paths start
 * from stickerItem.calcPosition and shift the result by the padding.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import android.util.SizeF
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import unnamed.CaptionTextMeasurer
import unnamed.DensityUtils

class CaptionStickerContentSizeCalculator(override val params: Params) : ContentSizeCalculator<CaptionStickerContentSizeCalculator.Params, CaptionStickerContentSizeCalculator.Output> {

    private val captionSticker: CaptionSticker by lazy {
        params.captionTextStyle.captionSticker
    }

    /**
     * The sticker's owner item supplies the anchor type and translation used by calcPosition in
     * both stretch paths.
     */
    private val stickerItem: StickerItem by lazy {
        params.captionTextStyle.captionSticker.owner
    }

    /**
     * scaleY divides the content height in FILL mode, a positive identityContainerHeight replaces
     * that height, and includePad is passed to the measurer as hasShadowEffect.
     */
    data class Params(
        override val parentSize: Size,
        val font: String,
        val text: String,
        val pixelFontSize: Float,
        val captionTextStyle: CaptionTextStyle,
        val scaleY: Float,
        val identityContainerHeight: Int? = null,
        val includePad: Boolean
    ) : ContentSizeCalculator.Params

    /**
     * textWidthOffset carries the measurer's width offset in FIT mode and is 0 whenever a FILL box
     * exists.
     */
    data class Output(
        override val size: SizeF,
        override val position: PointF,
        val textWidthOffset: Float
    ) : ContentSizeCalculator.Output

    /**
     * Example: parent width 1080 with FILL boxes whose start margins are 16px and 24px and whose
     * end margin is 16px gives width 1080 - 16 - 16 = 1048, and x = 16.
     */
    private fun calcStretchFill(
        contentSize: SizeF,
        maxPadding: RectF,
        scaleY: Float,
        identityContainerHeight: Int? = null
    ): Pair<SizeF, PointF> {
        // This is only reached when a FILL box exists, so the first such box replaces both
        // MAX_VALUE starting values.
        var minPadding = Float.MAX_VALUE to Float.MAX_VALUE
        captionSticker.boxes.filter { it.boxStretchType == CaptionSticker.BoxStretchType.FILL }.forEach { box ->
            val startPadding = DensityUtils.dpToPx(box.boxMargin.start)
            val endPadding = DensityUtils.dpToPx(box.boxMargin.end)
            minPadding = minPadding.copy(
                first = minPadding.first.let {
                    if (startPadding < it) {
                        startPadding
                    } else {
                        it
                    }
                },
                second = minPadding.second.let {
                    if (endPadding < it) {
                        endPadding
                    } else {
                        it
                    }
                }
            )
        }

        val width = params.parentSize.width - minPadding.first - minPadding.second

        // This is computed for the stretched width, but only its y survives, because x is
        // overwritten by the start margin below.
        val calcedPos = stickerItem.calcPosition(stickerItem.anchorType, stickerItem.translateX, stickerItem.translateY, params.parentSize.width, params.parentSize.height, width, contentSize.height)

        val maxBoxPadding = maxPadding

        calcedPos.x = minPadding.first
        // Moves the box up by the top padding so that the padding sits above the text.
        calcedPos.y -= maxBoxPadding.top

        // A zero or null container height falls back to the scaled formula. For example, content
        // height 100, scaleY 2 and padding 8/8 give 100 / 2 + 8 + 8 = 66.
        val height = if (identityContainerHeight != null && identityContainerHeight > 0) {
            SizeF(width, (identityContainerHeight - (DecorationItemView.paddingDelta * 2)).toFloat())
        } else {
            SizeF(
                width,
                inverseHeightFromParentScale(contentSize.height, maxBoxPadding.top, maxBoxPadding.bottom, scaleY)
            )
        }

        return height to calcedPos
    }

    /**
     * calcPosition places the unpadded text, then the box grows by the padding and shifts up-left
     * so the text stays put. For example, 200x50 text with padding 10/8/10/8 becomes 220x66, moved
     * by (-10, -8).
     */
    private fun calcStretchFit(
        size: SizeF,
        maxPadding: RectF
    ): Pair<SizeF, PointF> {
        val calcedPos = stickerItem.calcPosition(stickerItem.anchorType, stickerItem.translateX, stickerItem.translateY, params.parentSize.width, params.parentSize.height, size.width, size.height)
        val maxBoxPadding = maxPadding

        calcedPos.x -= maxBoxPadding.left
        calcedPos.y -= maxBoxPadding.top

        return SizeF(size.width + maxBoxPadding.left + maxBoxPadding.right, size.height + maxBoxPadding.top + maxBoxPadding.bottom) to calcedPos
    }

    override fun contentPosition(): Output {
        val (contentSize, textWidthOffset) = CaptionTextMeasurer.measureCaptionSize(
            text = params.text,
            fontSize = params.pixelFontSize,
            fontResPath = params.font,
            sticker = captionSticker,
            unit = stickerItem,
            hasShadowEffect = params.includePad
        )

        var widthOffset = 0f
        // Starting at zero means a side with no positive padding stays 0, and a sticker without
        // boxes gets no padding.
        var maxPadding = RectF(0f, 0f, 0f, 0f)

        // box padding 계산 시 captionTextStyle이 preScaled인 경우 preScaledValue를 적용한다.
        val captionTextScale = if (params.captionTextStyle.preScaled) {
            params.captionTextStyle.preScaledValue
        } else {
            1f
        }

        captionSticker.boxes.forEach {
            val leftPadding = DensityUtils.dpToPx(it.boxPadding.left * captionTextScale)
            val topPadding = DensityUtils.dpToPx(it.boxPadding.top * captionTextScale)
            val rightPadding = DensityUtils.dpToPx(it.boxPadding.right * captionTextScale)
            val bottomPadding = DensityUtils.dpToPx(it.boxPadding.bottom * captionTextScale)
            if (leftPadding > maxPadding.left) {
                maxPadding.left = leftPadding
            }
            if (topPadding > maxPadding.top) {
                maxPadding.top = topPadding
            }
            if (rightPadding > maxPadding.right) {
                maxPadding.right = rightPadding
            }
            if (bottomPadding > maxPadding.bottom) {
                maxPadding.bottom = bottomPadding
            }
        }
        // A single FILL box is enough to switch the whole sticker to the fill layout.
        val hasStretchFillBox = captionSticker.boxes.any { box ->
            box.boxStretchType == CaptionSticker.BoxStretchType.FILL
        }

        // FILL 박스가 있으면 text width offset은 적용하지 않는다.
        val (sizeF, position) = if (hasStretchFillBox) {
            calcStretchFill(contentSize, maxPadding, params.scaleY, params.identityContainerHeight)
        } else {
            widthOffset = textWidthOffset
            calcStretchFit(contentSize, maxPadding)
        }

        return Output(sizeF, position, widthOffset)
    }

    companion object {
        /**
         * The companion helpers are pure arithmetic. For example, fromChildScale(100, 8, 8, 2) =
         * (100 - 16) / 2 = 42, while fromParentScale(100, 8, 8, 2) = 66.
         */
        fun inverseHeightFromParentScale(height: Float, paddingTop: Float, paddingBottom: Float, parentScale: Float): Float {
            return (height / parentScale) + paddingTop + paddingBottom
        }

        fun inverseHeightFromChildScale(height: Float, paddingTop: Float, paddingBottom: Float, childScale: Float): Float {
            return (height - paddingTop - paddingBottom) / childScale
        }
    }
}
