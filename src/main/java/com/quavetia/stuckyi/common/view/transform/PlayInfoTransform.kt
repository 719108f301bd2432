package com.quavetia.stuckyi.common.view.transform

import android.graphics.RectF
import android.opengl.Matrix
import com.quavetia.plugin.media.codec.common.MatrixHelper
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.MediaPlayInfo

class PlayInfoTransform : ViewTransform {
    /**
     * Scratch buffers reused by every computeTransform call.
     */
    private val transformMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val tempMatrix = FloatArray(16)

    /**
     * computeTransform returns this same array every time, so the next call overwrites values a
     * caller still holds.
     */
    private val output by lazy {
        FloatArray(9)
    }

    // 3x3 단위 행렬로 초기화
    private fun setIdentity(matrix: FloatArray) {
        for (i in matrix.indices) {
            matrix[i] = if (i == 0 || i == 4 || i == 8) 1f else 0f
        }
    }

    /**
     * GL 변환 행렬을 3x3 행렬 값으로 계산
     * 1. MatrixHelper.buildTransformMatrix()로 user transform(userRotationF, flip) 적용
     * 2. crop 스케일 적용 (noCrop=true이면 crop 중심 이동만 적용)
     * 3. orthoM 투영
     * 4. 2D affine 3x3으로 변환 후 반환
     *
     * @param data 미디어 재생 정보 (크롭, 회전 등)
     * @param surfaceSize 렌더링 대상 surface 크기
     * @param noFlip false이면 flip 적용, true(기본)이면 무시
     * @param noCrop crop 스케일 무시
     */
    fun computeTransform(
        data: MediaPlayInfo,
        surfaceSize: SizeCompat,
        noFlip: Boolean = true,
        noCrop: Boolean = false
    ): FloatArray {
        val aspectedViewportSize = data.getAspectSize(surfaceSize)
        MatrixHelper.buildTransformMatrix(
            transformMatrix,
            null,
            aspectedViewportSize,
            Rotation.NORMAL,
            data.transform.userRotationF,
            if (noFlip) 0 else data.transform.flip,
            data.transform,
            surfaceSize
        )

        // Only one of crop scale and crop shift takes effect: with noCrop the scale is 1,
        // otherwise the shift is 0.
        val cropScaleX = if (noCrop) 1f else data.transform.cropScaleX
        val cropScaleY = if (noCrop) 1f else data.transform.cropScaleY
        val cropTransX = if (noCrop) {
            // Maps the crop center from 0..1 to -1..1. Example: left 0.25 with width 0.5 gives
            // center 0.5 and shift 0.
            val center =
                (data.transform.cropTransLeft +
                    (data.transform.cropTransLeft + data.transform.cropScaleX)) / 2f
            (center - 0.5f) * 2
        } else {
            0f
        }

        val cropTransY = if (noCrop) {
            val center =
                (data.transform.cropTransTop +
                    (data.transform.cropTransTop + data.transform.cropScaleY)) / 2f
            (center - 0.5f) * 2 * -1
        } else {
            0f
        }
        val scale = (surfaceSize.width.toFloat() / surfaceSize.height).let {
            // Only a zero ratio from a zero width is equal to its negation; 1 is used so the ortho
            // left and right bounds stay apart.
            if (-it == it) 1f else it
        }

        Matrix.scaleM(transformMatrix, 0, cropScaleX, cropScaleY, 1f)
        Matrix.translateM(transformMatrix, 0, -cropTransX, -cropTransY, 0f)

        Matrix.setIdentityM(projectionMatrix, 0)
        Matrix.setIdentityM(tempMatrix, 0)
        Matrix.orthoM(
            projectionMatrix, 0,
            -scale, scale,
            -1f, 1f,
            -1f, 1f
        )
        // Result is projection times transform, so the projection acts after the user and crop
        // transform.
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, transformMatrix, 0)

        setIdentity(output)
        // Only the 2D affine part is kept; GL translation sits at 12 and 13 and the z and
        // perspective terms are dropped.
        output[2] = tempMatrix[12]
        output[5] = tempMatrix[13]
        output[0] = tempMatrix[0]
        output[4] = tempMatrix[5]
        // GL 열 우선(column-major)을 행 우선(row-major)으로 변환: m[1] = GL[4], m[3] = GL[1]
        output[1] = tempMatrix[4]
        output[3] = tempMatrix[1]

        return output
    }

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
