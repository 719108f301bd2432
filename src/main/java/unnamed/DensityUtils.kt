/*
 * Converts between dp, font sizes and pixels using the system display metrics, and measures
 * straight-line distances in 2D and 3D. The density is read again on each conversion, so nothing
 * is cached. The alias functions forward to dpToPx or pxToDp, and the Int-returning ones round
 * that Float result.
 */
package unnamed

import android.content.res.Resources
import android.graphics.PointF
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Conversions between density-independent units (dp, font sizes) and pixels, by the display's
 * density. The callers name the same conversion in several ways; each name is kept here.
 */
object DensityUtils {

    /**
     * Resources.getSystem() gives the system-wide display metrics, not those of a particular
     * activity or configuration override. The getter reads them anew on each access.
     */
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    private val scaledDensity: Float
        get() = Resources.getSystem().displayMetrics.scaledDensity

    @JvmStatic fun dpToPx(dp: Float): Float = dp * density
    @JvmStatic fun dpToPx(dp: Int): Float = dp * density
    @JvmStatic fun dipToPx(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun dpToPxFloat(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun toPx(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun toPixel(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun toPixelSize(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun intToPx(dp: Int): Float = dpToPx(dp)
    @JvmStatic fun pixelSizeOf(dp: Int): Float = dpToPx(dp)
    @JvmStatic fun scale(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun scaleForDensity(dp: Float): Float = dpToPx(dp)
    @JvmStatic fun scaleToDensity(dp: Float): Float = dpToPx(dp)

    /**
     * roundToInt rounds ties upward: at density 1.5, 3 dp is 4.5 px and becomes 5.
     */
    @JvmStatic fun dipToPxInt(dp: Float): Int = dpToPx(dp).roundToInt()
    @JvmStatic fun dpToPxInt(dp: Float): Int = dpToPx(dp).roundToInt()
    @JvmStatic fun toIntPx(dp: Float): Int = dpToPx(dp).roundToInt()
    @JvmStatic fun scaleToInt(dp: Float): Int = dpToPx(dp).roundToInt()

    /** Font sizes follow the user's font scale as well as the density. */
    @JvmStatic fun fontSizeToPx(sp: Float): Float = sp * scaledDensity

    /**
     * This is the inverse of dpToPx: at density 2.0, 90 px is 45 dp. The Int overload is divided
     * as a Float, so nothing is truncated.
     */
    @JvmStatic fun pxToDp(px: Int): Float = px / density
    @JvmStatic fun pxToDp(px: Float): Float = px / density
    @JvmStatic fun pixelToDp(px: Int): Float = pxToDp(px)
    @JvmStatic fun toDp(px: Float): Float = pxToDp(px)
    @JvmStatic fun toDp(px: Int): Float = pxToDp(px)

    @JvmStatic fun round(value: Float): Int = value.roundToInt()

    /**
     * Euclidean distance in the plane: points (0,0) and (3,4) give sqrt(9 + 16) = 5.
     */
    @JvmStatic
    fun getDistance(a: PointF, b: PointF): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return sqrt(dx * dx + dy * dy)
    }

    @JvmStatic
    fun getDistance3D(x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        val dz = z1 - z2
        return sqrt(dx * dx + dy * dy + dz * dz)
    }
}
