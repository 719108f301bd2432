/*
 * Defines each animation kind with two flags, one for per-character kinds and one for wave kinds,
 * and maps a kind to the targets its animation moves toward. Those targets are an alpha value, a
 * mask translation for wipe kinds, and a placement for position, scale and rotate kinds. Each
 * target method returns null for every kind it does not handle. The companion object turns stored
 * names back into entries, with different handling of unknown names.
 */
package com.quavetia.stuckyi.media.model

import android.graphics.PointF
import androidx.annotation.Keep
import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.engine.text.data.Easing
import com.quavetia.stuckyi.extension.resetToZero
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import unnamed.Transform

/**
 * The first flag backs isCharacterAnimation and is true only for the five typing entries; the
 * second backs isWave and is true only for wave, wiggleWave and wiggleTurbulent.
 */
@Keep
enum class AnimationType(
    private val characterAnimationFlag: Boolean,
    private val waveFlag: Boolean
) {
    positionLeft(false, false),
    positionRight(false, false),
    positionBottom(false, false),
    positionTop(false, false),

    wipeLeft(false, false),
    wipeRight(false, false),
    wipeTop(false, false),
    wipeBottom(false, false),

    scaleUp(false, false),
    scaleDown(false, false),
    rotate(false, false),
    alpha(false, false),

    typing(true, false),
    typingAlpha(true, false),
    typingWipeLeft(true, false),
    typingBounce(true, false),
    typingWipeRight(true, false),

    shake(false, false),
    axisShake(false, false),
    randomShake(false, false),

    verticalBounce(false, false),
    centerRotate(false, false),
    yAxisRotate(false, false),

    moveRightToLeft(false, false),
    moveLeftToRight(false, false),
    moveTopToBottom(false, false),
    moveBottomToTop(false, false),

    blink(false, false),
    scaleUpDown(false, false),

    // 흔들흔들 애니메이션
    wave(false, true),
    wiggleWave(false, true),
    wiggleTurbulent(false, true),
    kuru(false, false);

    fun isCharacterAnimation(): Boolean {
        return characterAnimationFlag
    }

    /**
     * This is a fixed list rather than a flag, so it includes randomShake even though isWave is
     * false for it, and it leaves out wave-flagged entries only if they are removed here.
     */
    fun isSpeedSeekBar(): Boolean {
        return this == wave || this == randomShake || this == wiggleTurbulent || this == wiggleWave
    }

    fun isWave(): Boolean {
        return waveFlag
    }

    /**
     * Only rotate starts with easeOutSine; every other kind, including the typing kinds, starts
     * linear.
     */
    fun startKeyFrameEasing(): Easing {
        return when (this) {
            rotate -> Easing.easeOutSine
            else -> Easing.linear
        }
    }

    fun targetAlpha(): Float? {
        return when (this) {
            // Zero is returned only for these ten kinds; every other kind gets null.
            positionLeft, positionRight, positionTop, positionBottom, scaleUp, scaleDown, rotate, alpha, typingAlpha, typing -> 0f
            else -> null
        }
    }

    fun targetMaskTranslation(
        glDisplayObject: GLDisplayObject,
        noTransformDisplayObject: GLDisplayObject,
        surfaceSize: SizeCompat,
        isPreview: Boolean
    ): PointF? {
        // This is the object's width as a fraction of the surface width, multiplied by the
        // untransformed object's scaleX; for a 540 px object on a 1080 px surface at scale 1 it is
        // 0.5, so wipeLeft ends at (-1.0, 0).
        val unNorX = glDisplayObject.getObjectWidth(surfaceSize.width, isPreview) / surfaceSize.width * noTransformDisplayObject.scaleX
        val unNorY = glDisplayObject.getObjectHeight(surfaceSize.width, isPreview) / surfaceSize.height * noTransformDisplayObject.scaleY

        return when (this) {
            // 끝나는 위치의 nor 값
            wipeLeft, typingWipeLeft -> PointF(-unNorX * 2, 0f)
            wipeRight, typingWipeRight -> PointF(unNorX * 2, 0f)
            wipeTop -> PointF(0f, unNorY * 2)
            wipeBottom -> PointF(0f, -unNorY * 2)
            else -> null
        }
    }

    fun targetTransform(
        glDisplayObject: GLDisplayObject,
        surfaceSize: SizeCompat,
        isPreview: Boolean
    ): Transform.Placement? {
        return when (this) {
            positionLeft -> {
                // normalizedCenterX in 0..1 is mapped to -1..1; for a center of 0.5, absX is 0 and
                // the shift is 1.5, so the offset is (-1.5, 0).
                val absX = glDisplayObject.normalizedCenterX * 2 - 1
                val shiftAmount = absX + 1.0f + 0.5f
                val targetPivotOffset = PointF(-shiftAmount, 0f)
                Transform.Placement(1.0f, 0f, targetPivotOffset)
            }
            positionRight -> {
                val absX = glDisplayObject.normalizedCenterX * 2 - 1
                val shiftAmount = 1.0f - absX + 0.5f
                val targetPivotOffset = PointF(shiftAmount, 0f)
                Transform.Placement(1.0f, 0f, targetPivotOffset)
            }
            positionTop -> {
                // The sign flip makes absY positive when normalizedCenterY is below 0.5; for 0.25,
                // absY is 0.5, so positionTop gives offset (0, 1.0) and positionBottom gives (0,
                // -2.0).
                val absY = (glDisplayObject.normalizedCenterY * 2 - 1) * -1
                val shiftAmount = 1.0f - absY
                val targetPivotOffset = PointF(0f, shiftAmount + 0.5f)
                Transform.Placement(1F, 0f, targetPivotOffset)
            }
            positionBottom -> {
                val absY = (glDisplayObject.normalizedCenterY * 2 - 1) * -1
                val shiftAmount = absY + 0.5f + 1.0f
                val targetPivotOffset = PointF(0f, -shiftAmount)
                Transform.Placement(1F, 0f, targetPivotOffset)
            }
            // Position kinds keep the first argument at 1 and the second at 0; scaleUp and
            // scaleDown change only the first (0 and 3), and rotate changes only the second
            // (-720).
            scaleUp -> {
                Transform.Placement(0.0f, 0f, PointF().also { it.resetToZero() })
            }
            scaleDown -> {
                Transform.Placement(3.0f, 0f, PointF().also { it.resetToZero() })
            }
            rotate -> {
                Transform.Placement(0f, -720f, PointF().also { it.resetToZero() })
            }
            else -> null
        }
    }

    companion object {
        /**
         * An unknown name never throws here; it falls back to positionLeft, unlike fromType, which
         * throws, and fromValue, which returns null.
         */
        fun fromName(name: String): AnimationType {
            entries.forEach {
                if (it.name == name) return it
            }
            return positionLeft
        }

        /**
         * Looks the type up by its name; an unknown name throws IllegalArgumentException.
         */
        fun fromType(type: String): AnimationType = valueOf(type)

        /**
         * Like fromType, but an unknown or missing name gives null.
         */
        fun fromValue(type: String?): AnimationType? = entries.firstOrNull { it.name == type }
    }
}
