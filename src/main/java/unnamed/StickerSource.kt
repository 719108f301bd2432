/*
 * Describes a sticker either as a bitmap, which may be null, or as a texture id with its media
 * size.
 */
package unnamed

import android.graphics.Bitmap
import com.quavetia.plugin.media.compat.SizeCompat

sealed class StickerSource {
    class BitmapSource(val filePath: String, stickerId: Long, val bitmap: Bitmap?) : StickerSource()
    class TextureSource(val filePath: String, stickerId: Long, val textureId: Int, val mediaSize: SizeCompat) : StickerSource()
}
