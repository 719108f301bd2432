/*
 * Fills the given MVP matrix through MatrixHelper.buildFillMatrix, mapping the source size onto
 * the target size with FillMode.PRESERVE_ASPECT_FIT at zero degrees of rotation.
 */
package com.quavetia.plugin.media.codec.common

import com.quavetia.plugin.media.compat.SizeCompat

internal object MvpMatrixSetter : (FloatArray, FloatArray?, SizeCompat, SizeCompat) -> Unit {
    fun computeMvpMatrix(
        outMvpMatrix: FloatArray,
        transformMatrix: FloatArray?,
        srcSize: SizeCompat,
        targetSize: SizeCompat
    ) {
        // The second argument passed is null, not transformMatrix, so the incoming transform has
        // no effect on the result.
        MatrixHelper.buildFillMatrix(
            outMvpMatrix, null, srcSize, targetSize,
            FillMode.PRESERVE_ASPECT_FIT, Rotation.NORMAL.rotation.toFloat()
        )
    }

    override fun invoke(
        outMvpMatrix: FloatArray,
        transformMatrix: FloatArray?,
        srcSize: SizeCompat,
        targetSize: SizeCompat
    ) = computeMvpMatrix(outMvpMatrix, transformMatrix, srcSize, targetSize)
}
