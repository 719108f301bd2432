package com.quavetia.stuckyi.common.view.transform

import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin

/**
 * GL 변환 행렬 값을 View의 위치/스케일/회전 값으로 변환하는 인터페이스.
 */
interface ViewTransform {

    /**
     * Constructed from the first three lines of a 3x3 matrix; ZERO below keeps scale at 1, not 0.
     */
    data class ViewPosition(
        val width: Int,
        val height: Int,
        val translateX: Float,
        val translateY: Float,
        val scaleX: Float,
        val scaleY: Float,
        val rotation: Float
    ) {
        companion object {
            val ZERO = ViewPosition(0, 0, 0f, 0f, 1f, 1f, 0f)
        }
    }

    fun calculatePosition(
        rotation: Float,
        surfaceRect: RectF,
        graphicMatrixValues: FloatArray
    ): ViewPosition

    /**
     * ViewTransform 구현을 위한 내부 유틸.
     * 90°/270° 회전에서는 sin 성분으로, 그 외에는 cos 성분으로 scale을 구함.
     *
     * rotation=0에서 (scaleX, scaleY) = (graphicMatrixValues[0], graphicMatrixValues[4])
     * translationY = (graphicMatrixValues[5] / -2) * height
     */
    object PositionCalculator {

        /**
         * @param viewTransform 호출한 인스턴스 (계산에는 쓰이지 않음)
         * @param rotation 현재 view의 회전 각도 (도 단위)
         * @param surfaceRect view의 원본 사각형
         * @param graphicMatrixValues 3x3 행렬 값 (행 우선)
         */
        fun calculatePosition(
            viewTransform: ViewTransform,
            rotation: Float,
            surfaceRect: RectF,
            graphicMatrixValues: FloatArray
        ): ViewPosition {
            // At 180° this is -1, so dividing by it below turns a mirrored diagonal back into
            // positive scales.
            val rotationRatio = cos(Math.toRadians(rotation.toDouble()))

            // Matrix translation is in clip units where -1..1 spans the surface, so one unit is
            // half its size. Example: value 0.5 with width 1000 gives 250.
            val translateX = (graphicMatrixValues[2] / 2f * surfaceRect.width())
            // Negated because GL y points up while View y points down.
            val translateY = (graphicMatrixValues[5] / -2f * surfaceRect.height())

            // 90 gives 1, 270 gives 3, -90 gives -1 and 450 gives 1; anything not an exact odd
            // multiple of 90 uses the cos branch.
            val modRem = (rotation % 360) / 90f
            // Here cos is about 0, so the scale is read from the off-diagonal sin terms instead.
            val (scaleX, scaleY) = if (abs(modRem) == 1f || abs(modRem) == 3f) {
                val radian = Math.toRadians(rotation.toDouble())
                val sinValue = sin(radian)
                val x = (graphicMatrixValues[1] / sinValue).toFloat()
                val y = (graphicMatrixValues[3] / sinValue).toFloat()
                // Multiplying by the sign turns each value into its absolute value. The surface
                // aspect factors account for width and height trading places under a quarter turn.
                surfaceRect.height() * (y * sign(y)) / surfaceRect.width() to surfaceRect.width() * (x * sign(x)) / surfaceRect.height()
            } else {
                val x = (graphicMatrixValues[0] / rotationRatio).toFloat()
                val y = (graphicMatrixValues[4] / rotationRatio).toFloat()
                x to y
            }

            return ViewPosition(
                width = surfaceRect.width().toInt(),
                height = surfaceRect.height().toInt(),
                translateX = translateX,
                translateY = translateY,
                scaleX = scaleX,
                scaleY = scaleY,
                rotation = rotation
            )
        }
    }

    companion object
}
