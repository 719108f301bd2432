package unnamed

import android.util.SizeF
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.media.model.MosaicTrim
import com.quavetia.stuckyi.ui.decoration.data.DecorationMosaicItem

/**
 * The exported size of a mosaic: its display scale on each axis times the mosaic's normalized
 * size ratio on the surface (DecorationMosaicItem.calcScaleRatios). MosaicMetaConverter divides
 * by the same ratios when a template is read back.
 */
object MosaicSizeCalculator {

    fun calculateZoomScale(
        mosaicTrim: MosaicTrim,
        surfaceSize: SizeCompat,
        scaleX: Float,
        scaleY: Float
    ): SizeF {
        val (ratioX, ratioY) = DecorationMosaicItem.calcScaleRatios(surfaceSize.width, surfaceSize.height)
        return SizeF(scaleX * ratioX, scaleY * ratioY)
    }
}
