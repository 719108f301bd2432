/*
 * Fills outMvpMatrix through MatrixHelper.buildFillMatrix so that a source of srcSize is scaled
 * into targetSize with its aspect ratio kept (fit mode) and no rotation. VideoTranscoder installs
 * it as a GlRenderer draw callback.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

object MatrixSetup : (FloatArray, FloatArray?, SizeCompat, SizeCompat) -> Unit {
    override fun invoke(
        outMvpMatrix: FloatArray,
        stMatrix: FloatArray?,
        srcSize: SizeCompat,
        targetSize: SizeCompat,
    ) {
        MatrixHelper.buildFillMatrix(
            outMvpMatrix,
            null,
            srcSize,
            targetSize,
            FillMode.PRESERVE_ASPECT_FIT,
            Rotation.NORMAL.rotation.toFloat(),
        )
    }
}
