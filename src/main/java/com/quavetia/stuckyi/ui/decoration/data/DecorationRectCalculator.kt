/*
 * Computes two things: the on-screen size of an image fitted into the screen area above the
 * collapsed control area, and the bounding rects of stickers on a surface of a given width and
 * height. Each rect method works the same way. It asks a content size calculator for the content's
 * size and position. It may then swap that position for the decoration item's stored position. It
 * pads the result by margin on all sides and writes it into the owner's decorationHelper. The
 * union methods combine background and text items. Only getItemsUnionRectAdjusted writes its
 * result back to each item.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.util.Size
import android.util.SizeF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.compat.widthRatioOrNull
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.sticker.BackgroundContentSizeCalculator
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.CaptionStickerContentSizeCalculator
import com.quavetia.stuckyi.data.sticker.CollageTextStickerContentSizeCalculator
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.TextStickerContentSizeCalculator
import com.quavetia.stuckyi.engine.text.TextSticker
import com.fendezo.vitacn.R
import unnamed.StoragePaths

object DecorationRectCalculator {
    private const val TAG = "b"
    /**
     * Read from resources when the object is first used, so the application context must exist by
     * then; subtracted from the screen height in both fitSize and getFitScale.
     */
    private val controlAreaHeightCollapse =
        StuckyiApplication.getContext().resources.getDimension(R.dimen.control_area_height_collapse).toInt()

    /**
     * Fit an image of [imageAspectWidthRatio] (width / height) into the screen
     * (screen width × (screen height - collapsed control area)).
     */
    fun fitSize(imageAspectWidthRatio: Double): SizeCompat {
        val screenSize = DisplayUtil.getScreenSizeCached()
        val width = screenSize.x
        val height = screenSize.y - controlAreaHeightCollapse
        var fitWidth: Int
        var fitHeight: Int
        // Images wider than tall fill the screen width; all others, square included, fill the
        // available height. E.g. ratio 2.0 on a 1080-wide screen gives 1080 × 540.
        if (imageAspectWidthRatio > 1) {
            fitWidth = width
            fitHeight = (fitWidth / imageAspectWidthRatio).toInt()
        } else {
            fitHeight = height
            fitWidth = (fitHeight * imageAspectWidthRatio).toInt()
        }

        // Only the height-filling branch can overflow the width. E.g. ratio 0.9 with 1500 px of
        // height gives 1350 wide on a 1080 screen; the ratio 1.25 then scales both sides down to
        // 1080 × 1200.
        if (fitWidth > width) {
            val ratio = fitWidth * 1f / width
            fitWidth = (fitWidth / ratio).toInt()
            fitHeight = (fitHeight / ratio).toInt()
        }

        return SizeCompat(fitWidth, fitHeight)
    }

    /**
     * Computes the union of all decoration item rects.
     * Background and text stickers contribute to the union; other items are skipped.
     */
    fun getItemsUnionRect(
        surfaceWidth: Int,
        surfaceHeight: Int,
        stickerItems: List<StickerItem>,
        margin: Float,
        decorationItem: DecorationItem,
    ): RectF {
        val itemRects = stickerItems.mapNotNull { item ->
            when {
                // Background items with an empty content size are skipped
                item.isBackgroundItem() -> {
                    // The background's size and position depend on the surface size and on the
                    // owner's first sticker file.
                    val (contentSize, contentPosition) = BackgroundContentSizeCalculator(
                        BackgroundContentSizeCalculator.Params(
                            Size(
                                surfaceWidth,
                                surfaceHeight
                            ),
                            item,
                            StoragePaths.firstStickerFilePath(item.owner.stickerId),
                        )
                    ).contentPosition()
                    // Backgrounds with no area are dropped here rather than joined into the union.
                    if (contentSize.width > 0 && contentSize.height > 0) {
                        item to RectF(
                            contentPosition.x,
                            contentPosition.y,
                            contentPosition.x + contentSize.width,
                            contentPosition.y + contentSize.height,
                        )
                    } else {
                        null
                    }
                }
                // Text stickers
                item.isTextItem() -> {
                    // The non-null assertion throws if an item reports itself as text but has no
                    // textSticker.
                    val textSticker = item.textSticker!!
                    val (contentSize, contentPosition) = TextStickerContentSizeCalculator(
                        TextStickerContentSizeCalculator.Params(
                            Size(surfaceWidth, surfaceHeight),
                            textSticker
                        )
                    ).contentPosition()
                    item to RectF(
                        contentPosition.x,
                        contentPosition.y,
                        contentPosition.x + contentSize.width,
                        contentPosition.y + contentSize.height,
                    )
                }
                // Other stickers are ignored
                else -> null
            }
        }

        // Android's RectF.union ignores empty rects and replaces an empty receiver with the other
        // rect. Starting from an empty RectF therefore gives the exact union of the non-empty
        // rects. With no rects left, the result is just (-margin, -margin, margin, margin).
        return RectF().apply {
            itemRects.forEach { union(it.second) }
            left -= margin
            top -= margin
            right += margin
            bottom += margin
        }
    }

    /**
     * Returns the item's scale first and its Z rotation second, read straight from the item
     * without any computation.
     */
    fun getScaleAndRotation(stickerItem: StickerItem): Pair<Float, Float> {
        return Pair(stickerItem.scale, stickerItem.rotateZ)
    }

    /**
     * Builds the aspect-preserving size that fitSize would reach before its width clamp and
     * compares it with fitSize's result. Returns the ratio that widthRatioOrNull gives, or 1 when
     * it gives null. The two sizes differ only when the clamp applied, e.g. ratio 0.9 with 1500 px
     * of height compares 1350 × 1500 with 1080 × 1200.
     */
    fun getFitScale(imageAspectWidthRatio: Double): Float {
        val screenSize = DisplayUtil.getScreenSizeCached()
        var width = screenSize.x
        var height = screenSize.y - controlAreaHeightCollapse
        if (imageAspectWidthRatio > 1) {
            height = (width / imageAspectWidthRatio).toInt()
        } else {
            width = (height * imageAspectWidthRatio).toInt()
        }
        val fitSize = fitSize(imageAspectWidthRatio)
        return SizeCompat(width, height).widthRatioOrNull(fitSize) ?: 1F
    }

    /**
     * Returns the Rect for a caption sticker.
     * Stores the computed rects in the owner's decorationHelper.
     */
    fun getCaptionRect(
        surfaceWidth: Int,
        surfaceHeight: Int,
        captionSticker: CaptionSticker,
        margin: Float,
        decorationItem: DecorationItem,
        checkUpdated: Boolean = false,
        maxWidth: Int? = null,
    ): RectF {
        val owner = captionSticker.owner
        // Casts that throw ClassCastException unless the item is a DecorationTextItem whose style
        // is a CaptionTextStyle; after the first cast, decorationItem is smart-cast for the rest
        // of the method.
        decorationItem as DecorationTextItem
        val font = decorationItem.textStyle as CaptionTextStyle
        // The template text is preferred over the current text; the assertion throws when both are
        // null.
        val text = (decorationItem.originalTemplateText ?: decorationItem.text)!!
        // Besides size and position, the calculator returns the max width it actually used, which
        // is stored in the helper below.
        val (textSize, textPosition, effectiveMaxWidth) = CaptionStickerContentSizeCalculator(
            CaptionStickerContentSizeCalculator.Params(
                Size(
                    surfaceWidth,
                    surfaceHeight,
                ),
                font.font,
                text,
                font.pixelFontSize,
                font,
                decorationItem.scaleY,
                maxWidth,
                font.includeFontPadding(),
            )
        ).contentPosition()
        // Once the owner's helper is marked updated, and unless checkUpdated asks for the
        // calculated layout, the stored item position is used instead of the calculated one.
        // Fil-type captions take only the y from it and keep the calculated x.
        val updatedTextPosition = if (!checkUpdated && owner.decorationHelper.updated) {
            if (decorationItem.isFilType()) {
                PointF(textPosition.x, decorationItem.position.y + margin)
            } else {
                // position is the container's top-left. With a fill box this round-trips:
                // position.x 100, margin 10 and minBoxMarginStart 8 put the text at 118, and the
                // container's left comes back to 118 - 10 - 8 = 100.
                PointF(
                    decorationItem.position.x + margin + captionSticker.minBoxMarginStart,
                    decorationItem.position.y + margin
                )
            }
        } else {
            textPosition
        }

        val textRect = RectF(
            updatedTextPosition.x,
            updatedTextPosition.y,
            updatedTextPosition.x + textSize.width,
            updatedTextPosition.y + textSize.height
        )
        // The container is the text rect grown by margin on every side.
        val containerRect = RectF(textRect).apply {
            left -= margin
            top -= margin
            right += margin
            bottom += margin
        }
        // A fill box widens the container only horizontally, by start and end margins that may
        // differ.
        if (captionSticker.hasFillBox) {
            containerRect.left -= captionSticker.minBoxMarginStart
            containerRect.right += captionSticker.minBoxMarginEnd
        }

        val surfaceSize = SizeF(surfaceWidth.toFloat(), surfaceHeight.toFloat())
        // The helper receives the surface size, both rects, the margin and the effective max
        // width, so later calls can rebuild positions from it.
        owner.decorationHelper.update(surfaceSize, containerRect, textRect, margin, effectiveMaxWidth)
        return containerRect
    }

    /**
     * Returns the Rect for a text sticker.
     * Stores the computed rects in the owner's decorationHelper.
     */
    fun getTextRect(
        surfaceWidth: Int,
        surfaceHeight: Int,
        textSticker: TextSticker,
        margin: Float,
        decorationItem: DecorationItem,
        checkUpdated: Boolean = false,
    ): RectF {
        // Same flow as getCaptionRect, without casts, a fill box or a max width.
        val owner = textSticker.owner
        val (textSize, textPosition) = TextStickerContentSizeCalculator(
            TextStickerContentSizeCalculator.Params(
                Size(
                    surfaceWidth,
                    surfaceHeight,
                ),
                textSticker
            )
        ).contentPosition()
        // position is the container's top-left. E.g. position (50, 80) and margin 12 put the text
        // at (62, 92), and padding brings the container back to (50, 80).
        val updatedTextPosition = if (!checkUpdated && owner.decorationHelper.updated) {
            PointF(decorationItem.position.x + margin, decorationItem.position.y + margin)
        } else {
            textPosition
        }
        val textRect = RectF(
            updatedTextPosition.x,
            updatedTextPosition.y,
            updatedTextPosition.x + textSize.width,
            updatedTextPosition.y + textSize.height
        )
        val containerRect = RectF(textRect).apply {
            left -= margin
            top -= margin
            right += margin
            bottom += margin
        }
        val surfaceSize = SizeF(surfaceWidth.toFloat(), surfaceHeight.toFloat())
        owner.decorationHelper.update(surfaceSize, containerRect, textRect, margin)

        Log.d(
            TAG,
            "updateAndGetContainerPosition textSticker, containerRect: $containerRect, position: $updatedTextPosition, rect: $textRect" +
                    " surfaceSize: $surfaceSize "
        )
        return containerRect
    }

    /**
     * Returns the Rect for a collage text sticker.
     * Stores the computed rects in the owner's decorationHelper.
     */
    fun getCollageRect(
        surfaceWidth: Int,
        surfaceHeight: Int,
        collageTextStyle: CollageTextStyle,
        margin: Float,
        decorationItem: DecorationItem,
        checkUpdated: Boolean = false,
    ): RectF {
        // The owner is reached through the style's collage sticker rather than through the
        // decoration item.
        val owner = collageTextStyle.collageTextSticker.owner
        // The cast throws unless the item is a DecorationTextItem; its text, which may differ from
        // what the style holds, is what gets measured.
        val (textSize, textPosition) = CollageTextStickerContentSizeCalculator(
            CollageTextStickerContentSizeCalculator.Params(
                Size(surfaceWidth, surfaceHeight),
                collageTextStyle,
                (decorationItem as DecorationTextItem).text
            )
        ).contentPosition()
        // Same position rule as getTextRect: the stored position is the container's top-left, so
        // the margin is added back for the text.
        val updatedTextPosition = if (!checkUpdated && owner.decorationHelper.updated) {
            PointF(decorationItem.position.x + margin, decorationItem.position.y + margin)
        } else {
            textPosition
        }
        val textRect = RectF(
            updatedTextPosition.x,
            updatedTextPosition.y,
            updatedTextPosition.x + textSize.width,
            updatedTextPosition.y + textSize.height,
        )
        val containerRect = RectF(textRect).apply {
            left -= margin
            top -= margin
            right += margin
            bottom += margin
        }
        val surfaceSize = SizeF(surfaceWidth.toFloat(), surfaceHeight.toFloat())
        owner.decorationHelper.update(surfaceSize, containerRect, textRect, margin)
        return containerRect
    }

    /**
     * Computes the union of decoration item rects and stores it in each item's decorationHelper.
     * Background and text stickers contribute to the union; other items are skipped.
     */
    fun getItemsUnionRectAdjusted(
        surfaceWidth: Int,
        surfaceHeight: Int,
        stickerItems: List<StickerItem>,
        margin: Float,
        decorationItem: DecorationItem,
        checkUpdated: Boolean = false,
        isBitmap: Boolean = false,
    ): RectF {
        // Differs from getItemsUnionRect in three ways. isBitmap is passed to the background
        // calculator. Each item's own helper decides whether its stored offset replaces the
        // calculated position. Every kept item's helper is updated afterwards.
        val itemRects = stickerItems.mapNotNull { item ->
            when {
                // Background items with an empty content size are skipped
                item.isBackgroundItem() -> {
                    val contentSizeCalculator = BackgroundContentSizeCalculator(
                        BackgroundContentSizeCalculator.Params(
                            Size(
                                surfaceWidth,
                                surfaceHeight
                            ),
                            item,
                            StoragePaths.firstStickerFilePath(item.owner.stickerId),
                            isBitmap,
                        )
                    )
                    val (textSize, textPosition) = contentSizeCalculator.contentPosition()
                    // The shared decorationItem.position is offset by this item's stored view
                    // margins. E.g. position (200, 300) with margins (15, 40) puts the item at
                    // (215, 340).
                    val updatedTextPosition = if (!checkUpdated && item.decorationHelper.updated)
                        PointF(
                            decorationItem.position.x + item.decorationHelper.viewLeftMargin,
                            decorationItem.position.y + item.decorationHelper.viewTopMargin,
                        ) else textPosition
                    // The size check comes after the position choice; a zero-size background is
                    // left out of the union and its helper is not updated.
                    if (textSize.width > 0 && textSize.height > 0) {
                        item to RectF(
                            updatedTextPosition.x,
                            updatedTextPosition.y,
                            updatedTextPosition.x + textSize.width,
                            updatedTextPosition.y + textSize.height,
                        )
                    } else {
                        null
                    }
                }
                item.isTextItem() -> {
                    val textSticker = item.textSticker!!
                    val contentSizeCalculator = TextStickerContentSizeCalculator(
                        TextStickerContentSizeCalculator.Params(
                            Size(surfaceWidth, surfaceHeight),
                            textSticker
                        )
                    )
                    val (textSize, textPosition) = contentSizeCalculator.contentPosition()
                    // Text items are kept even at zero size; union ignores their empty rect, yet
                    // their helper is still updated below.
                    val updatedTextPosition = if (!checkUpdated && item.decorationHelper.updated)
                        PointF(
                            decorationItem.position.x + item.decorationHelper.viewLeftMargin,
                            decorationItem.position.y + item.decorationHelper.viewTopMargin
                        ) else textPosition
                    item to RectF(
                        updatedTextPosition.x,
                        updatedTextPosition.y,
                        updatedTextPosition.x + textSize.width,
                        updatedTextPosition.y + textSize.height,
                    )
                }
                // Other stickers are ignored
                else -> null
            }
        }

        // Compute the union including margins beforehand
        val unionRect = RectF().apply {
            // The union plus margin forms the group's container, so the items' positions are not
            // offset by margin here, unlike the single-sticker methods.
            itemRects.forEach { union(it.second) }
            left -= margin
            top -= margin
            right += margin
            bottom += margin
        }

        // Store the union rect in each item's decorationHelper
        val surfaceSize = SizeF(surfaceWidth.toFloat(), surfaceHeight.toFloat())
        // Every kept item stores the same union as its container and its own rect as content, with
        // no max width.
        itemRects.forEach {
            it.first.decorationHelper.update(
                surfaceSize,
                unionRect,
                it.second,
                margin,
            )
        }
        return unionRect
    }
}
