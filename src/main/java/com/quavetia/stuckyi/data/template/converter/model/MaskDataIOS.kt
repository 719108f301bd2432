/*
 * Turns a PipMaskData into an iOS mask description. The companion from() maps the translate values
 * to a 0–1 center, copies inversion, rotation and intensity, and writes only non-default scales
 * into dataValues. The centerX, centerY and scale getters read back from center and dataValues, so
 * what they return depends on which keys from() wrote. When built through from(), version stays
 * null.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep
import com.quavetia.plugin.media.model.MaskType
import com.quavetia.stuckyi.media.model.PipMaskData

@Keep
data class MaskDataIOS(
    val type: String,
    val reversal: Boolean,
    val rotation: Double,
    val center: DoubleArray,
    val gradientLength: Double,
    val dataValues: Map<String, Double>,
    val version: Int? = null,
) {
    /**
     * center must hold at least two entries; from() always builds exactly two.
     */
    val centerX: Double get() = center[0]
    val centerY: Double get() = center[1]
    /**
     * Non-null only when maskWidth exists and equals maskHeight: HEART writes both with one value,
     * and MIRROR writes only the height, so this is null for MIRROR.
     */
    val scale: Double? get() = if (scaleX != null && scaleX == scaleY) scaleX else null
    val scaleX: Double? get() = dataValues["maskWidth"]
    val scaleY: Double? get() = dataValues["maskHeight"]

    companion object {
        fun from(pipMaskData: PipMaskData, originRatio: Double): MaskDataIOS {
            val type = MaskType.toName(pipMaskData.type)
            // Maps -1..1 to 0..1, so -1 gives 0, 0 gives 0.5 and 1 gives 1.
            val center = DoubleArray(2) { i ->
                val x = if (i == 0) pipMaskData.translateNormalizedX else pipMaskData.translateNormalizedY
                (x + 1.0f) / 2.0
            }
            val reversal = pipMaskData.inverse
            val rotation = pipMaskData.rotation
            val gradientLength = pipMaskData.intensity
            val dataValues = mutableMapOf<String, Double>()

            when (pipMaskData.type) {
                MaskType.HEART, MaskType.MIRROR -> {
                    // The ratio is inverted and then floored at 1, so only ratios below 1 shrink
                    // the scale: originRatio 0.5 gives 2, and originRatio 2 gives 1.
                    val safeRatio = (1.0 / originRatio).coerceAtLeast(1.0).toFloat()

                    val heightScale = pipMaskData.scaleY

                    val squareScale =
                        (heightScale) / pipMaskData.type.maskShapeScaleWithPaddingIos() / safeRatio
                    if (pipMaskData.type == MaskType.MIRROR) {
                        if (squareScale != 0.5f) {
                            dataValues["maskHeight"] = squareScale.toDouble()
                        }
                    } else if (pipMaskData.type == MaskType.HEART) {
                        if (squareScale != MASK_HEART_DEFAULT_SCALE_IOS) {
                            dataValues["maskHeight"] = squareScale.toDouble()
                            dataValues["maskWidth"] = squareScale.toDouble()
                        }
                    }
                }

                MaskType.RECTANGLE, MaskType.RADIAL, MaskType.LINEAR -> {
                    // Floored at 1, so only ratios above 1 change the scale: with originRatio 1.5
                    // and scaleX 0.75, square is exactly 0.5 and maskWidth is left out.
                    val safeRatio = originRatio.coerceAtLeast(1.0).toFloat()

                    val widthScale = pipMaskData.scaleX
                    val heightScale = pipMaskData.scaleY

                    val square = widthScale / safeRatio
                    val square2 = heightScale / safeRatio
                    if (square != 0.5f) {
                        dataValues["maskWidth"] = square.toDouble()
                    }
                    if (square2 != 0.5f) {
                        dataValues["maskHeight"] = square2.toDouble()
                    }
                }

                else -> {}
            }

            // 값이 바뀌지 않은 것은 dataValues 에 넣지 않는다
            // 예를들어 scale x, y 의 값은 정규화되어야 한다 전체의 0.5 가 최기화(변경되지 않음) 값 이다.

            return MaskDataIOS(
                type = type,
                reversal = reversal,
                rotation = rotation.toDouble(),
                center = center,
                gradientLength = gradientLength.toDouble(),
                dataValues = dataValues
            )
        }

        /**
         * A heart whose computed scale equals this value writes neither maskWidth nor maskHeight.
         */
        private const val MASK_HEART_DEFAULT_SCALE_IOS = 0.375f
    }
}
