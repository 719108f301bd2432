/*
 * Computes the size and position of a background sticker inside a parent of a given pixel size.
 * contentPosition first derives the size from the sticker image's pixel dimensions and its stretch
 * type. Unless ignoreItemScale is set, it also applies the item's scale. It then passes that size,
 * with the sticker's anchor and translation, to the item's position calculation relative to the
 * owner's root item.
 */
package com.quavetia.stuckyi.data.sticker

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Log
import android.util.Size
import android.util.SizeF
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.ui.decoration.data.DecorationRectCalculator

class BackgroundContentSizeCalculator(
    override var params: Params
) : ContentSizeCalculator<
        BackgroundContentSizeCalculator.Params,
        BackgroundContentSizeCalculator.Output> {

    override fun contentPosition(): Output {
        val size = calcSize(params.baseDir, params.stickerItem, params.parentSize.width, params.parentSize.height)
        val position = params.stickerItem.calcPositionFromRootItem(
            params.stickerItem.owner.contentsRootItem,
            params.stickerItem.anchorType,
            params.stickerItem.translateX,
            params.stickerItem.translateY,
            params.parentSize.width,
            params.parentSize.height,
            size.width,
            size.height
        )

        return Output(
            size = size,
            position = position
        )
    }

    private fun calcSize(baseDir: String, stickerItem: StickerItem, parentWidth: Int, parentHeight: Int): SizeF {
        // Only BACKGROUND items are sized here; any other draw type, like an empty resource name
        // below, logs an error and yields a zero size.
        if (stickerItem.drawType != DrawType.BACKGROUND) {
            Log.e(DecorationRectCalculator::class.java.simpleName, "stickerItem drawType is not Background. current ${stickerItem.drawType}")
            return SizeF(0f, 0f)
        }

        if (stickerItem.resourceName.isEmpty()) {
            Log.e(DecorationRectCalculator::class.java.simpleName, "stickerItem resourceName is empty.")
            return SizeF(0f, 0f)
        }

        // When findResourcePath returns null, the path for frame 0 is used instead.
        val path = StickerBitmapLoader.findResourcePath(baseDir, stickerItem)
            ?: StickerBitmapLoader.resolveFramePath(baseDir, stickerItem, 0)
        // With ignoreItemScale set, the stretched size is returned unscaled.
        val scale = if (params.ignoreItemScale) 1f else stickerItem.scale
        val bitmapSize = getBitmapSize(path)

        // Stretch to the parent along one axis while keeping the bitmap's aspect ratio
        val size = when (stickerItem.stretchType) {
            // For example, a 200x100 bitmap in a parent 500 px tall becomes 1000x500; with scale
            // 0.5 the result is 500x250.
            StickerItem.StretchType.FILL_VERTICAL ->
                parentHeight.toFloat().let { height ->
                    bitmapSize.width * (height / bitmapSize.height) to height
                }
            // For example, the same 200x100 bitmap in a parent 400 px wide becomes 400x200.
            StickerItem.StretchType.FILL_HORIZONTAL ->
                parentWidth.toFloat().let { width ->
                    width to (bitmapSize.height * (width / bitmapSize.width))
                }
            else -> bitmapSize.width to bitmapSize.height
        }

        return SizeF(size.first * scale, size.second * scale)
    }

    // Decodes only the image bounds to read its dimensions
    private fun getBitmapSize(path: String): SizeF {
        // With inJustDecodeBounds set, decoding fills outWidth and outHeight on the options
        // without allocating pixels, so the options object itself carries the result.
        return BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }.also {
            ImageUtils.decodeUriBitmapWithOptions(
                PluginConfig.appContext,
                FileUri.getOrCreate(path).uri,
                it
            )
        }.let {
            SizeF(it.outWidth.toFloat(), it.outHeight.toFloat())
        }
    }

    /**
     * parentSize is in pixels and is the target for stretching; ignoreItemScale defaults to false,
     * so the item's scale applies.
     */
    data class Params(
        override val parentSize: Size,
        val stickerItem: StickerItem,
        val baseDir: String,
        val ignoreItemScale: Boolean = false
    ) : ContentSizeCalculator.Params

    data class Output(
        override val size: SizeF,
        override val position: PointF
    ) : ContentSizeCalculator.Output
}
