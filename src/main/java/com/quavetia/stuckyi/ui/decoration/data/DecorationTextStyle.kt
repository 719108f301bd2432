/*
 * Declares the contract a text decoration style fulfils: font, colour, alignment, spans,
 * pre-scaling and copying, plus a few defaults that branch on the concrete style type. The scale
 * and vertical-transform defaults check CaptionTextStyle, SnowTextStyle and CustomTextStyle and
 * fall back to neutral values for any other implementation.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.Typeface
import android.view.Gravity
import androidx.annotation.Keep
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import unnamed.PlaceholderSpan

@Keep
interface DecorationTextStyle {
    var id: Long
    var bgSource: BGSource?

    val initialScale: Float
        get() = when (this) {
            is CaptionTextStyle -> if (captionSticker.useTextEffect()) {
                DecorationRectCalculator.getScaleAndRotation(captionSticker.owner).first
            } else 1f
            is SnowTextStyle -> DecorationRectCalculator.getScaleAndRotation(textSticker.owner).first
            else -> 1f
        }

    fun usePreScale(): Boolean

    val initialTransform: Pair<Float, Float>

    fun migratePreScale(preScaled: Boolean, preScaledValue: Float)
    fun copyStickerPosition(stickerItems: List<StickerItem>)

    var font: String
    val baseTextSticker: TextStickerProperties
    var pixelFontSize: Float

    var preScaled: Boolean
    var preScaledValue: Float
    val defaultText: String

    var lastMenuType: ColorChangeableMenuObject.MenuType
    var menuTypes: List<ColorChangeableMenuObject.MenuType>
    var mTextColor: Int
    var textAlign: Int

    val type: TextStyleType

    var span: PlaceholderSpan
    var scaledSpan: PlaceholderSpan

    fun includeFontPadding(): Boolean

    /**
     * A custom style with no caption sticker counts as false, the same as one without a fill box.
     */
    fun verticalTransformMode(): Boolean = when (this) {
        is CustomTextStyle -> captionSticker?.hasFillBox == true
        is CaptionTextStyle -> captionSticker.hasFillBox
        else -> false
    }

    /**
     * Alignment checks use exact equality, so a textAlign with any extra or missing gravity bit
     * matches none of the three.
     */
    val isLeftAlign: Boolean get() = textAlign == (Gravity.CENTER_VERTICAL or Gravity.LEFT)
    val isRightAlign: Boolean get() = textAlign == (Gravity.CENTER_VERTICAL or Gravity.RIGHT)
    val isCenterAlign: Boolean get() = textAlign == Gravity.CENTER
    val typeface: Typeface

    fun copy(): DecorationTextStyle

    fun validateExcludeFields()

    fun changeTextAlpha(alpha: Int): Boolean

    fun updateSpan()

    fun recreateSpan()

    enum class TextStyleType{
        CUSTOM,
        CAPTION,
        SNOW,
        COLLAGE
    }

}
