package com.quavetia.plugin.media.model

import android.graphics.RectF
import com.quavetia.plugin.media.codec.common.FlipCheck

/**
 * Where a picture-in-picture layer stands on the surface: its centre (normalized, -1..1), scale on
 * each axis, rotation in degrees, flip (FlipCheck bit flags) and the crop of its source as
 * normalized insets from each edge.
 */
class PipTransform(
    scaleX: Float = 1f,
    scaleY: Float = 1f,
    translationX: Float = 0f,
    translationY: Float = 0f,
    rotation: Float = 0f,
    flipHorizontal: Int = 0,
    cropBox: RectF = RectF(),
) {
    var scaleX: Float = scaleX
    var scaleY: Float = scaleY
    var translateX: Float = translationX
    var translateY: Float = translationY
    var userRotationF: Float = rotation
    var flip: Int = flipHorizontal
    var cropNormalizedRectF: RectF = cropBox

    val isFlipHorizontal: Boolean
        get() = FlipCheck.isFlipHorizontal(flip)

    val isFlipVertical: Boolean
        get() = FlipCheck.isFlipVertical(flip)

    /** The share of the source's width left after the crop. */
    val cropScaleX: Float
        get() = 1f - cropNormalizedRectF.left - cropNormalizedRectF.right

    /** The share of the source's height left after the crop. */
    val cropScaleY: Float
        get() = 1f - cropNormalizedRectF.top - cropNormalizedRectF.bottom

    val cropTransTop: Float
        get() = cropNormalizedRectF.top

    val cropTransBottom: Float
        get() = cropNormalizedRectF.bottom

    val cropTransLeft: Float
        get() = cropNormalizedRectF.left

    val cropTransRight: Float
        get() = cropNormalizedRectF.right

    fun flipHorizontal() {
        flip = FlipCheck.flipHorizontal(flip)
    }

    fun flipVertical() {
        flip = FlipCheck.flipVertical(flip)
    }

    fun resetRotation() {
        userRotationF = 0f
    }

    /** Takes the rotation of another layer. */
    fun fromRotation(other: PipTransform) {
        userRotationF = other.userRotationF
    }

    /** A copy with its own crop rectangle. */
    fun copy(): PipTransform =
        PipTransform(scaleX, scaleY, translateX, translateY, userRotationF, flip, RectF(cropNormalizedRectF))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PipTransform) return false
        return scaleX == other.scaleX && scaleY == other.scaleY &&
            translateX == other.translateX && translateY == other.translateY &&
            userRotationF == other.userRotationF && flip == other.flip &&
            cropNormalizedRectF == other.cropNormalizedRectF
    }

    override fun hashCode(): Int {
        var result = scaleX.hashCode()
        result = 31 * result + scaleY.hashCode()
        result = 31 * result + translateX.hashCode()
        result = 31 * result + translateY.hashCode()
        result = 31 * result + userRotationF.hashCode()
        result = 31 * result + flip
        result = 31 * result + cropNormalizedRectF.hashCode()
        return result
    }
}
