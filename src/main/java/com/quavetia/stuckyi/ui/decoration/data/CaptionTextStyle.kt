/*
 * Holds the drawing style of a caption sticker: colours, outline, shadow, font, alignment,
 * background boxes and the CaptionSticker they came from. It turns them into span objects that
 * paint the text. fromSticker or update loads values from a sticker, and recreateSpan or
 * updateSpan then rebuilds span and scaledSpan. When the sticker uses its text effect, the spans
 * are a TextStickerSpan over the sticker's layers, and one layer's fontColor is rewritten with
 * mTextColor. Otherwise the spans are SpanPaints built from the outline and shadow fields.
 * Changing a colour or size field does not repaint anything until one of those span methods runs.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.view.Gravity
import androidx.annotation.Keep
import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.common.component.util.FontUtils
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.quavetia.stuckyi.ui.decoration.data.bg.RectObject
import androidx.core.graphics.ColorUtils
import unnamed.FieldTypeMarker
import unnamed.CaptionTextMeasurer
import unnamed.PlaceholderSpan
import unnamed.SpanPaints
import unnamed.TextStickerSpan

@Keep
data class CaptionTextStyle(
    override var id: Long = BasicStyleKey,
    var textType: TextType = TextType.TITLE,
    var colorChangeableType: ColorChangeableType = ColorChangeableType.NONE,
    var mOutlineSize: Float = DEFAULT_OUTLINE_SIZE,
    var mOutlineColor: Int = DEFAULT_OUTLINE_COLOR,
    override var mTextColor: Int = 0,
    var mShadowRadius: Float = 0f,
    var mShadowDx: Float = 0f,
    var mShadowDy: Float = 0f,
    var mShadowColor: Int = Color.TRANSPARENT,
    @Transient
    var mBitmap: Bitmap? = null,
    var gradientColors: IntArray? = null,
    override var textAlign: Int = Gravity.CENTER,
    override var font: String = FontUtils.getFontNames()[0],
    override var bgSource: BGSource? = null,
    override var menuTypes: List<ColorChangeableMenuObject.MenuType> = emptyList(),
    override var lastMenuType: ColorChangeableMenuObject.MenuType = ColorChangeableMenuObject.MenuType.TEXT_COLOR,
    @field:FieldTypeMarker
    var captionSticker: CaptionSticker = CaptionSticker.EMPTY
) : DecorationTextStyle {
    override val type = DecorationTextStyle.TextStyleType.CAPTION

    init {
        captionSticker.populateItems()
    }

    /**
     * Built once during construction from the constructor values; updateSpan later changes this
     * same instance instead of replacing it.
     */
    @field:FieldTypeMarker
    @Transient
    val defaultSpan = SpanPaints.Builder().apply {
        setTextColor(mTextColor, captionSticker.letterSpacing)
        setOutline(mOutlineColor, mOutlineSize, captionSticker.letterSpacing)
        setShadow(mShadowRadius, mShadowDx, mShadowDy, mShadowColor, captionSticker.letterSpacing)
    }.build()

    /**
     * preScaled is still false when this initializer runs, so the scaled getters return the
     * unscaled sizes and this starts out matching defaultSpan; updateSpan applies the scale later.
     */
    @field:FieldTypeMarker
    @Transient
    val defaultScaledSpan = SpanPaints.Builder().apply {
        setTextColor(mTextColor, captionSticker.letterSpacing)
        setOutline(mOutlineColor, scaledOutlineSize, captionSticker.letterSpacing)
        setShadow(scaledShadowRadius, scaledShadowX, scaledShadowY, mShadowColor, captionSticker.letterSpacing)
    }.build()

    @field:FieldTypeMarker
    @Transient
    override var span: PlaceholderSpan = defaultSpan
    @field:FieldTypeMarker
    @Transient
    override var scaledSpan: PlaceholderSpan = defaultScaledSpan
    override var preScaled: Boolean = false
    override var preScaledValue: Float = 1f
    /**
     * Only true selects the first matching text layer in the span and colour methods; false or
     * null selects the last one.
     */
    var handleLastLayerColor: Boolean? = false

    // pixelFontSize 변경 시 captionSticker.layers에도 전파
    override var pixelFontSize: Float = DecorationConstants.defaultTextSize
        set(value) {
            field = value
            if (captionSticker.useTextEffect()) {
                for (layer in captionSticker.layers) {
                    layer.pixelFontSize = value
                }
            }
        }

    override val baseTextSticker: TextStickerProperties
        get() = captionSticker

    override val defaultText: String
        get() = captionSticker.text

    override val initialTransform: Pair<Float, Float>
        get() = if (captionSticker == CaptionSticker.EMPTY) {
            1f to 0f
        } else {
            DecorationRectCalculator.getScaleAndRotation(captionSticker.owner)
        }

    override val typeface: Typeface
        get() = FontUtils.getTypeface(this)

    override fun validateExcludeFields() {}

    override fun migratePreScale(preScaled: Boolean, preScaledValue: Float) {
        // 현재 pre-scale 상태를 그대로 유지
        this.preScaled
        this.preScaledValue
    }

    @field:FieldTypeMarker
    private val fontPaddingCheck: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Returns true when the current font name starts with any of CaptionTextMeasurer.allFontNames.
     * Only one font's result is kept, so switching between two fonts recomputes the value each
     * time.
     */
    override fun includeFontPadding(): Boolean =
        fontPaddingCheck[font] ?: run {
            fontPaddingCheck.clear()
            fontPaddingCheck[font] = CaptionTextMeasurer.allFontNames.any { font.startsWith(it) }
            fontPaddingCheck[font]!!
        }

    /**
     * Wraps the text only for stickers with a fill box. The limit is the view width minus the
     * horizontal padding of the background, for example 1080 - (40 + 40) = 1000 px. Each candidate
     * line is measured with the current size, font and font-padding setting. Without a fill box
     * the input is returned unchanged.
     */
    fun newLineText(inputText: String): String =
        if (captionSticker.hasFillBox) {
            val maxWidth = captionSticker.owner.decorationHelper.viewSize.width - (bgSource?.maxPadding?.let { (it.left + it.right) } ?: 0)
            CaptionTextMeasurer.wrapText(inputText, maxWidth.toInt(), null, captionSticker.maxExtraWidth()) { text ->
                CaptionTextMeasurer.measureCaptionSize(text, pixelFontSize, font, captionSticker, captionSticker.owner, includeFontPadding()).first.width
            }
        } else {
            inputText
        }

    override fun recreateSpan() {
        if (captionSticker.useTextEffect()) {
            // Picks a visible text layer without a font mask, skipping any whose fontColor string
            // starts with "#00". getLayerChangeableColor and updateSpan use the same rule, so all
            // three act on the same layer.
            val menuLayer = if (handleLastLayerColor == true) {
                captionSticker.layers.firstOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            } else {
                captionSticker.layers.lastOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            }
            menuLayer?.apply {
                // Keeps the layer's own alpha and takes the RGB from mTextColor. For example,
                // layer "#80ff0000" with mTextColor 0xFF00FF00 becomes "#8000ff00".
                val colorAlpha = Color.alpha(Color.parseColor(fontColor))
                fontColor = "#%08x".format(ColorUtils.setAlphaComponent(mTextColor, colorAlpha))
            }

            // Makes a new span over the whole sticker and applies overrideTextColor when it is
            // set. On this path the scaled span is the same object.
            span = TextStickerSpan(captionSticker).also {
                overrideTextColor?.let { color ->
                    it.colorOverride = color
                }
            }
            scaledSpan = span
        } else {
            // Builds new SpanPaints objects without the sticker's letter spacing. A separate
            // scaled span is made only when preScaled is set; otherwise both fields point to the
            // same instance.
            span = SpanPaints.Builder().apply {
                setTextColor(mTextColor)
                setOutline(mOutlineColor, mOutlineSize)
                setShadow(mShadowRadius, mShadowDx, mShadowDy, mShadowColor)
            }.build()
            scaledSpan = if (preScaled) {
                SpanPaints.Builder().apply {
                    setTextColor(mTextColor)
                    setOutline(mOutlineColor, scaledOutlineSize)
                    setShadow(scaledShadowRadius, scaledShadowX, scaledShadowY, mShadowColor)
                }.build()
            } else {
                span
            }
        }
    }

    /**
     * Does the same work as recreateSpan, except that on the non-effect path it refreshes and
     * reuses defaultSpan and defaultScaledSpan instead of allocating new paint objects.
     * defaultScaledSpan is updated even when preScaled is false, although it is assigned only when
     * preScaled is true.
     */
    override fun updateSpan() {
        if (captionSticker.useTextEffect()) {
            val menuLayer = if (handleLastLayerColor == true) {
                captionSticker.layers.firstOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            } else {
                captionSticker.layers.lastOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            }
            menuLayer?.apply {
                val colorAlpha = Color.alpha(Color.parseColor(fontColor))
                fontColor = "#%08x".format(ColorUtils.setAlphaComponent(mTextColor, colorAlpha))
            }

            span = TextStickerSpan(captionSticker).also {
                overrideTextColor?.let { color ->
                    it.colorOverride = color
                }
            }
            scaledSpan = span
        } else {
            defaultSpan.apply {
                updateTextColor(mTextColor)
                updateOutline(mOutlineColor, mOutlineSize)
                updateShadow(mShadowRadius, mShadowDx, mShadowDy, mShadowColor)
            }
            span = defaultSpan

            defaultScaledSpan.apply {
                updateTextColor(mTextColor)
                updateOutline(mOutlineColor, scaledOutlineSize)
                updateShadow(scaledShadowRadius, scaledShadowX, scaledShadowY, mShadowColor)
            }
            scaledSpan = if (preScaled) {
                defaultScaledSpan
            } else {
                span
            }
        }
    }

    /**
     * Returns false and leaves the spans alone when the alpha is already the target. Otherwise it
     * sets only the alpha byte, for example 0xFFFFFFFF with alpha 128 gives 0x80FFFFFF, and
     * refreshes the spans.
     */
    override fun changeTextAlpha(alpha: Int): Boolean {
        if (Color.alpha(mTextColor) == alpha) {
            return false
        }

        mTextColor = ColorUtils.setAlphaComponent(mTextColor, alpha)
        updateSpan()
        return true
    }

    /**
     * Pre-scaling is allowed only for stickers without a fill box.
     */
    override fun usePreScale(): Boolean {
        return !captionSticker.hasFillBox
    }

    /**
     * bgSource and menuTypes are copied, but captionSticker, mBitmap and gradientColors are the
     * same references. Changes to the sticker's layers therefore show up in both styles.
     */
    override fun copy(): DecorationTextStyle {
        return CaptionTextStyle(
            id,
            textType,
            colorChangeableType,
            mOutlineSize,
            mOutlineColor,
            mTextColor,
            mShadowRadius,
            mShadowDx,
            mShadowDy,
            mShadowColor,
            mBitmap,
            gradientColors,
            textAlign,
            font,
            bgSource?.copy(),
            menuTypes.toList(),
            lastMenuType,
            captionSticker
        ).apply {
            // These properties are not constructor parameters, so they must be carried over here.
            // Setting pixelFontSize also rewrites the layer sizes of the shared sticker.
            this.preScaled = this@CaptionTextStyle.preScaled
            this.preScaledValue = this@CaptionTextStyle.preScaledValue
            this.overrideTextColor = this@CaptionTextStyle.overrideTextColor
            this.pixelFontSize = this@CaptionTextStyle.pixelFontSize
            this.handleLastLayerColor = this@CaptionTextStyle.handleLastLayerColor
        }
    }

    /**
     * Copies the placement from the sticker item whose id matches the caption's owner. Nothing
     * happens when no item matches.
     */
    override fun copyStickerPosition(stickerItems: List<StickerItem>) {
        stickerItems.find {
            it.id == captionSticker.owner.id
        }?.also { stickerItem ->
            captionSticker.owner.decorationHelper.from(stickerItem.decorationHelper)
        }
    }

    /**
     * Equality looks only at the outline, text colour, shadow fields and captionSticker. Styles
     * that differ only in id, font, alignment, background or menus compare equal. hashCode uses
     * the same fields, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CaptionTextStyle) {
            return this.mOutlineSize == other.mOutlineSize &&
                this.mOutlineColor == other.mOutlineColor &&
                this.mTextColor == other.mTextColor &&
                this.mShadowRadius == other.mShadowRadius &&
                this.mShadowDx == other.mShadowDx &&
                this.mShadowDy == other.mShadowDy &&
                this.mShadowColor == other.mShadowColor &&
                this.captionSticker == other.captionSticker
        }

        return false
    }

    override fun hashCode(): Int {
        var result = mOutlineSize.hashCode()
        result = 31 * result + mOutlineColor
        result = 31 * result + mTextColor
        result = 31 * result + mShadowRadius.hashCode()
        result = 31 * result + mShadowDx.hashCode()
        result = 31 * result + mShadowDy.hashCode()
        result = 31 * result + mShadowColor
        result = 31 * result + captionSticker.hashCode()
        return result
    }

    /**
     * Prints only the seven outline, colour and shadow values, without the sticker or font.
     */
    override fun toString(): String {
        return "outlineSize : $mOutlineSize\noutlineColor :  $mOutlineColor\ntextColor : $mTextColor" +
            "\nshadowRadius : $mShadowRadius\nshadowDX :  $mShadowDx\nshadowDY :  $mShadowDy" +
            "\nshadowColor :  $mShadowColor\n"
    }

    /**
     * Multiplies by preScaledValue only when preScaled is set; for example, an outline of 4 with a
     * value of 2.5 gives 10. The three shadow getters below follow the same rule.
     */
    val scaledOutlineSize: Float
        get() = if (preScaled) {
            mOutlineSize * preScaledValue
        } else {
            mOutlineSize
        }

    private val scaledShadowRadius get() = if (preScaled) mShadowRadius * preScaledValue else mShadowRadius
    private val scaledShadowX get() = if (preScaled) mShadowDx * preScaledValue else mShadowDx
    private val scaledShadowY get() = if (preScaled) mShadowDy * preScaledValue else mShadowDy

    /**
     * When set, it is passed to each TextStickerSpan as colorOverride. copy carries it over.
     */
    var overrideTextColor: String? = null

    /**
     * 변경 가능한 레이어 색상을 반환.
     * handleLastLayerColor 설정에 따라 첫 번째 또는 마지막 color 레이어의 fontColor를 반환.
     */
    fun getLayerChangeableColor(): Int? {
        if (captionSticker.useTextEffect()) {
            val colorLayer = if (handleLastLayerColor == true) {
                captionSticker.layers.firstOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            } else {
                captionSticker.layers.lastOrNull { it.isText() && it.fontMask == null && !it.fontColor.startsWith("#00") }
            }
            return colorLayer?.fontColor?.let { fontColor -> Color.parseColor(fontColor) }
        }
        return null
    }

    /**
     * With the text effect, the colour can be changed only if no layer has a font mask and at
     * least one layer's fontColor does not start with "#00". Otherwise this checks menuTypes; a
     * list set to [NONE] by update still counts as non-empty here.
     */
    fun isColorChangeable(): Boolean {
        if (captionSticker.useTextEffect()) {
            return captionSticker.layers.firstOrNull { it.fontMask != null } == null &&
                captionSticker.layers.firstOrNull { !it.fontColor.startsWith("#00") } != null
        }

        return menuTypes.isNotEmpty()
    }

    companion object {
        const val DEFAULT_OUTLINE_SIZE: Float = 0f
        const val DEFAULT_OUTLINE_COLOR: Int = 0

        /**
         * Used as the id of styles that are not tied to a specific preset.
         */
        const val BasicStyleKey: Long = Long.MIN_VALUE

        /**
         * The shadow colour is white but the shadow radius stays 0, so this shadow has no size.
         */
        fun createDefault() = CaptionTextStyle(
            BasicStyleKey,
            textType = TextType.TITLE,
            colorChangeableType = ColorChangeableType.ALL,
            mOutlineSize = 0f,
            mOutlineColor = 0,
            mTextColor = Color.WHITE,
            mShadowColor = Color.WHITE,
            font = "system_default_font"
        )

        /**
         * Starts from the constructor defaults; update then replaces every field it covers.
         */
        fun fromSticker(captionSticker: CaptionSticker) = CaptionTextStyle().apply {
            update(captionSticker)
        }
    }

    /**
     * The sticker is assigned before pixelFontSize at the end, so the setter spreads the new size
     * to this sticker's layers rather than the old one's.
     */
    fun update(captionSticker: CaptionSticker) {
        this.captionSticker = captionSticker
        captionSticker.populateItems()
        // Makes one RectObject per box, keyed by the sticker's hash. Box colours are parsed
        // outside the try block below, so a malformed box colour string throws out of update.
        val bgSource = BGSource(
            captionSticker.hashCode(),
            captionSticker.boxes.map {
                RectObject(
                    Color.parseColor(it.boxBgColor),
                    RectF(
                        it.boxPadding.left,
                        it.boxPadding.top,
                        it.boxPadding.right,
                        it.boxPadding.bottom
                    ),
                    Color.parseColor (it.boxStrokeColor),
                    it.boxStrokeWidth,
                    it.boxRadius,
                    it.boxEditable
                )
            }.toList()
        )

        val fontName = captionSticker.fontName
        // A null or empty font name falls back to "system".
        val font = if (fontName.isNullOrEmpty()) {
            "system"
        } else {
            fontName
        }
        // Maps each editable property to its menu entry. A null or empty property list gives
        // [NONE]. A non-empty list with none of the three properties gives an empty list.
        val menuTypes = captionSticker.editableProperties
            ?.takeIf { it.isNotEmpty() }
            ?.let { editableProperties ->
                mutableListOf<ColorChangeableMenuObject.MenuType>().apply {
                    if (editableProperties.contains(CaptionSticker.EditableProperty.FONT_COLOR)) {
                        add(ColorChangeableMenuObject.MenuType.TEXT_COLOR)
                    }
                    if (editableProperties.contains(CaptionSticker.EditableProperty.BOX_COLOR)) {
                        add(ColorChangeableMenuObject.MenuType.BG_COLOR)
                    }
                    if (editableProperties.contains(CaptionSticker.EditableProperty.BOX_ALPHA)) {
                        add(ColorChangeableMenuObject.MenuType.BG_COLOR_ALPHA)
                    }
                }
            }
            ?: listOf(ColorChangeableMenuObject.MenuType.NONE)

        // Sticker sizes are in dp and are stored as pixels.
        mOutlineSize = DisplayUtil.dipToPx(captionSticker.strokeWidth)
        mShadowRadius = DisplayUtil.dipToPx(captionSticker.shadowRadius)
        mShadowDx = DisplayUtil.dipToPx(captionSticker.shadowDx)
        mShadowDy = DisplayUtil.dipToPx(captionSticker.shadowDy)

        with(captionSticker) {
            // A parse failure stops at the failing colour: the colours assigned before it keep
            // their new values, and the later ones keep their old values. The "##" cleanup writes
            // the corrected string back into the sticker.
            try {
                mOutlineColor = Color.parseColor(strokeColor)
                if (fontColor.contains("##")) {
                    fontColor = fontColor.replace("##", "#")
                }
                mTextColor = Color.parseColor(fontColor)
                mShadowColor = Color.parseColor(shadowColor)
                // A visible shadow colour with a zero radius is given a radius of 0.1 so that it
                // still has a non-zero radius.
                if (mShadowRadius == 0f && mShadowColor != Color.TRANSPARENT) {
                    mShadowRadius = 0.1f
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        val textAlign = Gravity.CENTER
        val pixelFontSize = DisplayUtil.dipToPx(captionSticker.fontSize)

        this.textAlign = textAlign
        this.pixelFontSize = pixelFontSize
        this.font = font
        this.bgSource = bgSource
        this.menuTypes = menuTypes
    }

    /**
     * Null arguments leave the current value. Spans are not rebuilt here, so a new colour appears
     * only after updateSpan or recreateSpan.
     */
    fun updateTemplateInfo(
        color: Int?,
        align: Int?
    ) {
        color?.let {
            this.mTextColor = it
        }
        align?.let {
            this.textAlign = it
        }
    }
}
