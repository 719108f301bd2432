/*
 * Holds a placement as a normalized center anchor, a scale and a rotation in radians, and builds
 * one from a GLDisplayObject. Equality and hashing compare the anchor array by content and ignore
 * version. fromDisplayObject works out the scale itself, while fromGiphyDisplayObject leaves it to
 * ScaleCalculator.
 */
package com.quavetia.stuckyi.data.template.converter.model

import androidx.annotation.Keep

import com.quavetia.plugin.media.compat.SizeCompat
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.DecorationImageItem

import unnamed.TemplateVersion
import unnamed.ScaleCalculator

@Keep
data class TransformModelIOS(
    val anchor: DoubleArray,
    var scale: Double,
    val rotate: Double,
    val version: Int = TemplateVersion.currentVersion()
) {
    /**
     * A data class would compare the DoubleArray by reference, so this uses contentEquals instead.
     * Because version is left out, two models that differ only in version are equal. Scale is a
     * var, so changing it also changes hashCode.
     */
    override fun equals(other: Any?): Boolean {
        other as? TransformModelIOS ?: return false
        return anchor.contentEquals(other.anchor) && other.scale == scale && other.rotate == rotate
    }

    override fun hashCode(): Int {
        var result = anchor.contentHashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + rotate.hashCode()
        return result
    }

    companion object {
        /**
         * Only scaleY is used, giving scale = scaleY × surface factor ÷ (initialScale, or 1 when
         * null). For example, 2 × 0.5 ÷ 0.5 = 2.0. Rotation is negated and treated as degrees, so
         * 90 becomes -π/2.
         */
        fun fromDisplayObject(
            surfaceScaleFromDecorationBase: Float,
            displayObject: GLDisplayObject,
            initialScale: Float? = null
        ): TransformModelIOS {
            return TransformModelIOS(
                anchor = doubleArrayOf(
                    displayObject.normalizedCenterX.toDouble(),
                    displayObject.normalizedCenterY.toDouble()
                ),
                scale = displayObject.scaleY.toDouble() * surfaceScaleFromDecorationBase.toDouble() / (initialScale ?: 1f),
                rotate = Math.toRadians(displayObject.rotation.toDouble() * -1)
            )
        }

        /**
         * Both scaleX and scaleY are multiplied by the item's surfaceScaleFromDecorationBase
         * before ScaleCalculator combines them with the item and the surface size.
         */
        fun fromGiphyDisplayObject(
            decorationImageItem: DecorationImageItem,
            displayObject: GLDisplayObject,
            surfaceSize: SizeCompat,
        ): TransformModelIOS {
            return TransformModelIOS(
                anchor = doubleArrayOf(
                    displayObject.normalizedCenterX.toDouble(),
                    displayObject.normalizedCenterY.toDouble()
                ),
                scale = ScaleCalculator.instance.calculateScale(
                    decorationImageItem,
                    surfaceSize,
                    displayObject.scaleX * decorationImageItem.surfaceScaleFromDecorationBase,
                    displayObject.scaleY * decorationImageItem.surfaceScaleFromDecorationBase,
                ),
                rotate = Math.toRadians(displayObject.rotation.toDouble() * -1)
            )
        }
    }

}
