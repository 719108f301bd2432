/*
 * Builds column-major 4x4 OpenGL matrices with android.opengl.Matrix for drawing a frame quad,
 * writing into caller-owned arrays that are reset to identity first. buildFillMatrix fits or crops
 * the source into a target size with optional mirroring and rotation. buildTransformMatrix places
 * the frame in a view from a VideoTransform's translation and scale, an aspect correction chosen
 * by the source's shape, a rotation and flag-driven flips.
 */
package com.quavetia.plugin.media.codec.common

import android.opengl.Matrix
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.plugin.media.model.VideoTransform
import unnamed.TimeUnits

class MatrixHelper {
    companion object {
        fun buildFillMatrix(
            outMvpMatrix: FloatArray,
            tempMatrix: FloatArray?,
            srcSize: SizeCompat,
            targetSize: SizeCompat,
            fillMode: FillMode,
            totalRotation: Float,
            frameRotation: Float = -1f,
            pendingMirrorX: Boolean = false,
            pendingMirrorY: Boolean = false
        ) {
            Matrix.setIdentityM(outMvpMatrix, 0)
            tempMatrix?.let { Matrix.setIdentityM(it, 0) }
            // A -1 factor mirrors that axis; it multiplies the fit or crop scale.
            val scaleX = if (pendingMirrorX) -1f else 1f
            val scaleY = if (pendingMirrorY) -1f else 1f
            // Fill modes other than fit and crop leave the identity matrix.
            when (fillMode) {
                FillMode.PRESERVE_ASPECT_FIT -> {
                    val scale = FillMode.computeFitScale(
                        totalRotation.toInt(),
                        srcSize.width,
                        srcSize.height,
                        targetSize.width,
                        targetSize.height
                    )
                    // Each Matrix call post-multiplies, so a vertex is rotated first and then
                    // scaled; the angle is negated, so a positive rotation turns clockwise in y-up
                    // GL space.
                    Matrix.scaleM(outMvpMatrix, 0, scale[0] * scaleX, scale[1] * scaleY, 1f)
                    if (totalRotation != 0f) {
                        Matrix.rotateM(outMvpMatrix, 0, -totalRotation, 0f, 0f, 1f)
                    }
                }

                FillMode.PRESERVE_ASPECT_CROP -> {
                    val scale = FillMode.computeCropScale(
                        totalRotation.toInt(),
                        srcSize.width,
                        srcSize.height,
                        targetSize.width,
                        targetSize.height
                    )
                    Matrix.scaleM(outMvpMatrix, 0, scale[0] * scaleX, scale[1] * scaleY, 1f)
                    if (totalRotation != 0f) {
                        Matrix.rotateM(outMvpMatrix, 0, -totalRotation, 0f, 0f, 1f)
                    }
                }

                else -> Unit
            }
        }

        fun buildTransformMatrix(
            outMvpMatrix: FloatArray,
            tempMatrix: FloatArray?,
            srcSize: SizeCompat,
            rotation: Rotation,
            frameRotation: Float = 0f,
            frameRotationFlags: Int = 0,
            videoTransform: VideoTransform? = null,
            viewSize: SizeCompat? = null,
            multiplyScale: (Float) -> Float = { it }
        ) {
            Matrix.setIdentityM(outMvpMatrix, 0)
            tempMatrix?.let { Matrix.setIdentityM(it, 0) }
            val scaleX = if (FlipCheck.isFlipHorizontal(frameRotationFlags)) -1f else 1f
            val scaleY = if (FlipCheck.isFlipVertical(frameRotationFlags)) -1f else 1f
            val totalRotation = rotation.rotation + frameRotation
            // Without a view size or a transform the result stays identity, ignoring rotation and
            // flips.
            if (viewSize == null || videoTransform == null) return

            val (ratioOffsetX, ratioOffsetY, initialScale) = when {
                // Landscape source: the quad is squashed to height/width and scaled by the view's
                // width/height, reduced when the source's height ratio exceeds the view's. E.g.
                // 1440x1080 (0.75) in a 1920x1080 view (0.5625) gives 1.7778 * 0.5625 / 0.75 =
                // 1.3333.
                srcSize.width > srcSize.height -> {
                    val heightRatio = srcSize.height.toFloat() / srcSize.width.toFloat()
                    val initialScale = viewSize.width.toFloat() / viewSize.height.toFloat()
                    val displayHeightRatio = viewSize.height.toFloat() / viewSize.width.toFloat()
                    // 横屏视频，正常设置
                    val offsetX = 1f
                    val offsetY = heightRatio
                    var scale = initialScale
                    if (viewSize.width <= viewSize.height) {
                        // 竖屏状态
                        if (TimeUnits.truncateToHundredths(heightRatio) > TimeUnits.truncateToHundredths(displayHeightRatio)) {
                            scale = displayHeightRatio
                        }
                    } else {
                        // 横屏状态
                        if (TimeUnits.truncateToHundredths(heightRatio) > TimeUnits.truncateToHundredths(displayHeightRatio)) {
                            scale *= displayHeightRatio / heightRatio
                        }
                    }
                    Triple(offsetX, offsetY, scale)
                }

                // Portrait source: the quad is squashed to width/height, and the scale becomes
                // view aspect over source aspect only when the source ratio is larger, e.g.
                // 1080x1920 (0.5625) in a 400x1000 view (0.4) gives 0.4 / 0.5625 = 0.711.
                srcSize.width < srcSize.height -> {
                    val widthRatio = srcSize.width.toFloat() / srcSize.height.toFloat()
                    val initialScale = viewSize.width.toFloat() / viewSize.height.toFloat()
                    if (TimeUnits.truncateToHundredths(widthRatio) > TimeUnits.truncateToHundredths(initialScale)) {
                        Triple(widthRatio, 1f, initialScale / widthRatio)
                    } else {
                        Triple(widthRatio, 1f, 1f)
                    }
                }

                else -> {
                    var scale: Float
                    scale = if (viewSize.width > viewSize.height) {
                        1f
                    } else {
                        viewSize.width.toFloat() / viewSize.height.toFloat()
                    }
                    Triple(1f, 1f, scale)
                }
            }
            // 先清除之前的变换
            Matrix.setIdentityM(outMvpMatrix, 0)
            // 应用平移变换
            Matrix.translateM(outMvpMatrix, 0, videoTransform.translateX, videoTransform.translateY, 0f)
            // 应用初步缩放
            Matrix.scaleM(outMvpMatrix, 0, initialScale, initialScale, 1f)
            // 应用额外的缩放
            val finalScaleX = videoTransform.scale
            val finalScaleY = videoTransform.scale
            // multiplyScale lets the caller adjust the user scale and defaults to identity. Since
            // every call post-multiplies, vertices are transformed in reverse call order: flip,
            // aspect stretch, rotation, user scale, initial scale, then translation.
            Matrix.scaleM(
                outMvpMatrix,
                0,
                multiplyScale(finalScaleX),
                multiplyScale(finalScaleY),
                1f
            )
            // 应用旋转
            Matrix.rotateM(outMvpMatrix, 0, -totalRotation, 0f, 0f, 1f)
            // 调整纵横比
            Matrix.scaleM(outMvpMatrix, 0, ratioOffsetX, ratioOffsetY, 1f)
            // 应用翻转
            Matrix.scaleM(outMvpMatrix, 0, scaleX, scaleY, 1f)
        }
    }
}
