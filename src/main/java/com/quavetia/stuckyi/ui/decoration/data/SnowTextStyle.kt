/*
 * Wraps a TextSticker as a text style. Construction gives the sticker a default render item if it
 * has none and takes the sticker's font, and the sticker then drives the span, renderer, default
 * text, initial transform and font-size fitting. Changes to text alpha rewrite the sticker's layer
 * colours in place. includeFontPadding caches a per-font answer that resizePixelFontSize passes to
 * the measurer. validateExcludeFields restores marked fields that read null, rebuilding the
 * renderer from whatever textSticker then holds.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity

import androidx.annotation.Keep

import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.FontUtils
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextSticker
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.engine.text.TextStickerRenderer
import com.quavetia.stuckyi.engine.text.data.AnimationType
import com.quavetia.stuckyi.engine.text.data.TextDirection
import com.quavetia.stuckyi.engine.text.data.TextAnimation
import com.quavetia.stuckyi.engine.text.data.TextRenderItem
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject.MenuType
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource

import unnamed.CaptionTextMeasurer
import androidx.core.graphics.ColorUtils
import unnamed.FieldTypeMarker
import unnamed.PlaceholderSpan
import unnamed.SpanPaints
import unnamed.TextStickerSpan

@Keep
class SnowTextStyle(
    override var id: Long,
    @field:FieldTypeMarker
    var textSticker: TextSticker = TextSticker.NULL,
    @field:FieldTypeMarker
    var stickerItems: List<StickerItem> = mutableListOf(),
    var contentPath: String = "",
    override var pixelFontSize: Float = DecorationConstants.defaultTextSize
) : DecorationTextStyle {

    override var bgSource: BGSource? = null
    override var textAlign: Int = Gravity.CENTER
    override var font: String = FontUtils.getFontNames()[0]
    override var menuTypes: List<MenuType> = arrayListOf(MenuType.TEXT_COLOR)
    override var lastMenuType: MenuType = MenuType.TEXT_COLOR

    @field:FieldTypeMarker
    @Transient
    override var span: PlaceholderSpan = SpanPaints.Builder().apply { setTextColor(Color.BLACK) }.build()
    @field:FieldTypeMarker
    @Transient
    override var scaledSpan: PlaceholderSpan = span
    override var preScaled: Boolean = false
    override var preScaledValue: Float = 1f

    @field:FieldTypeMarker
    val measuredWidth: Int = DisplayUtil.dipToPx(textSticker.width).toInt()
    val measuredHeight: Int = DisplayUtil.dipToPx(textSticker.height).toInt()

    @field:FieldTypeMarker
    var textStickerItem: TextStickerRenderer = TextStickerRenderer(TextRenderParams.fromTextSticker(textSticker, null, null))
        private set
    var strokeWidth: Float = 0f
    var strokeColor: Int = 0

    @field:FieldTypeMarker
    private var fontPaddingCheck: MutableMap<String, Boolean> = mutableMapOf()

    @field:FieldTypeMarker
    override var mTextColor: Int = Color.WHITE
        set(value) {
            // 스티커 텍스트 색상
            val color = "#" + Integer.toHexString(value)
            textSticker.layers.forEach { }
            field = value
        }
    override val type: DecorationTextStyle.TextStyleType = DecorationTextStyle.TextStyleType.SNOW

    init {
        // a sticker without render items gets a single static one
        if (textSticker.items.isEmpty()) {
            val animation = TextAnimation.Builder()
                .keyframe(0, 0f, 0f)
                .animationType(AnimationType.TRANSLATE)
                .build()
            textSticker.items += (
                TextRenderItem.Builder()
                    .location(0f, 0f, 1f, 0f)
                    .animation(animation)
                    .build()
            )
        }
        // Runs after the default font is assigned, so the sticker's fontName replaces the first
        // FontUtils name.
        textSticker?.let { font = it.fontName }
    }

    override fun migratePreScale(preScaled: Boolean, preScaledValue: Float) {
        // pre-scaling is not used, so the given values are ignored
        this.preScaled
        this.preScaledValue
    }

    override fun usePreScale(): Boolean {
        // no used
        return false
    }

    override fun validateExcludeFields() {
        // Each check puts back the constructor's default if the field reads null. textSticker is
        // restored first because the renderer rebuild below reads it.
        if (textSticker == null) {
            textSticker = TextSticker.NULL
        }

        if (stickerItems == null) {
            stickerItems = emptyList()
        }

        if (span == null) {
            span = SpanPaints.Builder().apply { setTextColor(Color.BLACK) }.build()
        }

        if (textStickerItem == null) {
            textStickerItem = TextStickerRenderer(TextRenderParams.fromTextSticker(textSticker, null, null))
        }
    }

    override fun recreateSpan() {
        if (textSticker != null) {
            span = TextStickerSpan(textSticker)
        }
    }

    override fun copy(): DecorationTextStyle {
        // Copies the sticker but shares the same stickerItems list. pixelFontSize, font and the
        // pre-scale values are set after construction, so they override what the copy's init took
        // from the sticker. bgSource, alignment, colours and stroke start at their defaults.
        return SnowTextStyle(id, textSticker.copy(), stickerItems, contentPath).apply {
            pixelFontSize = this@SnowTextStyle.pixelFontSize
            font = this@SnowTextStyle.font
            preScaled = this@SnowTextStyle.preScaled
            preScaledValue = this@SnowTextStyle.preScaledValue
        }
    }

    fun resizePixelFontSize(text: String) {
        // Asks the measurer for a size that fits text, starting from the current pixelFontSize,
        // passing the cached padding flag and treating TOP_TO_BOTTOM stickers as vertical.
        val fitPixelSize = CaptionTextMeasurer.fitTextSize(text, pixelFontSize, font, baseTextSticker, includeFontPadding(), baseTextSticker.textDirection == TextDirection.TOP_TO_BOTTOM)
        pixelFontSize = fitPixelSize
    }

    override fun copyStickerPosition(srcStickerItems: List<StickerItem>) {
        // Pairs items by index; when the source list is shorter, the remaining items keep their
        // positions.
        stickerItems.forEachIndexed { index, stickerItem ->
            if (srcStickerItems.size > index) {
                srcStickerItems[index].decorationHelper.also {
                    stickerItem.decorationHelper.from(it)
                }
            }
        }
    }

    override val defaultText: String get() {
        return textSticker.text
    }

    override val initialTransform: Pair<Float, Float> get() {
        return DecorationRectCalculator.getScaleAndRotation(textSticker.owner)
    }

    override val baseTextSticker: TextStickerProperties get() {
        return textSticker
    }

    override val typeface: Typeface get() {
        // Falls back to Typeface.DEFAULT when the span creates no typeface.
        return span.createTypeface("TEXT") ?: Typeface.DEFAULT
    }

    override fun changeTextAlpha(alpha: Int): Boolean {
        textSticker.layers.forEach {
            // Rewrites every layer's colour with the new alpha as an 8-digit ARGB string, so alpha
            // 128 on #ffffff gives #80ffffff. The method always returns true.
            val newColor = ColorUtils.setAlphaComponent(Color.parseColor(it.fontColor), alpha)
            it.fontColor = "#%08x".format(newColor)
        }
        return true
    }

    override fun updateSpan() {
        if (textSticker != null) {
            val presentation = TextStickerSpan(textSticker)
            span = presentation
        }
    }

    companion object {

        fun create(textSticker: TextSticker): SnowTextStyle {
            return SnowTextStyle(0, textSticker)
        }
    }

    override fun includeFontPadding(): Boolean {
        // A cache miss empties the map before storing, so switching fonts recomputes the answer:
        // true when font starts with any name in CaptionTextMeasurer.allFontNames.
        if (fontPaddingCheck[font] == null) {
            fontPaddingCheck.clear()
            fontPaddingCheck[font] = CaptionTextMeasurer.allFontNames.any { font.startsWith(it) }
        }
        return fontPaddingCheck[font]!!
    }
}
