/*
 * Builds 3x3 row-major affine matrices that place a layer on a surface, for
 * ViewTransform.PositionCalculator to turn into view position and scale. computeSourceMatrix
 * handles a layer with an empty VideoTransform. computePipMatrix adds the PiP fit, the base-scale
 * factor, crop, translation and rotation. Both methods build a 4x4 GL matrix, multiply it by an
 * orthographic projection whose x range is ±surface aspect, and pack the 2D part into one shared
 * array. Every call overwrites that array.
 */
package com.quavetia.stuckyi.common.view.transform

import android.graphics.RectF
import android.opengl.Matrix
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.VideoTransform
import com.quavetia.stuckyi.media.model.PipTrim
import unnamed.RenderMode

class PipTrimTransform : ViewTransform {
    /**
     * These 4x4 column-major scratch matrices are allocated on first use and reused by every call
     * on this instance.
     */
    private val transform by lazy { FloatArray(16) }
    private val pip by lazy { FloatArray(16) }
    private val crop by lazy { FloatArray(16) }
    private val combined by lazy { FloatArray(16) }
    private val projection by lazy { FloatArray(16) }
    private val output by lazy { FloatArray(16) }
    /**
     * Both compute methods return this same array.
     */
    private val outputFloat9 by lazy { FloatArray(9) }

    // 3x3 단위 행렬로 초기화
    private fun setIdentity(matrix: FloatArray) {
        for (i in matrix.indices) {
            matrix[i] = if (i == 0 || i == 4 || i == 8) 1f else 0f
        }
    }

    /**
     * Source 행렬: 기본 VideoTransform(VideoTransform.getEmpty())으로 계산한 3x3 행렬 값.
     */
    fun computeSourceMatrix(srcSize: SizeCompat, surfaceSize: SizeCompat): FloatArray {
        MatrixHelper.buildTransformMatrix(
            transform,
            output,
            srcSize,
            Rotation.NORMAL,
            0f,
            0,
            VideoTransform.getEmpty(),
            surfaceSize
        )

        // A 1920x1080 surface gives an aspect of 1.778. The ortho x range ±1.778 then scales x by
        // 0.5625, so one unit covers 540 px on both axes.
        val surfaceAspect = surfaceSize.width.toFloat() / surfaceSize.height

        Matrix.setIdentityM(projection, 0)
        Matrix.setIdentityM(combined, 0)
        Matrix.orthoM(projection, 0, -surfaceAspect, surfaceAspect, -1f, 1f, -1f, 1f)
        Matrix.multiplyMM(combined, 0, projection, 0, transform, 0)

        setIdentity(outputFloat9)
        // GL keeps the translation at 12 and 13 and stores the 2x2 column by column. Slot 4 (row
        // 0, column 1) goes to 1 and slot 1 (row 1, column 0) goes to 3.
        outputFloat9[2] = combined[12]
        outputFloat9[5] = combined[13]
        outputFloat9[0] = combined[0]
        outputFloat9[4] = combined[5]
        outputFloat9[1] = combined[4]
        outputFloat9[3] = combined[1]

        return outputFloat9
    }

    /**
     * PIP 행렬: 합성 스케일 + crop + translate/rotate.
     */
    fun computePipMatrix(
        data: PipTrim,
        surfaceSize: SizeCompat,
        useBaseScale: Boolean = false,
        noCrop: Boolean = false
    ): FloatArray {
        val srcSize = RenderMode.pickSize(data.source.srcSize.toSize(), data.source.outSize.toSize())
        // When templateOriginRatio is set, templateOriginSize derives the size from the fitted
        // one.
        val aspectedSize = PipFitter.fitToSurface(SizeCompat.fromSize(srcSize), surfaceSize).let {
            if (data.source.templateOriginRatio != null) {
                data.source.templateOriginSize(it)
            } else {
                it
            }
        }

        MatrixHelper.buildTransformMatrix(
            transform,
            output,
            aspectedSize,
            Rotation.NORMAL,
            VideoTransform.getEmpty().userRotationF,
            VideoTransform.getEmpty().flip,
            VideoTransform.getEmpty(),
            surfaceSize
        ) {
            // The lambda multiplies the value MatrixHelper passes in by pipToBaseMediaScale.
            it * data.source.pipToBaseMediaScale(surfaceSize, aspectedSize, useBaseScale)
        }

        // These are read before the legacy branch reuses transform as the output of pip × crop.
        val scaleX = transform[0]
        val scaleY = transform[5]

        val surfaceAspect = surfaceSize.width.toFloat() / surfaceSize.height

        val pipTransform = data.source.pipTransform
        val cropScaleX = pipTransform.cropScaleX
        val cropScaleY = pipTransform.cropScaleY

        Matrix.setIdentityM(projection, 0)
        Matrix.setIdentityM(combined, 0)
        Matrix.orthoM(
            projection, 0,
            -surfaceAspect, surfaceAspect,
            -1f, 1f,
            -1f, 1f
        )
        if (data.source.useLegacyCrop == true) {
            Matrix.setIdentityM(crop, 0)
            if (!noCrop) {
                // The y offset is negated to match GL's upward y, in the same way as translateY
                // below.
                Matrix.translateM(
                    crop, 0,
                    pipTransform.cropTransLeft - pipTransform.cropTransRight,
                    -(pipTransform.cropTransTop - pipTransform.cropTransBottom),
                    0f
                )
                Matrix.scaleM(crop, 0, cropScaleX, cropScaleY, 1f)
            }
            Matrix.setIdentityM(pip, 0)
            // translateX is multiplied by the aspect so that it spans the ±aspect x range. The
            // negated angle makes a positive userRotationF turn clockwise in GL's y-up space.
            Matrix.translateM(pip, 0, pipTransform.translateX * surfaceAspect, -pipTransform.translateY, 0f)
            Matrix.rotateM(pip, 0, -pipTransform.userRotationF, 0f, 0f, 1f)
            Matrix.scaleM(pip, 0, pipTransform.scaleX * scaleX, pipTransform.scaleY * scaleY, 1f)

            // transform = pip × crop, so each vertex is cropped first and then placed by the PiP
            // translate, rotate and scale.
            Matrix.multiplyMM(transform, 0, pip, 0, crop, 0)
            Matrix.multiplyMM(combined, 0, projection, 0, transform, 0)
        } else {
            Matrix.setIdentityM(pip, 0)
            // In this branch the crop scale folds into the PiP scale. With noCrop, the scale stays
            // 1 and the layer shifts by the crop centre, mapped from 0..1 to -1..1.
            val effectiveCropScaleX = if (noCrop) 1f else cropScaleX
            val effectiveCropScaleY = if (noCrop) 1f else cropScaleY
            val cropTransX = if (noCrop) {
                // The centre is left + cropScaleX/2. With left 0.5 and scale 0.5 the centre is
                // 0.75, so the shift is 0.5; a centred crop gives 0.
                val center = (pipTransform.cropTransLeft + (pipTransform.cropTransLeft + cropScaleX)) / 2f
                (center - 0.5f) * 2
            } else {
                0f
            }
            val cropTransY = if (noCrop) {
                val center = (pipTransform.cropTransTop + (pipTransform.cropTransTop + cropScaleY)) / 2f
                (center - 0.5f) * 2 * -1
            } else {
                0f
            }
            Matrix.translateM(pip, 0, pipTransform.translateX * surfaceAspect, -pipTransform.translateY, 0f)
            Matrix.rotateM(pip, 0, -pipTransform.userRotationF, 0f, 0f, 1f)
            Matrix.scaleM(
                pip,
                0,
                pipTransform.scaleX * scaleX * effectiveCropScaleX,
                pipTransform.scaleY * scaleY * effectiveCropScaleY,
                1f
            )
            // This translation is applied last, so it moves the vertices before rotation and
            // scale, in unscaled units.
            Matrix.translateM(pip, 0, -cropTransX, -cropTransY, 0f)

            Matrix.setIdentityM(combined, 0)
            Matrix.multiplyMM(combined, 0, projection, 0, pip, 0)
        }

        setIdentity(outputFloat9)
        outputFloat9[2] = combined[12]
        outputFloat9[5] = combined[13]
        outputFloat9[0] = combined[0]
        outputFloat9[4] = combined[5]
        outputFloat9[1] = combined[4]
        outputFloat9[3] = combined[1]

        return outputFloat9
    }

    /**
     * PositionCalculator reads slots 2 and 5 as translation and 0/4 or 1/3 as scale, which is the
     * layout packed above.
     */
    override fun calculatePosition(
        rotation: Float,
        surfaceRect: RectF,
        graphicMatrixValues: FloatArray
    ) = ViewTransform.PositionCalculator.calculatePosition(
        viewTransform = this,
        rotation = rotation,
        surfaceRect = surfaceRect,
        graphicMatrixValues = graphicMatrixValues
    )
}
