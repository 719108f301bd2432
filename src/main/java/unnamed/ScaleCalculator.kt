package unnamed

import android.graphics.BitmapFactory
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem

/**
 * The template scale of an image decoration: the loader fits the image inside the canvas and
 * multiplies the template scale by that fit ratio, so the template scale is the decoration's
 * scale divided by the fit ratio of its image on the surface. Like the other transforms, the
 * vertical scale stands for both axes.
 */
object ScaleCalculator {

    val instance: ScaleCalculator
        get() = this

    fun calculateScale(
        decorationImageItem: DecorationImageItem,
        surfaceSize: SizeCompat,
        scaleX: Float,
        scaleY: Float,
    ): Double {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(decorationImageItem.filePath, bounds)
        // An image that cannot be measured keeps its scale as it is.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || surfaceSize.width <= 0 || surfaceSize.height <= 0) {
            return scaleY.toDouble()
        }
        val fit = minOf(
            surfaceSize.width.toDouble() / bounds.outWidth,
            surfaceSize.height.toDouble() / bounds.outHeight
        )
        return scaleY / fit
    }
}
