/*
 * Holds the settings of a picture-in-picture mask (shape type, gradient intensity, inversion,
 * normalized center, scale and rotation) and turns them into OpenGL matrices for drawing the mask
 * shape. calcMatrix first resets both output matrices to identity, then builds srcMatrix from
 * translate, rotate and scale steps chosen by the mask type. The companion converts iOS mask data
 * into this form, rescaling by aspect ratio and moving centers into the -1..1 range. copy, diff
 * and normalize work only on the eight constructor values, so viewTranslateX and viewTranslateY
 * are never copied or compared.
 */
package com.quavetia.stuckyi.media.model

import android.opengl.Matrix
import android.util.Size
import androidx.annotation.Keep
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.data.template.converter.model.MaskDataIOS
import com.quavetia.stuckyi.extension.dpToPx
import unnamed.FieldTypeMarker
import kotlin.math.pow
import kotlin.math.sqrt

@Keep
data class PipMaskData(
    var type: MaskType = MaskType.NONE,
    var intensity: Float = 0f,
    var inverse: Boolean = false,
    var translateNormalizedX: Float = 0f,
    var translateNormalizedY: Float = 0f,
    var scaleX: Float = 0.5f,
    var scaleY: Float = 0.5f,
    var rotation: Float = 0f
) {
    @FieldTypeMarker
    var viewTranslateX = 0f

    @FieldTypeMarker
    var viewTranslateY = 0f

    fun calcMatrix(
        srcMatrix: FloatArray,
        textureMatrix: FloatArray,
        ratio: Float,
        pipBufferSize: Size,
        shapeSize: Size,
        surfaceSize: Size
    ) {
        val pipWidth = pipBufferSize.width.toFloat()
        val pipHeight = pipBufferSize.height.toFloat()
        // Diagonal of the pip buffer divided by its short side, at least √2 for any positive size;
        // for 1920x1080 it is 2202.9 / 1080 ≈ 2.04.
        val linearHeight = (
            sqrt(pipWidth.toDouble().pow(2.0) + pipHeight.toDouble().pow(2.0)) / pipWidth.coerceAtMost(pipHeight)
        ).toFloat()
        // Surface diagonal enlarged by 20%, used only by LINEAR when the shape is sized to the
        // surface.
        val diagonal = surfaceSize.run {
            sqrt(width.toDouble().pow(2.0) + height.toDouble().pow(2.0))
        } * 1.2

        var scaleHeight: Float

        Matrix.setIdentityM(srcMatrix, 0)
        Matrix.setIdentityM(textureMatrix, 0)
        when (type) {
            MaskType.LINEAR -> {
                // With zero intensity the shape texture matches the surface, so the height must
                // cover the enlarged diagonal; for a 1080x1920 surface and shape, 2643.5 / 1920 *
                // 2 ≈ 2.75.
                scaleHeight = if (!shapeToSurfaceSize) linearHeight * 3f else (diagonal / shapeSize.height * 2f).toFloat()
                Matrix.setIdentityM(srcMatrix, 0)
                // Android Matrix calls post-multiply, so a vertex is scaled first, then rotated,
                // then moved; x is multiplied by ratio and y is negated.
                Matrix.translateM(
                    srcMatrix,
                    0,
                    translateNormalizedX * ratio,
                    -translateNormalizedY,
                    0f
                )
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f) // 負值以逆時針為正向旋轉
                Matrix.scaleM(srcMatrix, 0, linearHeight * 5f, scaleHeight, 1f)
                Matrix.setIdentityM(textureMatrix, 0)
            }
            MaskType.MIRROR -> {
                Matrix.translateM(
                    srcMatrix,
                    0,
                    translateNormalizedX * ratio,
                    -translateNormalizedY,
                    0f
                )
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f) // 負值以逆時針為正向旋轉
                // MIRROR uses a fixed height of 3 and relies on textureMatrix already being
                // identity from the reset above.
                Matrix.scaleM(srcMatrix, 0, linearHeight * 5f, 3f, 1f)
            }
            MaskType.RADIAL,
            MaskType.RECTANGLE -> {
                // The caller's ratio is capped at 1, so wide outputs scale the shape by scaleY
                // alone while narrow ones shrink it.
                scaleHeight =
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(false)
                Matrix.setIdentityM(srcMatrix, 0)
                Matrix.translateM(
                    srcMatrix,
                    0,
                    translateNormalizedX * ratio,
                    -translateNormalizedY,
                    0f
                )
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f) // 負值以逆時針為正向旋轉
                Matrix.scaleM(
                    srcMatrix,
                    0,
                    scaleX * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(
                        true
                    ),
                    scaleHeight,
                    1f
                )
                Matrix.setIdentityM(textureMatrix, 0)
            }
            MaskType.HEART -> {
                scaleHeight =
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(
                        false
                    )
                Matrix.setIdentityM(srcMatrix, 0)
                Matrix.translateM(
                    srcMatrix,
                    0,
                    translateNormalizedX * ratio,
                    -translateNormalizedY,
                    0f
                )
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f) // 負值以逆時針為正向旋轉
                // HEART takes its width from scaleY rather than scaleX, so only
                // reversePaddingShapeScale separates width from height.
                Matrix.scaleM(
                    srcMatrix,
                    0,
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(
                        true
                    ),
                    scaleHeight,
                    1f
                )
                Matrix.setIdentityM(textureMatrix, 0)
            }
            else -> {}
        }
    }

    /**
     * Caps ratio at 1: 1.78 gives 1, and 0.5 stays 0.5.
     */
    fun clampScaleShortSide(ratio: Float): Float {
        return if (ratio > 1f) 1f else ratio
    }

    /**
     * Builds a new instance from the constructor values only, so the view translations start again
     * at 0.
     */
    fun copy(): PipMaskData =
        PipMaskData(type, intensity, inverse, translateNormalizedX, translateNormalizedY, scaleX, scaleY, rotation)

    /**
     * True when any of the eight constructor values differs; exact float comparison is used.
     */
    fun diff(other: PipMaskData): Boolean =
        type != other.type ||
            intensity != other.intensity ||
            inverse != other.inverse ||
            translateNormalizedX != other.translateNormalizedX ||
            translateNormalizedY != other.translateNormalizedY ||
            scaleX != other.scaleX ||
            scaleY != other.scaleY ||
            rotation != other.rotation

    /**
     * True only when intensity is exactly 0 and the type is LINEAR or MIRROR.
     */
    val shapeToSurfaceSize
        get() = (intensity == 0f && type == MaskType.LINEAR) ||
            (intensity == 0f && type == MaskType.MIRROR)

    fun shapeWidth(surfaceWidth: Int) = if (!shapeToSurfaceSize) MASK_SHAPE_TEXTURE_SIZE else surfaceWidth
    fun shapeHeight(surfaceHeight: Int) = if (!shapeToSurfaceSize) MASK_SHAPE_TEXTURE_SIZE else surfaceHeight

    companion object {
        private val EMPTY = PipMaskData()
        fun getEmpty() = EMPTY

        /**
         * Computed once when the companion loads, from the application context; at a density of 3
         * this gives 600 px, a 300 px blur texture and a blur size of 7.5.
         */
        private val MASK_SHAPE_TEXTURE_SIZE = 200f.dpToPx(StuckyiApplication.getContext()).toInt()
        private val MASK_BLUR_TEXTURE_SIZE = (MASK_SHAPE_TEXTURE_SIZE * 0.5f).toInt()
        val maskBlurTextureSize: Int
            get() = MASK_BLUR_TEXTURE_SIZE
        private val MASK_BLUR_SIZE = MASK_BLUR_TEXTURE_SIZE / 40f

        /**
         * shader blur loop 次數
         */
        const val BLUR_LOOP_COUNT = 6
        val maskBlurSize: Float
            get() = MASK_BLUR_SIZE
        const val DEFAULT_SCALE = 0.5f
        const val MIN_SCALE = 0.01f
        const val MAX_SCALE = 3f
        const val LINEAR_GRADIENT_WEIGHT = 3f

        /**
         * A NONE mask drops all other settings so any two NONE masks end up equal.
         */
        fun normalize(other: PipMaskData): PipMaskData {
            return when (other.type) {
                MaskType.NONE -> PipMaskData(type = MaskType.NONE)
                else -> other.copy()
            }
        }

        fun fromMaskDataIOS(maskDataIOS: MaskDataIOS, aspectRatio: Double?): PipMaskData {
            val type = MaskType.fromName(maskDataIOS.type)
            val (scaleX, scaleY) = when (type) {
                MaskType.HEART, MaskType.MIRROR -> {
                    // Portrait sources use 1/aspectRatio, for example 0.5 gives 2; otherwise
                    // version 1 gives 1 for landscape, other versions use the aspect ratio itself
                    // (1.78 stays 1.78), and a missing ratio gives 1.
                    val finalRatio = if (aspectRatio != null && aspectRatio < 1) {
                        (1 / aspectRatio).coerceAtLeast(1.0).toFloat()
                    } else {
                        when (maskDataIOS.version) {
                            1 -> (1 / (aspectRatio ?: 1.0)).coerceAtLeast(1.0).toFloat()
                            else -> aspectRatio?.coerceAtLeast(1.0)?.toFloat() ?: 1f
                        }
                    }
                    // Both axes share one scale, the padding factor times scaleY (0.5 when absent)
                    // times finalRatio.
                    val scale = (type.maskShapeScaleWithPaddingIos() * (maskDataIOS.scaleY?.toFloat() ?: DEFAULT_SCALE)) * finalRatio

                    scale to scale
                }
                else -> {
                    // && binds tighter than ||, so portrait sources and version 1 use aspectRatio
                    // raised to at least 1; for other landscape sources 1/aspectRatio is raised to
                    // 1.
                    val scaleRatio = if (aspectRatio != null && aspectRatio < 1 || maskDataIOS.version == 1) {
                        aspectRatio?.run { coerceAtLeast(1.0).toFloat() } ?: 1f
                    } else {
                        (1 / (aspectRatio ?: 1.0)).coerceAtLeast(1.0).toFloat()
                    }
                    (maskDataIOS.scaleX?.toFloat() ?: DEFAULT_SCALE) * scaleRatio to (maskDataIOS.scaleY?.toFloat()
                        ?: DEFAULT_SCALE) * scaleRatio
                }
            }

            // iOS centers run 0..1 and are mapped to -1..1, so 0.75 becomes 0.5.
            return PipMaskData(
                type = type,
                intensity = maskDataIOS.gradientLength.toFloat(),
                inverse = maskDataIOS.reversal,
                translateNormalizedX = maskDataIOS.centerX.toFloat() * 2f - 1f,
                translateNormalizedY = maskDataIOS.centerY.toFloat() * 2f - 1f,
                scaleX = scaleX,
                scaleY = scaleY,
                rotation = maskDataIOS.rotation.toFloat()
            )
        }
    }
}
