/*
 * Lays out text drawn from a collage sticker's per-character resources instead of a font.
 * calcRectAndNewLineText first fits the sticker's base size to get an unscaled character size. It
 * then picks charScale so characters reach a quarter of the surface's shorter dimension, and
 * shrinks that scale if the text would exceed the texture limit. The unscaled text size goes into
 * collageWidth and collageHeight, and the scaled getters multiply these by charScale. Most span,
 * pre-scale, colour and font members of DecorationTextStyle are fixed values or do nothing here.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.Typeface
import android.util.SizeF
import android.view.Gravity

import androidx.annotation.Keep

import com.linecorp.b612.android.utils.DeviceInfo
import com.quavetia.stuckyi.common.component.util.FontUtils
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper
import com.quavetia.stuckyi.engine.text.CollageTextSticker
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource

import kotlin.math.ceil
import kotlin.math.max

import unnamed.FieldTypeMarker
import unnamed.PlaceholderSpan
import unnamed.SpanPaints

@Keep
data class CollageTextStyle(
    override var id: Long = Long.MIN_VALUE,
    @field:FieldTypeMarker var collageTextSticker: CollageTextSticker = CollageTextSticker.getEmpty(),
    override val type: DecorationTextStyle.TextStyleType = DecorationTextStyle.TextStyleType.COLLAGE
) : DecorationTextStyle {

    /**
     * Unscaled character size; it stays 72 until calcRectAndNewLineText replaces it.
     */
    @FieldTypeMarker private var charWidth: Float = 72f
    @FieldTypeMarker private var charHeight: Float = 72f
    /**
     * Set back to 1 on every calcRectAndNewLineText call and then raised or lowered there.
     */
    @FieldTypeMarker var charScale: Float = 1.0f

    val scaledCharWidth: Float get() = charWidth * charScale

    val scaledCharHeight: Float get() = charHeight * charScale


    /**
     * This stays null until calcRectAndNewLineText runs, so scaledCollageHeight is null until then
     * too.
     */
    @FieldTypeMarker
    var collageHeight: Float? = null


    @FieldTypeMarker
    var collageWidth: Float? = null

    val scaledCollageHeight get() = collageHeight?.times(charScale)

    val scaledCollageWidth get() = collageWidth?.times(charScale)

    @FieldTypeMarker
    override var bgSource: BGSource? = null

    override val baseTextSticker: TextStickerProperties get() = collageTextSticker

    override val initialTransform: Pair<Float, Float>
        get() = DecorationRectCalculator.getScaleAndRotation(collageTextSticker.owner)

    val blendType: StickerItem.BlendType get() = collageTextSticker.owner.blendType

    val cdnResourceName: String? get() = collageTextSticker.owner.owner.resourceNames?.firstOrNull()

    val decorationHelper: StickerItemDecorationHelper get() = collageTextSticker.owner.decorationHelper

    /**
     * This compares by reference, so only the exact instance returned by getEmpty counts as
     * invalid.
     */
    val valid: Boolean get() = collageTextSticker !== CollageTextSticker.getEmpty()

    /**
     * Width comes from the line with the most characters: n characters plus n-1 gaps. For example,
     * "ab\ncde" with char 10 and spacing 2 gives 3*10+2*2=34 wide. With charHeight 10 and line
     * spacing 3 it gives 2*10+1*3=23 high. Both values are rounded up.
     */
    private fun calcTextArea(
        text: String,
        charWidth: Float,
        charHeight: Float,
        letterSpacingWidth: Float,
        lineSpacingHeight: Float
    ): SizeF {
        val lines = text.split("\n")
        val longestLine = lines.maxByOrNull { it.length }
        val maxWidth = if (longestLine != null) {
            longestLine.length * charWidth + (longestLine.length - 1) * letterSpacingWidth
        } else 0f
        val maxHeight = lines.size * charHeight + (lines.size - 1) * lineSpacingHeight

        return SizeF(ceil(maxWidth), ceil(maxHeight))
    }

    /**
     * Returns the text unchanged. Its effect is to set charWidth, charHeight, charScale,
     * collageWidth and collageHeight, so it must run before the scaled getters give real values.
     */
    fun calcRectAndNewLineText(text: String, surfaceWidth: Int, surfaceHeight: Int): String {
        val aspect = collageTextSticker.baseWidth / collageTextSticker.baseHeight
        val charAspect = collageTextSticker.resourceMaxWidth / collageTextSticker.resourceMaxHeight
        val fitRect = DecorationRectCalculator.fitSize(aspect.toDouble())
        // Converts the sticker's own character width by the ratio of the fitted width to the base
        // width. Height then follows the resource aspect ratio.
        charWidth = fitRect.width / collageTextSticker.baseWidth * collageTextSticker.charWidth
        charHeight = charWidth / charAspect

        // 충분히 크기를 크게 한다 screenSize / 4
        charScale = 1f
        // Landscape surfaces use a height target and portrait ones a width target. The target is
        // capped at the resource's maximum size. For example, a 1080x1920 surface gives minWidth
        // 270, so a charWidth of 90 yields charScale 3.
        if (surfaceWidth > surfaceHeight) {
            val minHeight = (surfaceHeight / 4f).coerceAtMost(collageTextSticker.resourceMaxHeight)

            if (charHeight < minHeight) {
                charScale = minHeight / charHeight
            }
        } else {
            val minWidth = (surfaceWidth / 4f).coerceAtMost(collageTextSticker.resourceMaxWidth)

            if (charWidth < minWidth) {
                charScale = minWidth / charWidth
            }
        }

        val textAreaWithScaleChar = calcTextArea(
            text,
            charWidth * charScale,
            charHeight * charScale,
            charWidth * collageTextSticker.letterSpacing * charScale,
            charHeight * collageTextSticker.lineSpacingExtra * charScale
        )

        // keep the longer side of the scaled text area within the texture limit
        val maxSize = DeviceInfo.getMaxTextureSize() / 1.5f
        // For example, a 4096 texture limit gives a maxSize of about 2730.7. A longer side of
        // 5461.3 then halves charScale.
        val longerSide = max(textAreaWithScaleChar.width, textAreaWithScaleChar.height)
        if (longerSide > maxSize) {
            charScale *= maxSize / longerSide
        }
        // This is computed again without charScale, so the stored collage size stays unscaled,
        // matching the scaled getters that multiply it back.
        val textArea = calcTextArea(
            text,
            charWidth,
            charHeight,
            charWidth  * collageTextSticker.letterSpacing,
            charHeight * collageTextSticker.lineSpacingExtra
        )
        collageWidth = textArea.width
        collageHeight = textArea.height
        return text
    }

    /**
     * The copy keeps id and type and copies the sticker. Computed sizes, charScale and bgSource
     * return to their defaults.
     */
    override fun copy(): DecorationTextStyle = CollageTextStyle(id, collageTextSticker.copy(), type)

    //no effect
    override fun validateExcludeFields() {}

    /* Span management */
    @FieldTypeMarker override var preScaled = false
    @FieldTypeMarker override var preScaledValue: Float = 1f
    override fun usePreScale() = false
    override fun migratePreScale(preScaled: Boolean, preScaledValue: Float) { }
    @Transient
    @FieldTypeMarker override var span: PlaceholderSpan = SpanPaints.Builder().build()
    @Transient
    @FieldTypeMarker override var scaledSpan: PlaceholderSpan = SpanPaints.Builder().build()
    override fun updateSpan() { }
    override fun recreateSpan() { }

    // no effect
    override fun changeTextAlpha(alpha: Int) = false

    /* TextColor */
    @FieldTypeMarker override var mTextColor: Int = 0
    @FieldTypeMarker override var lastMenuType: ColorChangeableMenuObject.MenuType = ColorChangeableMenuObject.MenuType.NONE
    @FieldTypeMarker override var menuTypes: List<ColorChangeableMenuObject.MenuType> = emptyList()

    @FieldTypeMarker
    override var font: String = FontUtils.getFontNames()[0]

    @FieldTypeMarker
    override var textAlign: Int = Gravity.CENTER

    override val defaultText: String get() = DecorationConstants.STRING_DEFAULT_TEXT

    override val typeface: Typeface get() = Typeface.DEFAULT

    override fun includeFontPadding(): Boolean = false

    @FieldTypeMarker
    override var pixelFontSize: Float = DecorationConstants.defaultTextSize


    // no effect
    override fun copyStickerPosition(stickerItems: List<StickerItem>) {
    }

    /**
     * Only id, sticker and type take part, so styles that differ only in computed sizes, scale or
     * background are equal. hashCode uses the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollageTextStyle) return false

        if (id != other.id) return false
        if (collageTextSticker != other.collageTextSticker) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + collageTextSticker.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
