/*
 * Holds the editable settings of a mask (shape type, feather intensity, inversion, normalized
 * offset, per-axis scale and rotation) and turns them into a 4x4 OpenGL vertex matrix for drawing
 * the shape. calcMatrix first resets both output arrays to identity. It then builds srcMatrix from
 * flip, offset, rotation and a type-specific scale, and leaves textureMatrix as identity.
 * shapeToSurfaceSize decides whether linear and mirror shapes use the surface size instead of a
 * caller default, and calcMatrix reads it again to size the linear band. sanitize, copy and diff
 * cover only the eight constructor fields.
 */
package com.quavetia.plugin.media.model

import android.opengl.Matrix
import android.util.Size
import androidx.annotation.Keep
import kotlin.math.pow
import kotlin.math.sqrt

@Keep
data class MaskData(
    var type: MaskType = MaskType.NONE,     // 默认为无
    var intensity: Float = 0f,
    var inverse: Boolean = false,
    var translateNormalizedX: Float = 0f,
    var translateNormalizedY: Float = 0f,
    var scaleX: Float = DEFAULT_SCALE,
    var scaleY: Float = DEFAULT_SCALE,
    var rotation: Float = 0f
) {
    companion object {
        /**
         * getEmpty returns this same instance on every call rather than building a new one.
         */
        private val EMPTY = MaskData()

        fun getEmpty(): MaskData = EMPTY

        /**
         * For NONE, returns a fresh instance with every other field at its default, so a NONE mask
         * carries no leftover intensity, offset, scale or rotation; any other type gets a copy of
         * the eight constructor fields.
         */
        fun sanitize(data: MaskData): MaskData {
            return when (data.type) {
                MaskType.NONE -> {
                    MaskData(
                        type = MaskType.NONE,
                        intensity = 0f,
                        inverse = false,
                        translateNormalizedX = 0f,
                        translateNormalizedY = 0f,
                        scaleX = DEFAULT_SCALE,
                        scaleY = DEFAULT_SCALE,
                        rotation = 0f
                    )
                }

                else -> data.copy()
            }
        }

        const val BLUR_LOOP_COUNT = 6

        /**
         * Starting scale for both axes; for RADIAL, calcMatrix multiplies it by the inverse
         * padding, so 0.5 * 2 = 1 before the ratio clamp.
         */
        const val DEFAULT_SCALE = 0.5f
        const val LINEAR_GRADIENT_WEIGHT = 3f

        const val MIN_SCALE = 0.01f
        const val MAX_SCALE = 3f
    }

    /**
     * Declared outside the constructor, so data-class equality, copy(), sanitize and diff all
     * ignore these offsets, and copies start them at 0.
     */
    var viewTranslateX = 0f
    var viewTranslateY = 0f

    // Linear and mirror masks without intensity are drawn at surface size
    val shapeToSurfaceSize: Boolean
        get() = intensity == 0f && type.let {
            it == MaskType.LINEAR || it == MaskType.MIRROR
        }

    // fix width, height for linear && mirror gradient
    fun shapeWidth(surfaceWidth: Int, defaultValue: Int) = if (shapeToSurfaceSize) surfaceWidth else defaultValue
    /**
     * Both helpers pass the surface dimension only when shapeToSurfaceSize holds: a LINEAR mask
     * with intensity 0 on a 1080x1920 surface yields 1080 and 1920, and any other case returns the
     * caller's default.
     */
    fun shapeHeight(surfaceHeight: Int, defaultValue: Int) = if (shapeToSurfaceSize) surfaceHeight else defaultValue

    /**
     * Caps the aspect ratio at 1, so wide ratios never enlarge radial, rectangle or heart shapes,
     * while ratios below 1 shrink them in proportion.
     */
    fun clampScaleShortSide(ratio: Float) = ratio.coerceAtMost(1f)

    fun copy(): MaskData = MaskData(
        type, intensity, inverse, translateNormalizedX, translateNormalizedY, scaleX, scaleY, rotation
    )

    /**
     * Writes into the caller's arrays, which need at least 16 floats each. android.opengl.Matrix
     * post-multiplies, so vertices are transformed in reverse call order: the type's scale first,
     * then rotation, then the offset (X times ratio, Y negated), then the flip. NONE leaves both
     * arrays as identity.
     */
    fun calcMatrix(
        srcMatrix: FloatArray,
        textureMatrix: FloatArray,
        shapeSize: Size,
        surfaceSize: Size,
        pipBufferSize: Size,
        ratio: Float,
        flipScaleX: Float,
        flipScaleY: Float
    ) {
        val w = pipBufferSize.width.toFloat()
        val h = pipBufferSize.height.toFloat()
        val bufferDiagonalLength = sqrt(w.toDouble().pow(2) + h.toDouble().pow(2))
        // The surface diagonal gets a 20% margin and feeds only the surface-sized linear band.
        val surfaceDiagonalLength = sqrt(surfaceSize.width.toDouble().pow(2) + surfaceSize.height.toDouble().pow(2)) * 1.2f
        // Diagonal over short side: a 1920x1080 buffer gives about 2203 / 1080 ≈ 2.04, enough for
        // the band to reach every corner at any rotation.
        val fitVideoBufferLength = (bufferDiagonalLength / w.coerceAtMost(h)).toFloat()

        Matrix.setIdentityM(srcMatrix, 0)
        Matrix.setIdentityM(textureMatrix, 0)
        when (type) {
            MaskType.LINEAR -> {
                // Surface-sized case: twice the padded surface diagonal relative to the shape
                // height; otherwise three times the buffer factor, e.g. 3 * 2.04 ≈ 6.12.
                val linearLength = if (shapeToSurfaceSize) {
                    (surfaceDiagonalLength / shapeSize.height * 2f).toFloat()
                } else {
                    LINEAR_GRADIENT_WEIGHT * fitVideoBufferLength
                }

                Matrix.setIdentityM(srcMatrix, 0)

                Matrix.scaleM(srcMatrix, 0, flipScaleX, flipScaleY, 1f)

                Matrix.translateM(srcMatrix, 0, translateNormalizedX * ratio, -translateNormalizedY, 0.0f)
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f)

                // make sure cover complete linearBuffer
                Matrix.scaleM(srcMatrix, 0, 5f * fitVideoBufferLength, linearLength, 1f)

                Matrix.setIdentityM(textureMatrix, 0)
            }

            MaskType.MIRROR -> {
                // Same chain as LINEAR, but the band thickness is always the fixed weight 3,
                // whatever shapeToSurfaceSize says.
                Matrix.scaleM(srcMatrix, 0, flipScaleX, flipScaleY, 1f)

                Matrix.translateM(srcMatrix, 0, translateNormalizedX * ratio, -translateNormalizedY, 0.0f)
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f)

                // make sure cover complete mirrorBuffer
                Matrix.scaleM(srcMatrix, 0, 5f * fitVideoBufferLength, LINEAR_GRADIENT_WEIGHT, 1f)
            }

            MaskType.RADIAL,
            MaskType.RECTANGLE -> {
                Matrix.setIdentityM(srcMatrix, 0)

                Matrix.scaleM(srcMatrix, 0, flipScaleX, flipScaleY, 1f)

                Matrix.translateM(srcMatrix, 0, translateNormalizedX * ratio, -translateNormalizedY, 0.0f)
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f)

                // The per-axis scale undoes the padding baked into the shape texture: RECTANGLE
                // with scaleX 0.5 and ratio 1.5 gives 0.5 * 1 * (1 / 0.7) ≈ 0.71.
                Matrix.scaleM(
                    srcMatrix, 0,
                    scaleX * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(true),
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(false),
                    1f
                )

                Matrix.setIdentityM(textureMatrix, 0)
            }

            MaskType.HEART -> {
                Matrix.setIdentityM(srcMatrix, 0)

                Matrix.scaleM(srcMatrix, 0, flipScaleX, flipScaleY, 1f)

                Matrix.translateM(srcMatrix, 0, translateNormalizedX * ratio, -translateNormalizedY, 0.0f)
                Matrix.rotateM(srcMatrix, 0, -rotation, 0f, 0f, 1f)

                // the heart keeps its aspect, so both axes use scaleY
                Matrix.scaleM(
                    srcMatrix, 0,
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(true),
                    scaleY * clampScaleShortSide(ratio) * type.reversePaddingShapeScale(false),
                    1f
                )

                Matrix.setIdentityM(textureMatrix, 0)
            }

            else -> {
            }
        }
    }

    /**
     * Judging the difference between two mask data.
     */
    fun diff(other: MaskData): Boolean {
        // True when any constructor field differs; floats use exact comparison, so even a tiny
        // drift or NaN counts as a change.
        return type != other.type ||
                intensity != other.intensity ||
                inverse != other.inverse ||
                translateNormalizedX != other.translateNormalizedX ||
                translateNormalizedY != other.translateNormalizedY ||
                scaleX != other.scaleX ||
                scaleY != other.scaleY ||
                rotation != other.rotation
    }
}
