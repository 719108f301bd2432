/*
 * Holds a clip's video placement: fill and alignment mode, background, scale, flip bits,
 * translation, rotation, normalized crop insets and mask. Renderers read crop and flip through
 * getters that turn them into scale and offset factors. Editors compare instances with
 * equalTransform, equalBackground and isNotEmpty, and duplicate them with the deep copy(). After
 * loading, migrateUserRotation moves the serialized legacy rotation into userRotationF.
 */
package com.quavetia.plugin.media.model

import android.graphics.RectF
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.quavetia.plugin.media.codec.common.FillMode
import com.quavetia.plugin.media.codec.common.FlipCheck
import com.quavetia.plugin.media.codec.common.Rotation
import com.quavetia.plugin.media.codec.common.ScaleMode

@Keep
data class VideoTransform(
    var fillMode: FillMode = FillMode.PRESERVE_ASPECT_FIT,
    var backgroundData: BackgroundData = BackgroundColor(),
    var align: ScaleMode = ScaleMode.FIT,
    var scale: Float = 1f,
    @SerializedName("userRotation")
    var legacyUserRotation: Rotation? = null,
    var flip: Int = 0,
    var translateX: Float = 0f,
    var translateY: Float = 0f,
    var viewTranslateX: Int = 0,
    var viewTranslateY: Int = 0,
    var userRotationF: Float = 0f,
    var cropNormalizedRectF: RectF = RectF(),
    var maskData: MaskData = MaskData(MaskType.NONE),
    var bgAnimationRatio: Int = 100,
) {
    companion object {
        /**
         * One shared default instance: getEmpty returns this same object on each call, so writing
         * to its var fields changes it for every caller.
         */
        private val EMPTY = VideoTransform()
        fun getEmpty(): VideoTransform {
            return EMPTY
        }
    }

    /**
     * Background, mask and crop rectangle get fresh copies, so edits to the copy do not reach this
     * instance; the enum and Rotation fields are shared references.
     */
    fun copy(): VideoTransform = VideoTransform(
        fillMode,
        backgroundData.copy(),
        align,
        scale,
        legacyUserRotation,
        flip,
        translateX,
        translateY,
        viewTranslateX,
        viewTranslateY,
        userRotationF,
        RectF(cropNormalizedRectF),
        maskData.copy(),
        bgAnimationRatio,
    )

    fun equalBackground(other: VideoTransform): Boolean {
        return this.backgroundData == other.backgroundData
    }

    /**
     * Only placement fields count; fill mode, alignment, view translation, mask and background are
     * ignored.
     */
    fun equalTransform(other: VideoTransform): Boolean {
        return this.scale == other.scale
                && this.userRotationF == other.userRotationF
                && this.flip == other.flip
                && this.translateX == other.translateX
                && this.translateY == other.translateY
                && this.cropNormalizedRectF == other.cropNormalizedRectF
    }

    /**
     * Crop rect fields are fractions trimmed from each edge, so left 0.1 and right 0.2 leave a
     * scale of 0.7.
     */
    fun getCropScaleX(): Float = 1f - cropNormalizedRectF.left - cropNormalizedRectF.right
    fun getCropScaleY(): Float = 1f - cropNormalizedRectF.top - cropNormalizedRectF.bottom
    fun getCropTransTop(): Float = cropNormalizedRectF.top
    fun getCropTransBottom(): Float = cropNormalizedRectF.bottom
    fun getCropTransLeft(): Float = cropNormalizedRectF.left
    fun getCropTransRight(): Float = cropNormalizedRectF.right
    fun getCropTransX(): Float = cropNormalizedRectF.left
    fun getCropTransY(): Float = cropNormalizedRectF.bottom

    /**
     * Returns -1 to mirror along that axis when the flip bits say so, else 1.
     */
    fun getFlipScaleX(): Float {
        return if (FlipCheck.isFlipHorizontal(flip)) {
            -1.0f
        } else {
            1.0f
        }
    }

    fun getFlipScaleY(): Float {
        return if (FlipCheck.isFlipVertical(flip)) {
            -1.0f
        } else {
            1.0f
        }
    }

    /**
     * 是否编辑过
     */
    fun isNotEmpty(): Boolean {
        // Background counts as edited only when its type changes; crop, mask, view translation and
        // bgAnimationRatio are not checked.
        return this.fillMode != FillMode.PRESERVE_ASPECT_FIT
                || this.backgroundData.type != BackgroundColor().type
                || this.align != ScaleMode.FIT
                || this.scale != 1f
                || this.flip != 0
                || this.translateX != 0f
                || this.translateY != 0f
                || this.userRotationF != 0f
    }

    /**
     * 从 oldVersion 迁移到 newVersion
     */
    fun migrateUserRotation(oldVersion: Int, newVersion: Int) {
        if (oldVersion < newVersion) {
            // A null legacy rotation yields 0f and overwrites any existing userRotationF, so once
            // the legacy field is cleared a repeat call sets the rotation to zero.
            this.userRotationF = this.legacyUserRotation?.rotation?.toFloat() ?: 0f
            this.legacyUserRotation = null
        }
    }

    /**
     * 重置
     */
    fun reset() {
        // Restores the defaults that isNotEmpty checks, plus view translation; crop, mask, legacy
        // rotation and bgAnimationRatio keep their values.
        this.fillMode = FillMode.PRESERVE_ASPECT_FIT
        this.backgroundData = BackgroundColor()
        this.align = ScaleMode.FIT
        this.scale = 1f
        this.flip = 0
        this.translateX = 0f
        this.translateY = 0f
        this.viewTranslateX = 0
        this.viewTranslateY = 0
        this.userRotationF = 0f
    }
}
