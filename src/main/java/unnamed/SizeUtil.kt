package unnamed

import android.util.Size
import com.quavetia.plugin.media.codec.common.Rotation
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Frame size arithmetic for the media drawers.
 */
object SizeUtil {

    /**
     * The size after turning by rotation: a quarter turn swaps width and height.
     */
    @JvmStatic
    fun rotate(width: Int, height: Int, rotation: Rotation): Size =
        if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
            Size(height, width)
        } else {
            Size(width, height)
        }

    /**
     * The largest size with the aspect of the source as shown (rotatedSrc; src turned by rotation)
     * that fits inside out. An empty source or output gives out unchanged.
     */
    @JvmStatic
    fun fitAspect(src: Size, rotatedSrc: Size, out: Size, rotation: Rotation): Size {
        val shown = if (rotatedSrc.width > 0 && rotatedSrc.height > 0) {
            rotatedSrc
        } else {
            rotate(src.width, src.height, rotation)
        }
        if (shown.width <= 0 || shown.height <= 0 || out.width <= 0 || out.height <= 0) return out
        val scale = min(out.width.toFloat() / shown.width, out.height.toFloat() / shown.height)
        return Size(
            max(1, (shown.width * scale).roundToInt()),
            max(1, (shown.height * scale).roundToInt())
        )
    }
}
