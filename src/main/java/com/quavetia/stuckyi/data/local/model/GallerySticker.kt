/*
 * Describes a sticker made from a gallery image. Construction reads only the image bounds and
 * whether the file is a GIF. Callers then ask for a display size fitted to a screen, or for a
 * thumbnail path built from stickerId.
 */
package com.quavetia.stuckyi.data.local.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.codec.common.ImageUtils
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.config.PluginConfig
import com.quavetia.plugin.media.model.FileUri
import unnamed.GalleryStickerPack
import unnamed.EffectCategory
import unnamed.StoragePaths

@Keep
class GallerySticker(
        var videoId: Long,
        var originalFilePath: String) {

    var mId: Long = 0
    var stickerId: Long = 0
    var timeStamp: Long = System.currentTimeMillis()
    var decoType: Int = EffectCategory.STICKER.value
    var categoryId: Long = GalleryStickerPack.packId
    var originalPhotoWidth: Int = 0
    var originalPhotoHeight: Int = 0
    var isGif: Boolean = false

    // Converts between gallery sticker ids and legacy sticker ids
    companion object {
        /**
         * Gallery offset 20000000 becomes legacy offset 3000000, so 20000005 maps to 3000005.
         */
        fun toLegacyId(newId: Long): Long = 3000000 + (newId - 20000000)
        fun toGalleryId(legacyId: Long): Long = 20000000 + legacyId
    }

    /**
     * This constructor leaves videoId at 0.
     */
    constructor(originalFilePath: String) : this(0, originalFilePath)

    init {
        if (originalFilePath.isNotEmpty()) {
            val options = android.graphics.BitmapFactory.Options()
            // Only outWidth and outHeight are filled and no bitmap is kept. An empty path skips
            // this block and leaves both sizes at 0, which getPreferStickerSize treats as unknown.
            options.inJustDecodeBounds = true
            ImageUtils.decodeUriBitmapWithOptions(PluginConfig.appContext, FileUri.getOrCreate(originalFilePath).uri, options)
            originalPhotoWidth = options.outWidth
            originalPhotoHeight = options.outHeight
            // The check ignores case, so ".GIF" also counts.
            isGif = originalFilePath.endsWith(".gif", true)
        }
    }

    fun getThumbnailPath(): String {
        return StoragePaths.stickerThumbPath + stickerId + "/thumb.png"
    }

    fun getPreferStickerSize(screenSize: SizeCompat): SizeCompat {
        // A zero dimension returns 0x0 instead of dividing by zero below.
        if (originalPhotoWidth == 0 || originalPhotoHeight == 0) {
            return SizeCompat(0, 0)
        }

        // Images that already fit keep their native size and are never upscaled.
        if (originalPhotoWidth <= screenSize.width && originalPhotoHeight <= screenSize.height) {
            return SizeCompat(originalPhotoWidth, originalPhotoHeight)
        }

        val photoRatio = originalPhotoWidth.toFloat() / originalPhotoHeight
        val screenRatio = screenSize.width.toFloat() / screenSize.height

        var stickerWidth = screenSize.width
        var stickerHeight = screenSize.height

        // Fits by aspect ratio. A 1080x1920 screen (0.5625) with a 2000x1000 photo (2.0) takes the
        // else branch, which gives 1080x540.
        if (screenRatio > photoRatio) {
            stickerWidth = (screenSize.height * photoRatio).toInt()
        } else {
            stickerHeight = (screenSize.width / photoRatio).toInt()
        }

        return SizeCompat(stickerWidth, stickerHeight)
    }
}
