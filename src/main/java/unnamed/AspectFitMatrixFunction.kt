/*
 * Builds an output matrix that scales the source size into the viewport while keeping its aspect
 * ratio, always with normal rotation, by delegating to MatrixHelper.buildFillMatrix. invoke
 * forwards to computeMatrix, so the object can be passed wherever the four-argument function type
 * is expected, such as the draw callback set in GlFrameController.
 */
package unnamed

import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat

/**
 * 按等比 fit 方式计算输出 MVP 矩阵。
 */
object AspectFitMatrixFunction : (FloatArray, FloatArray?, SizeCompat, SizeCompat) -> Unit {

    fun computeMatrix(
        output: FloatArray,
        textureMatrix: FloatArray?,
        srcOriginSize: SizeCompat,
        viewportSize: SizeCompat
    ) {
        MatrixHelper.buildFillMatrix(
            output,
            null,
            srcOriginSize,
            viewportSize,
            FillMode.PRESERVE_ASPECT_FIT,
            Rotation.NORMAL.rotation.toFloat()
        )
    }

    override fun invoke(
        outMatrix: FloatArray,
        textureMatrix: FloatArray?,
        sourceSize: SizeCompat,
        targetSize: SizeCompat
    ) {
        computeMatrix(outMatrix, textureMatrix, sourceSize, targetSize)
    }
}
