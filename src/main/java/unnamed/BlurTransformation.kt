package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blurs the loaded bitmap with a box blur of the given radius in pixels (BackgroundViewHolder's
 * blur previews). [id] is the background the preview belongs to; with the radius it keys Glide's
 * cache, so each id and strength is cached on its own. A radius below 1 leaves the bitmap as it is.
 */
class BlurTransformation(private val id: Int, private val radius: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (radius < 1) return toTransform
        val width = toTransform.width
        val height = toTransform.height
        val pixels = IntArray(width * height)
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Three box passes in each direction come close to a gaussian blur.
        repeat(3) {
            boxBlur(pixels, buffer, width, height, horizontal = true)
            boxBlur(buffer, pixels, width, height, horizontal = false)
        }
        val result = pool.get(width, height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** One box pass of [radius] along rows or columns, from [src] into [dst]. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        for (line in 0 until lines) {
            var a = 0; var r = 0; var g = 0; var b = 0
            fun at(i: Int): Int {
                val k = i.coerceIn(0, length - 1)
                return if (horizontal) src[line * width + k] else src[k * width + line]
            }
            for (i in -radius..radius) {
                val c = at(i)
                a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
            }
            val size = radius * 2 + 1
            for (i in 0 until length) {
                val out = ((a / size) shl 24) or ((r / size) shl 16) or ((g / size) shl 8) or (b / size)
                if (horizontal) dst[line * width + i] = out else dst[i * width + line] = out
                val leaving = at(i - radius)
                val entering = at(i + radius + 1)
                a += (entering ushr 24) - (leaving ushr 24)
                r += ((entering shr 16) and 0xff) - ((leaving shr 16) and 0xff)
                g += ((entering shr 8) and 0xff) - ((leaving shr 8) and 0xff)
                b += (entering and 0xff) - (leaving and 0xff)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("unnamed.BlurTransformation$id/$radius".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.id == id && other.radius == radius

    override fun hashCode(): Int = "unnamed.BlurTransformation$id/$radius".hashCode()
}
