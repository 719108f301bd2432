/*
 * Holds one editable text style (colours, outline, shadow, alignment, font, spacing, label
 * background) and turns it into the paint objects that draw the text. There are two render paths.
 * When an attached caption sticker uses text effects, edits are written into the sticker's layers
 * and `span` wraps that sticker. Otherwise two SpanPaints instances, one unscaled and one scaled
 * by preScaledValue, are updated in place. Many setters change a field and then call updateSpan,
 * so the paints follow each edit; calculateRect measures the text, adds shadow, stroke and label
 * padding, and hands the resulting rects to decorationHelper. writeToParcel and
 * CustomTextStyleCreator must read and write the same fields in the same order.
 */
package com.quavetia.stuckyi.ui.decoration.data

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.util.SizeF
import android.view.Gravity
import androidx.annotation.Keep
import com.quavetia.stuckyi.StuckyiApplication
import com.quavetia.stuckyi.common.component.util.FontUtils
import com.quavetia.stuckyi.common.component.util.dipToPx
import com.quavetia.stuckyi.common.component.util.dipToPxInt
import com.quavetia.stuckyi.data.local.model.BackgroundCategoryType
import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.StickerItem
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.engine.text.data.TextAlign
import com.quavetia.stuckyi.extension.dpToPx
import com.quavetia.stuckyi.presentation.editor.text.data.ColorChangeableMenuObject
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource
import com.quavetia.stuckyi.ui.decoration.data.bg.RectObject
import com.quavetia.stuckyi.ui.decoration.view.DecorationItemView
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import unnamed.CaptionTextMeasurer
import androidx.core.graphics.ColorUtils
import unnamed.DensityUtils
import unnamed.FieldTypeMarker
import unnamed.PlaceholderSpan
import unnamed.SpanPaints
import unnamed.TextStickerSpan

/**
 * The constructor parameters are the state that is parcelled and copied. The equals and hashCode
 * written below replace the data-class versions, so two styles compare equal on their drawing
 * fields alone; id, textType, bgSource, menuTypes, captionSticker and fontId do not take part.
 */
@Keep
data class CustomTextStyle(

    override var id: Long = Long.MIN_VALUE,
    var textType: TextType = TextType.TITLE,
    var colorChangeableType: ColorChangeableType = ColorChangeableType.NONE,
    var mOutlineSize: Float = 0f,
    var mOutlineColor: Int = 0,
    override var mTextColor: Int = 0,
    var mShadowRadius: Float = 0f,
    var mShadowDx: Float = 0f,
    var mShadowDy: Float = 0f,
    var mShadowColor: Int = 0,
    override var textAlign: Int = Gravity.CENTER,
    override var pixelFontSize: Float = DecorationConstants.defaultTextSize,
    override var font: String = FontUtils.getFontNames()[0],
    override var bgSource: BGSource? = null,
    override var menuTypes: List<ColorChangeableMenuObject.MenuType> = listOf(),
    override var lastMenuType: ColorChangeableMenuObject.MenuType = ColorChangeableMenuObject.MenuType.TEXT_COLOR,
    override var preScaled: Boolean = false,
    override var preScaledValue: Float = 1f,
    var lineSpacing: Float = 0f,
    var letterSpacing: Float = 0f,
    var fontId: Long? = null,
    var isSystemFont: Boolean = false,
    var roundStroke: Boolean = true,
    @field:FieldTypeMarker
    var captionSticker: CaptionSticker? = null,
    var stickerId: Long? = null,
    var backgroundId: Int? = null,
    var backgroundType: BackgroundCategoryType? = null,
    var mShadowRotation: Float? = 0f,
    var useBold: Boolean? = null,
    var useItalic: Boolean? = null,
    var useUnderline: Boolean? = null,
    var useStrikeThrough: Boolean? = null,
    var labelOutlineWidth: Float? = 0f,
    var labelExtraMargin: Float? = DecorationConstants.defaultLabelExtraMargin
) : DecorationTextStyle, Parcelable {

    // Pixel size that changeFont derives from a dp size. When it is null, originPixelFontSize
    // falls back to getBasicFontSize(). It is not a constructor parameter, so it is not parcelled;
    // copy() carries it over by hand.
    var defaultFontSize: Float? = null

    // When set, measurement uses measureTextBlockWithRect, useSpanOnly turns false, calculateRect
    // adds no outline stroke, and calculateViewShadowOffset swaps its axes. It is not parcelled.
    var isVerticalWriting: Boolean = false
    // In the shown code this flag is read only through isVertical(), which equals compares.
    var isVerticalAlign: Boolean = false

    override val type: DecorationTextStyle.TextStyleType = DecorationTextStyle.TextStyleType.CUSTOM

    // Receives the rects computed in calculateRect. copy() fills the copy's helper from this one
    // with from().
    @field:FieldTypeMarker
    var decorationHelper = StickerItemDecorationHelper()

    // Built once, from the constructor values present when the object is created. updateSpan later
    // mutates this same instance rather than building a new one. The shadow offset is rotated by
    // mShadowRotation and then shifted by the unscaled mOutlineSize on both axes. Underline and
    // strikethrough are applied with a scale of 1.
    @field:FieldTypeMarker
    @Transient
    val defaultSpan: SpanPaints = SpanPaints.Builder().apply {
        setTextColor(mTextColor, letterSpacing)
        setOutline(mOutlineColor, mOutlineSize, letterSpacing, roundStroke)
        setBackground(backgroundId, backgroundType, letterSpacing)
        // With rotation 0 the offsets come back unchanged, for example (3, 4) stays (3, 4).
        val (shadowDx, shadowDy) = rotateShadowOffset(
            dx = mShadowDx,
            dy = mShadowDy,
            rotationDegree = mShadowRotation ?: 0f
        )
        // Example: a rotated dx of 3 with an mOutlineSize of 2 gives a shadow dx of 5.
        setShadow(
            radius = mShadowRadius,
            dx = shadowDx + mOutlineSize,
            dy = shadowDy + mOutlineSize,
            color = mShadowColor,
            letterSpacing = letterSpacing
        )
    }.build().apply {
        updateDecoration(
            hasUnderline = useUnderline ?: false,
            hasStrikethrough = useStrikeThrough ?: false,
            preScaledValue = 1f
        )
    }

    // Same recipe as defaultSpan, but outline, shadow radius and shadow offsets go through the
    // scaled getters. They are therefore multiplied by preScaledValue only when preScaled is true.
    // The mOutlineSize added to the offsets stays unscaled, and decorations receive
    // preScaledValue.
    @field:FieldTypeMarker
    @Transient
    val defaultScaledSpan: SpanPaints = SpanPaints.Builder().apply {
        setTextColor(mTextColor, letterSpacing)
        setOutline(mOutlineColor, scaledOutlineSize, letterSpacing, roundStroke)
        setBackground(backgroundId, backgroundType, letterSpacing)
        val (shadowDx, shadowDy) = rotateShadowOffset(
            dx = getScaledShadowX(),
            dy = getScaledShadowY(),
            rotationDegree = mShadowRotation ?: 0f
        )
        setShadow(
            radius = getScaledShadowRadius(),
            dx = shadowDx + mOutlineSize,
            dy = shadowDy + mOutlineSize,
            color = mShadowColor,
            letterSpacing = letterSpacing
        )
    }.build().apply {
        updateDecoration(
            hasUnderline = useUnderline ?: false,
            hasStrikethrough = useStrikeThrough ?: false,
            preScaledValue = preScaledValue
        )
    }

    // What consumers of DecorationTextStyle draw with. It starts as defaultSpan. recreateSpan may
    // replace it with a freshly built SpanPaints, and updateSpan with a TextStickerSpan, which is
    // why its type is the wider PlaceholderSpan.
    @field:FieldTypeMarker
    @Transient
    override var span: PlaceholderSpan = defaultSpan
    // Either the scaled paints, when preScaled is set, or the very same object as span. With text
    // effects it is also the same TextStickerSpan as span.
    @field:FieldTypeMarker
    @Transient
    override var scaledSpan: PlaceholderSpan = defaultScaledSpan

    // The caption sticker's font size, converted from dp to pixels, takes priority. Otherwise
    // defaultFontSize is used, and failing that the 24 dp basic size. changeFont multiplies this
    // value by preScaledValue to get pixelFontSize.
    val originPixelFontSize: Float
        get() = if (captionSticker != null) {
            captionSticker!!.fontSize.dpToPx(StuckyiApplication.getContext())
        } else {
            defaultFontSize ?: getBasicFontSize()
        }

    // False for vertical writing. True when underline or strikethrough is on, or when span is a
    // SpanPaints that carries a mask shader or mask paint. Otherwise it is true only if
    // backgroundId is set to something other than -1. When span is a TextStickerSpan, both casts
    // give null, so only the decorations and backgroundId decide.
    val useSpanOnly: Boolean
        get() {
            if (isVerticalWriting) return false
            if (useUnderline != true && useStrikeThrough != true &&
                (span as? SpanPaints)?.maskShader == null &&
                (span as? SpanPaints)?.maskPaint == null
            ) {
                if (backgroundId == null || backgroundId == -1) return false
            }
            return true
        }

    // Runs for a sticker passed to the constructor, including one restored by
    // CustomTextStyleCreator. The update methods call populateItems again whenever they assign a
    // sticker.
    init {
        captionSticker?.populateItems()
    }

    override val defaultText get() = "Enter Here"


    // Combines the constructor properties that equals compares, in declaration order with
    // multiplier 31. Nulls count as 0.
    override fun hashCode(): Int {
        // isVertical() takes part in equals but not in this hash. Styles that differ only in their
        // vertical flags share a hash, which the equals/hashCode contract allows. Int fields are
        // added as they are; Float and nullable fields use their own hashCode.
        var result = mOutlineSize.hashCode()
        result = 31 * result + mOutlineColor
        result = 31 * result + mTextColor
        result = 31 * result + mShadowRadius.hashCode()
        result = 31 * result + mShadowDx.hashCode()
        result = 31 * result + mShadowDy.hashCode()
        result = 31 * result + mShadowColor
        result = 31 * result + textAlign
        result = 31 * result + pixelFontSize.hashCode()
        result = 31 * result + font.hashCode()
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + letterSpacing.hashCode()
        result = 31 * result + (backgroundId?.hashCode() ?: 0)
        result = 31 * result + (backgroundType?.hashCode() ?: 0)
        result = 31 * result + (mShadowRotation?.hashCode() ?: 0)
        result = 31 * result + (useBold?.hashCode() ?: 0)
        result = 31 * result + (useItalic?.hashCode() ?: 0)
        result = 31 * result + (useUnderline?.hashCode() ?: 0)
        result = 31 * result + (useStrikeThrough?.hashCode() ?: 0)
        return result
    }

    // Lists only the outline, text-colour and shadow fields, one per line.
    override fun toString(): String {
        return "outlineSize : " + mOutlineSize + "\noutlineColor :  " + mOutlineColor + "\ntextColor : " +
                mTextColor + "\nshadowRadius : " + mShadowRadius + "\nshadowDX :  " + mShadowDx +
                "\nshadowDY :  " + mShadowDy + "\nshadowColor :  " + mShadowColor + "\n"
    }

    override fun validateExcludeFields() {}

    // bgSource is duplicated through its copy() and menuTypes into a new list. captionSticker is
    // passed as the same reference, so both styles share one sticker. The new instance builds its
    // spans from the copied values in its own initializer, so a TextStickerSpan held by this style
    // is not carried over until updateSpan runs on the copy.
    override fun copy(): DecorationTextStyle {
        return CustomTextStyle(
            id = id,
            textType = textType,
            colorChangeableType = colorChangeableType,
            mOutlineSize = mOutlineSize,
            mOutlineColor = mOutlineColor,
            mTextColor = mTextColor,
            mShadowRadius = mShadowRadius,
            mShadowDx = mShadowDx,
            mShadowDy = mShadowDy,
            mShadowColor = mShadowColor,
            textAlign = textAlign,
            pixelFontSize = pixelFontSize,
            font = font,
            bgSource = bgSource?.copy(),
            menuTypes = menuTypes.toList(),
            lastMenuType = lastMenuType,
            preScaled = preScaled,
            preScaledValue = preScaledValue,
            lineSpacing = lineSpacing,
            letterSpacing = letterSpacing,
            fontId = fontId,
            isSystemFont = isSystemFont,
            roundStroke = roundStroke,
            captionSticker = captionSticker,
            stickerId = stickerId,
            backgroundId = backgroundId,
            backgroundType = backgroundType,
            mShadowRotation = mShadowRotation,
            useBold = useBold,
            useItalic = useItalic,
            useUnderline = useUnderline,
            useStrikeThrough = useStrikeThrough,
            labelOutlineWidth = labelOutlineWidth,
            labelExtraMargin = labelExtraMargin
        ).also {
            // Fields outside the constructor are set after construction. They would otherwise keep
            // their defaults.
            it.decorationHelper.from(decorationHelper)
            it.isVerticalAlign = isVerticalAlign
            it.isVerticalWriting = isVerticalWriting
            it.defaultFontSize = defaultFontSize
        }
    }

    // Changes the font and recomputes pixelFontSize. A system font stores 999 instead of the given
    // fontId. The span is refreshed only on the text-effect path; the typeface property asks
    // FontUtils on every read, so the other path picks up the new font there.
    fun changeFont(
        fontName: String,
        fontId: Long,
        fontSize: Double? = null,
        isSystemFont: Boolean = false
    ) {
        font = fontName
        this.fontId = if (isSystemFont) 999L else fontId
        this.isSystemFont = isSystemFont
        // A null size clears defaultFontSize, so originPixelFontSize falls back to the sticker
        // size or the basic size.
        defaultFontSize = fontSize?.let { it.toFloat().dipToPx() }
        // Example: no sticker, a 20 dp size at density 2 gives 40 px, and a preScaledValue of 1.5
        // gives a pixelFontSize of 60.
        pixelFontSize = originPixelFontSize * preScaledValue
        if (captionSticker != null && captionSticker!!.useTextEffect()) {
            updateSpan()
        }
    }

    // The stored value always carries CENTER_VERTICAL, which is what the later alignment checks
    // match on. Gravity.LEFT (0x03) becomes 0x13, RIGHT (0x05) becomes 0x15, and CENTER (0x11)
    // stays 0x11. The early return compares against the raw argument, before CENTER_VERTICAL is
    // added.
    fun changeAlign(align: Int) {
        if (textAlign == align) return
        textAlign = align or Gravity.CENTER_VERTICAL
        if (captionSticker != null && captionSticker?.useTextEffect() == true) {
            updateSpan()
        }
    }

    // On the text-effect path this writes the same layer and shadow values as updateSpan, except
    // line spacing, and it leaves span as it is. On the other path it builds new SpanPaints
    // objects for span and scaledSpan. defaultSpan and defaultScaledSpan keep their previous state
    // until the next updateSpan points span back at them.
    override fun recreateSpan() {
        if (captionSticker != null && captionSticker?.useTextEffect() == true) {
            captionSticker?.layers?.forEach {
                // The full ARGB int, including alpha, is written as eight hex digits. For
                // example, opaque white (-1) becomes "#ffffffff".
                it.fontColor = "#%08x".format(mTextColor)
                it.fontName = font
                it.strokeColor = "#%08x".format(mOutlineColor)
                // mOutlineSize is truncated to Int before conversion, so an outline of 2.7 is
                // converted as 2.
                it.strokeWidth = DensityUtils.intToPx(mOutlineSize.toInt())
                // Only the two combined values that changeAlign stores map to LEFT or RIGHT.
                // Anything else, Gravity.CENTER included, maps to CENTER.
                it.textAlign = when (textAlign) {
                    Gravity.LEFT or Gravity.CENTER_VERTICAL -> TextAlign.LEFT
                    Gravity.RIGHT or Gravity.CENTER_VERTICAL -> TextAlign.RIGHT
                    else -> TextAlign.CENTER
                }
            }
            // The sticker receives the raw, unrotated offsets and the unscaled radius.
            // mShadowRotation is not applied on this path.
            captionSticker?.shadowDx = mShadowDx
            captionSticker?.shadowDy = mShadowDy
            captionSticker?.shadowColor = "#%08x".format(mShadowColor)
            captionSticker?.shadowRadius = mShadowRadius
        } else {
            val (shadowDx, shadowDy) = rotateShadowOffset(
                dx = mShadowDx,
                dy = mShadowDy,
                rotationDegree = mShadowRotation ?: 0f
            )
            // Every call allocates a new SpanPaints, unlike updateSpan, which mutates the existing
            // ones.
            span = SpanPaints.Builder().apply {
                setTextColor(mTextColor, letterSpacing)
                setOutline(mOutlineColor, mOutlineSize, letterSpacing, roundStroke)
                setShadow(
                    radius = mShadowRadius,
                    dx = shadowDx + mOutlineSize,
                    dy = shadowDy + mOutlineSize,
                    color = mShadowColor,
                    letterSpacing = letterSpacing
                )
                setBackground(backgroundId, backgroundType, letterSpacing)
            }.build().apply {
                updateDecoration(
                    hasUnderline = useUnderline ?: false,
                    hasStrikethrough = useStrikeThrough ?: false,
                    preScaledValue = 1f
                )
            }
            val (scaledShadowX, scaledShadowY) = rotateShadowOffset(
                dx = getScaledShadowX(),
                dy = getScaledShadowY(),
                rotationDegree = mShadowRotation ?: 0f
            )
            // When preScaled is false, the scaled rotation results are unused and scaledSpan is
            // the same object as span.
            scaledSpan = if (preScaled) {
                SpanPaints.Builder().apply {
                    setTextColor(mTextColor, letterSpacing)
                    setOutline(mOutlineColor, scaledOutlineSize, letterSpacing, roundStroke)
                    setShadow(
                        radius = getScaledShadowRadius(),
                        dx = scaledShadowX + mOutlineSize,
                        dy = scaledShadowY + mOutlineSize,
                        color = mShadowColor,
                        letterSpacing = letterSpacing
                    )
                    setBackground(backgroundId, backgroundType, letterSpacing)
                }.build().apply {
                    updateDecoration(
                        hasUnderline = useUnderline ?: false,
                        hasStrikethrough = useStrikeThrough ?: false,
                        preScaledValue = preScaledValue
                    )
                }
            } else {
                span
            }
        }
    }

    // Central refresh that most setters call after changing a field. On the text-effect path it
    // copies the colours (as hex), the font, the truncated outline width, the alignment, the
    // shadow and the truncated line spacing into the caption sticker. It then wraps the sticker in
    // a new TextStickerSpan used as both span and scaledSpan. Otherwise it rewrites the two
    // default paints in place and points span at defaultSpan.
    override fun updateSpan() {
        if (captionSticker != null && captionSticker?.useTextEffect() == true) {
            captionSticker?.layers?.forEach {
                it.fontColor = "#%08x".format(mTextColor)
                it.fontName = font
                it.strokeColor = "#%08x".format(mOutlineColor)
                it.strokeWidth = DensityUtils.intToPx(mOutlineSize.toInt())
                it.textAlign = when (textAlign) {
                    Gravity.LEFT or Gravity.CENTER_VERTICAL -> TextAlign.LEFT
                    Gravity.RIGHT or Gravity.CENTER_VERTICAL -> TextAlign.RIGHT
                    else -> TextAlign.CENTER
                }
            }
            captionSticker?.shadowDx = mShadowDx
            captionSticker?.shadowDy = mShadowDy
            captionSticker?.shadowColor = "#%08x".format(mShadowColor)
            captionSticker?.shadowRadius = mShadowRadius
            // lineSpacing is truncated to Int before conversion, just as the outline width is
            // above.
            captionSticker?.lineSpacingExtra = DensityUtils.intToPx(lineSpacing.toInt())
            // The condition on this branch required captionSticker to be non-null.
            span = TextStickerSpan(captionSticker!!)
            scaledSpan = span
        } else {
            val (shadowDx, shadowDy) = rotateShadowOffset(
                dx = mShadowDx,
                dy = mShadowDy,
                rotationDegree = mShadowRotation ?: 0f
            )
            // These updates mirror the initializer of defaultSpan, so a freshly built style and an
            // updated one produce the same paint values.
            defaultSpan.updateTextColor(mTextColor, letterSpacing)
            defaultSpan.updateOutline(mOutlineColor, mOutlineSize, letterSpacing, roundStroke)
            defaultSpan.updateShadow(
                radius = mShadowRadius,
                dx = shadowDx + mOutlineSize,
                dy = shadowDy + mOutlineSize,
                color = mShadowColor,
                letterSpacing = letterSpacing
            )
            defaultSpan.updateBackground(backgroundId, backgroundType, letterSpacing)
            defaultSpan.updateDecoration(
                hasUnderline = useUnderline ?: false,
                hasStrikethrough = useStrikeThrough ?: false,
                preScaledValue = 1f
            )
            // Pointing span back at defaultSpan discards any separate objects installed by
            // recreateSpan or a previous TextStickerSpan.
            span = defaultSpan
            // The scaled offsets go through getScaledShadowX/Y, so they include preScaledValue
            // only when preScaled is true.
            val (scaledShadowX, scaledShadowY) = rotateShadowOffset(
                dx = getScaledShadowX(),
                dy = getScaledShadowY(),
                rotationDegree = mShadowRotation ?: 0f
            )
            defaultScaledSpan.updateTextColor(mTextColor, letterSpacing)
            defaultScaledSpan.updateOutline(
                mOutlineColor,
                scaledOutlineSize,
                letterSpacing,
                roundStroke
            )
            defaultScaledSpan.updateShadow(
                radius = getScaledShadowRadius(),
                dx = scaledShadowX + mOutlineSize,
                dy = scaledShadowY + mOutlineSize,
                color = mShadowColor,
                letterSpacing = letterSpacing
            )
            defaultScaledSpan.updateBackground(backgroundId, backgroundType, letterSpacing)
            defaultScaledSpan.updateDecoration(
                hasUnderline = useUnderline ?: false,
                hasStrikethrough = useStrikeThrough ?: false,
                preScaledValue = preScaledValue
            )
            // When preScaled is false, scaledSpan aliases span, and defaultScaledSpan is updated
            // but not used.
            scaledSpan = if (preScaled) defaultScaledSpan else span
        }
    }

    // Clearing backgroundId drops any font mask set by applyFontMask, so updateBackground receives
    // null. backgroundType is left unchanged.
    fun changeTextColor(color: Int) {
        mTextColor = color
        backgroundId = null
        updateSpan()
    }

    // When the sticker equals CaptionSticker.EMPTY, the pair comes from DecorationRectCalculator
    // using the sticker's owner. Every other case, including having no sticker, gives (1, 0).
    override val initialTransform: Pair<Float, Float>
        get() = if (captionSticker != null) {
            if (captionSticker!! == CaptionSticker.EMPTY) {
                DecorationRectCalculator.getScaleAndRotation(captionSticker!!.owner)
            } else {
                Pair(1f, 0f)
            }
        } else Pair(1f, 0f)

    override val baseTextSticker: TextStickerProperties
        get() = TextStickerProperties.getDefault()

    // Resolved again on each read from FontUtils, using this style and its bold and italic flags.
    override val typeface: Typeface
        get() = FontUtils.getTypeface(this, useBold, useItalic)

    override fun copyStickerPosition(stickerItems: List<StickerItem>) {}

    // Divides mShadowRadius by half of MIN_STROKE_WIDTH and then by 3, with a floor of 1. Example:
    // with a half-width of 2, a radius of 12 gives 12 / 2 / 3 = 2, and a radius of 0 gives 1.
    // Because the result is never below 1, it never shrinks the offsets it multiplies.
    fun calculateShadowBlurOffset(): Float {
        return max(mShadowRadius / (DecorationConstants.MIN_STROKE_WIDTH / 2f) / 3f, 1f)
    }

    // Measures the text block with CaptionTextMeasurer. pixelFontSize is truncated to Int before
    // conversion, and the colour passed is always black. The vertical path passes
    // scaledOutlineSize as extraPadding. The horizontal path passes isSystemFont as hasContourFont
    // instead. calculateRect uses the returned Float as the tail offset it gives to
    // decorationHelper.
    fun getTextAreaSize(text: String, extraWidth: Float): Pair<SizeF, Float> {
        return if (isVerticalWriting) {
            CaptionTextMeasurer.measureTextBlockWithRect(
                textSize = DensityUtils.intToPx(pixelFontSize.toInt()),
                fontResPath = font,
                fontColor = "#000000",
                text = text,
                isLocal = true,
                maxExtraWidth = extraWidth,
                maxExtraHeight = 0f,
                isItalic = useItalic ?: false,
                isBold = useBold ?: false,
                isUnderLine = useUnderline ?: false,
                layeredText = includeFontPadding(),
                letterSpacing = letterSpacing,
                lineSpacing = lineSpacing,
                extraPadding = scaledOutlineSize,
                underlineOffsetForSpanish = preScaledValue * SpanPaints.getStrokeHeightOffset(),
                removeSpaceBorderForIos = useStrikeThrough ?: false
            )
        } else {
            CaptionTextMeasurer.measureTextBlock(
                textSize = DensityUtils.intToPx(pixelFontSize.toInt()),
                fontResPath = font,
                fontColor = "#000000",
                text = text,
                isLocal = true,
                maxExtraWidth = extraWidth,
                maxExtraHeight = 0f,
                isItalic = useItalic ?: false,
                isBold = useBold ?: false,
                isUnderLine = useUnderline ?: false,
                hasContourFont = isSystemFont,
                layeredText = includeFontPadding(),
                letterSpacing = letterSpacing,
                lineSpacing = lineSpacing,
                underlineOffsetForSpanish = preScaledValue * SpanPaints.getStrokeHeightOffset(),
                removeSpaceBorderForIos = useStrikeThrough ?: false
            )
        }
    }

    // Example: an outline of 3 with preScaled set and a preScaledValue of 1.5 gives 4.5. With
    // preScaled unset it stays 3.
    val scaledOutlineSize get() = if (preScaled) {
        mOutlineSize * preScaledValue
    } else {
        mOutlineSize
    }

    private fun getScaledShadowRadius() = if (preScaled) {
        mShadowRadius * preScaledValue
    } else {
        mShadowRadius
    }

    fun getScaledShadowX() = if (preScaled) {
        mShadowDx * preScaledValue
    } else {
        mShadowDx
    }

    fun getScaledShadowY() = if (preScaled) {
        mShadowDy * preScaledValue
    } else {
        mShadowDy
    }

    // Computes the item's bounds: the measured text size, plus shadow extent, outline stroke and
    // label padding. It also stores the text rect and the padded rect in decorationHelper. Trace:
    // a measured size of 100 x 40 becomes 105 x 40. A stroke of 5 and a shadow extent of 6 x 6
    // give 116 x 51. Padding of 10 on every side gives 136 x 71, so textRect runs from (-10, -10)
    // to (126, 61).
    fun calculateRect(
        parentWidth: Int,
        parentHeight: Int,
        text: String,
        isTemplate: Boolean = false,
        includeDecorationPadding: Boolean = true
    ): RectF {
        val (dx, dy) = calculateViewShadowOffset()
        val (internalTextAreaSize, blurOffset) = getTextAreaSize(text, 0f)
        val (originTextSize, tailOffset) = Pair(
            SizeF(
                DensityUtils.round(internalTextAreaSize.width + 5).toFloat(),
                DensityUtils.round(internalTextAreaSize.height).toFloat()
            ), blurOffset
        )
        // Stroke is added only for horizontal text with a non-zero outline colour, at 2.5 times
        // the scaled outline. Example: an outline of 2 adds 5 to each dimension.
        val stroke = if (!isVerticalWriting && mOutlineColor != 0) scaledOutlineSize * 2.5f else 0f
        val textAreaSize = SizeF(
            originTextSize.width + stroke + dx,
            originTextSize.height + stroke + dy
        )
        val paddingRect = RectF(0f, 0f, 0f, 0f)
        val scale = preScaledValue
        // Each side keeps the larger of 0 and the padding scaled by preScaledValue, so negative
        // paddings add nothing.
        bgSource?.let { bgSource ->
            val left = bgSource.padding.left * scale
            val top = bgSource.padding.top * scale
            val right = bgSource.padding.right * scale
            val bottom = bgSource.padding.bottom * scale
            if (left > paddingRect.left) paddingRect.left = left
            if (top > paddingRect.top) paddingRect.top = top
            if (right > paddingRect.right) paddingRect.right = right
            if (bottom > paddingRect.bottom) paddingRect.bottom = bottom
        }
        // The origin moves left and up by the top-left padding, so the text itself starts at (0,
        // 0) and the label padding lies at negative coordinates.
        val paddingPointF = PointF()
        paddingPointF.x -= paddingRect.left
        paddingPointF.y -= paddingRect.top
        val finalSize = SizeF(
            textAreaSize.width + paddingRect.left + paddingRect.right,
            textAreaSize.height + paddingRect.top + paddingRect.bottom
        )
        val textRect = RectF(
            paddingPointF.x,
            paddingPointF.y,
            paddingPointF.x + finalSize.width,
            paddingPointF.y + finalSize.height
        )
        val fixedRect = RectF(textRect)
        // The view padding is added on all four sides of a copy. textRect itself stays unpadded
        // for decorationHelper.
        val padding = if (includeDecorationPadding) DecorationItemView.paddingDelta else 0f
        fixedRect.left -= padding
        fixedRect.top -= padding
        fixedRect.right += padding
        fixedRect.bottom += padding
        val parentSize = SizeF(parentWidth.toFloat(), parentHeight.toFloat())
        decorationHelper.update(
            parentSize,
            fixedRect,
            textRect,
            padding,
            tailOffset
        )
        return fixedRect
    }

    override fun usePreScale() = true

    // Cache for includeFontPadding. It holds the answer for the most recently queried font only.
    @field:FieldTypeMarker
    private var fontPaddingCheck: MutableMap<String, Boolean> = mutableMapOf()

    // On a cache miss the map is cleared before the new font's answer is stored, so it never holds
    // more than one entry. Asking about the same font again skips the scan of allFontNames.
    override fun includeFontPadding(): Boolean {
        if (fontPaddingCheck[font] == null) {
            fontPaddingCheck.clear()
            // The font gets padding when its name starts with any name from
            // CaptionTextMeasurer.allFontNames.
            fontPaddingCheck[font] =
                CaptionTextMeasurer.allFontNames.any { font.startsWith(it) }
        }
        return fontPaddingCheck[font]!!
    }

    override fun migratePreScale(preScaled: Boolean, preScaledValue: Float) {
        this.preScaled
        this.preScaledValue
    }

    // Turns a caption sticker into this style. Dp values become pixels, boxes become RectObjects
    // in a BGSource keyed by the sticker's hashCode, editable properties become menu types, and
    // colour strings are parsed. Box colours are parsed outside the try block, so an unparseable
    // box colour ends the method with IllegalArgumentException after the font size and roundStroke
    // are already set. The spans are not refreshed here.
    fun update(captionSticker: CaptionSticker, preScaled: Boolean, preScaledValue: Float, stickerId: Long) {
        this.captionSticker = captionSticker
        this.stickerId = stickerId
        captionSticker.populateItems()
        this.preScaled = preScaled
        this.preScaledValue = preScaledValue
        pixelFontSize = captionSticker.fontSize.dipToPx() * preScaledValue
        roundStroke = false
        bgSource = BGSource(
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
                    Color.parseColor(it.boxStrokeColor),
                    it.boxStrokeWidth,
                    it.boxRadius,
                    it.boxEditable
                )
            }.toList()
        )
        // A null or empty font name becomes "system".
        font = captionSticker.fontName.takeIf { !it.isNullOrEmpty() } ?: "system"
        // Menu types are added in the order text colour, background colour, background alpha. A
        // null or empty property list gives the single entry NONE. A non-empty list with none of
        // these three gives an empty list.
        val types = if (captionSticker.editableProperties?.isNotEmpty() == true) {
            mutableListOf<ColorChangeableMenuObject.MenuType>().apply {
                if (captionSticker.editableProperties?.any { it == CaptionSticker.EditableProperty.FONT_COLOR } == true)
                    add(ColorChangeableMenuObject.MenuType.TEXT_COLOR)
                if (captionSticker.editableProperties?.any { it == CaptionSticker.EditableProperty.BOX_COLOR } == true)
                    add(ColorChangeableMenuObject.MenuType.BG_COLOR)
                if (captionSticker.editableProperties?.any { it == CaptionSticker.EditableProperty.BOX_ALPHA } == true)
                    add(ColorChangeableMenuObject.MenuType.BG_COLOR_ALPHA)
            }
        } else {
            listOf(ColorChangeableMenuObject.MenuType.NONE)
        }
        menuTypes = types
        mOutlineSize = captionSticker.strokeWidth.dipToPx()
        mShadowRadius = captionSticker.shadowRadius.dipToPx()
        mShadowDx = captionSticker.shadowDx.dipToPx()
        mShadowDy = captionSticker.shadowDy.dipToPx()

        // A failed parse is caught, and colours assigned before it keep their new values. For
        // example, a bad fontColor leaves the new mOutlineColor in place while mTextColor and
        // mShadowColor keep their old values.
        try {
            mOutlineColor = Color.parseColor(captionSticker.strokeColor)
            // A doubled hash is collapsed and written back into the sticker, for example
            // "##ff0000" becomes "#ff0000".
            if(captionSticker.fontColor.contains("##")) {
                captionSticker.fontColor = captionSticker.fontColor.replace("##", "#")
            }
            mTextColor = Color.parseColor(captionSticker.fontColor)
            mShadowColor = Color.parseColor(captionSticker.shadowColor)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // Any earlier alignment is reset to CENTER, whatever the sticker holds.
        textAlign = Gravity.CENTER
    }

    // A subset of update(captionSticker, ...): it assigns the sticker, the scale and the font
    // size, and leaves colours, bgSource and menu types as they were.
    fun updateCaptionStickerAndPixelFontSize(
        captionSticker: CaptionSticker,
        preScaled: Boolean,
        preScaledValue: Float,
        stickerId: Long
    ) {
        this.captionSticker = captionSticker
        this.stickerId = stickerId
        captionSticker.populateItems()
        this.preScaled = preScaled
        this.preScaledValue = preScaledValue
        pixelFontSize = captionSticker.fontSize.dipToPx() * preScaledValue
    }

    // Copies the drawing fields from a CaptionTextStyle, but takes the font name from the sticker.
    // pixelFontSize is copied rather than recomputed. No span refresh happens here, so the paints
    // keep their old values until updateSpan or recreateSpan runs.
    fun update(captionTextStyle: CaptionTextStyle, captionSticker: CaptionSticker, stickerId: Long) {
        this.captionSticker = captionSticker
        this.stickerId = stickerId
        captionSticker.populateItems()
        bgSource = captionTextStyle.bgSource
        mOutlineSize = captionTextStyle.mOutlineSize
        mShadowRadius = captionTextStyle.mShadowRadius
        mShadowDx = captionTextStyle.mShadowDx
        mShadowDy = captionTextStyle.mShadowDy
        mOutlineColor = captionTextStyle.mOutlineColor
        mTextColor = captionTextStyle.mTextColor
        mShadowColor = captionTextStyle.mShadowColor
        textAlign = captionTextStyle.textAlign
        pixelFontSize = captionTextStyle.pixelFontSize
        font = captionSticker.fontName
        menuTypes = captionTextStyle.menuTypes
        preScaled = captionTextStyle.preScaled
        preScaledValue = captionTextStyle.preScaledValue
        isSystemFont = false
        roundStroke = false
    }

    // Returns false, with no refresh, when the alpha is already equal. Example: alpha 128 on
    // opaque white gives 0x80FFFFFF.
    override fun changeTextAlpha(alpha: Int): Boolean {
        if (Color.alpha(mTextColor) == alpha) return false
        mTextColor = ColorUtils.setAlphaComponent(mTextColor, alpha)
        updateSpan()
        return true
    }

    // Maps progress linearly: 0 gives the lower constant and 1 gives MAX_SCALE. dx and dy use
    // different lower bounds, so they are equal only at progress 1.
    fun changeShadowDistanceByProgress(progress: Float) {
        mShadowDx =
            (DecorationConstants.MAX_SCALE - DecorationConstants.MIN_SCALE) * progress + DecorationConstants.MIN_SCALE
        mShadowDy =
            (DecorationConstants.MAX_SCALE - DecorationConstants.START_INDEX) * progress + DecorationConstants.START_INDEX
        updateSpan()
    }

    // Maps progress linearly from EPSILON at 0 to BASE_STROKE_FACTOR at 1.
    fun changeShadowRadiusByProgress(progress: Float) {
        mShadowRadius =
            (DecorationConstants.BASE_STROKE_FACTOR - DecorationConstants.EPSILON) * progress + DecorationConstants.EPSILON
        updateSpan()
    }

    // Skips the refresh when the alpha is already equal. Example: alpha 127 on opaque black gives
    // 0x7F000000.
    fun changeShadowAlpha(alpha: Int) {
        if (Color.alpha(mShadowColor) == alpha) {
            return
        }
        mShadowColor = ColorUtils.setAlphaComponent(mShadowColor, alpha)
        updateSpan()
    }

    fun changeShadowColor(color: Int) {
        mShadowColor = color
        updateSpan()
    }

    // The angle is interpolated and then negated, so progress 0 gives -MIN_ROTATION_DEGREES and
    // progress 1 gives -MAX_ANGLE.
    fun changeShadowRotationByProgress(progress: Float) {
        mShadowRotation =
            ((DecorationConstants.MAX_ANGLE - DecorationConstants.MIN_ROTATION_DEGREES) * progress + DecorationConstants.MIN_ROTATION_DEGREES) * -1
        updateSpan()
    }

    // Applies an extra rotation on top of mShadowRotation without storing it. Only the shadow
    // offsets of the current span (when it is a SpanPaints) and of defaultScaledSpan are updated,
    // with no outline shift and with the unscaled radius. The next updateSpan recomputes
    // everything from the stored fields.
    fun rotateSpanShadow(rotation: Float) {
        val plusRotation = (mShadowRotation ?: 0f) + rotation
        val (spanShadowX, spanShadowY) = rotateShadowOffset(
            mShadowDx,
            mShadowDy,
            plusRotation
        )
        val (scaledSpanShadowX, scaledSpanShadowY) = rotateShadowOffset(
            getScaledShadowX(),
            getScaledShadowY(),
            plusRotation
        )
        (span as? SpanPaints)?.updateShadowOffset(
            mShadowRadius,
            spanShadowX,
            spanShadowY,
            mShadowColor
        )
        defaultScaledSpan?.updateShadowOffset(
            mShadowRadius,
            scaledSpanShadowX,
            scaledSpanShadowY,
            mShadowColor
        )
    }

    // Sets up the given paint to draw only the shadow of a character. A fully transparent shadow
    // colour makes the paint transparent and removes its shadow layer. Otherwise the paint takes
    // the shadow colour, and its layer uses the unscaled radius with the scaled, rotated offsets.
    fun applyScaledShadowValue(rotation: Float, paint: TextPaint) {
        val (scaledSpanShadowX, scaledSpanShadowY) = rotateShadowOffset(
            getScaledShadowX(),
            getScaledShadowY(),
            (mShadowRotation ?: 0f) + rotation
        )
        // Reads the top byte of the ARGB value. For example, 0x7F000000 gives 127 and 0x00FFFFFF
        // gives 0.
        if ((mShadowColor shr 24) and 0xFF == 0) {
            paint.color = 0
            paint.clearShadowLayer()
        } else {
            paint.color = mShadowColor
            paint.setShadowLayer(
                mShadowRadius,
                scaledSpanShadowX,
                scaledSpanShadowY,
                mShadowColor
            )
            paint.letterSpacing = paint.letterSpacing
        }
    }

    // Scaled offsets rotated by the stored angle plus plusRotation. With plusRotation 0 this is
    // the shadow offset at rest, which calculatePlusDrawPointX uses.
    fun calculateCharacterAnimationShadowOffset(
        plusRotation: Float
    ): Pair<Float, Float> {
        return rotateShadowOffset(getScaledShadowX(), getScaledShadowY(), (mShadowRotation ?: 0f) + plusRotation)

    }

    // Extra width and height to reserve for the shadow: twice each absolute rotated offset,
    // multiplied by the blur factor. Example: horizontal text, a scaled offset of (3, -4), no
    // rotation and a blur factor of 1 give (6, 8). Vertical text swaps the axes and applies the
    // blur factor to the width only.
    fun calculateViewShadowOffset(): Pair<Float, Float> {
        val blurOffset = calculateShadowBlurOffset()
        return if (isVerticalWriting) {
            val (shadowX, shadowY) = rotateShadowOffset(
                dx = getScaledShadowX(), dy = getScaledShadowY(), rotationDegree = mShadowRotation ?: 0f
            )
            Pair(abs(shadowY * 2) * blurOffset, abs(shadowX * 2))
        } else {
            val (shadowX, shadowY) = rotateShadowOffset(
                dx = getScaledShadowX(), dy = getScaledShadowY(), rotationDegree = mShadowRotation ?: 0f
            )
            Pair(abs(shadowX * 2) * blurOffset, blurOffset * abs(shadowY * 2))
        }
    }

    // Gives (|y| * blur, -x * blur). The second value keeps the sign of the rotated x offset,
    // negated.
    fun calculateVerticalViewShadowOffset(): Pair<Float, Float> {
        val blurOffset = calculateShadowBlurOffset()
        val (shadowX, shadowY) = rotateShadowOffset(
            dx = getScaledShadowX(), dy = getScaledShadowY(), rotationDegree = mShadowRotation ?: 0f
        )
        return Pair(abs(shadowY) * blurOffset, -(shadowX * blurOffset))
    }

    // Horizontal shift that keeps a shadow from drawing outside the aligned edge. Left-aligned
    // text whose shadow points left gets +|dx|; right-aligned text whose shadow points right gets
    // -dx. Example: left aligned with dx -4 gives 4. The zero check looks at the raw mShadowDx, so
    // a shadow with only a dy returns 0 even when rotation would give it an x component.
    fun calculatePlusDrawPointX(): Float {
        if(mShadowDx == 0f) return 0f
        val (dx, _) = calculateCharacterAnimationShadowOffset(0f)
        return when(textAlign) {
            Gravity.CENTER -> 0f
            Gravity.LEFT or Gravity.CENTER_VERTICAL -> {
                if(dx < 0f) {
                    -dx
                } else {
                    0f
                }
            }
            Gravity.RIGHT or Gravity.CENTER_VERTICAL -> {
                if(dx > 0f) {
                    -dx
                } else {
                    0f
                }
            }

            else -> {0f}
        }
    }

    // Maps progress linearly from 1 to 20. Example: 0.5 gives 10.5.
    fun changeOutlineSizeByProgress(progress: Float) {
        mOutlineSize =
            (MAX_OUTLINE_SIZE - MIN_OUTLINE_SIZE) * progress + MIN_OUTLINE_SIZE
        updateSpan()
    }

    fun changeBorderColor(color: Int) {
        mOutlineColor = color
        updateSpan()
    }

    // The radius is kept, but a colour of 0 is fully transparent, so no shadow shows.
    fun removeShadow() {
        mShadowColor = 0
        mShadowDx = 0f
        mShadowDy = 0f
        mShadowRotation = 0f
        updateSpan()
    }

    fun removeBorder() {
        mOutlineColor = 0
        mOutlineSize = 0f
        updateSpan()
    }

    // Replaces bgSource with a single rectangle whose padding comes from padding[0..3] as left,
    // top, right, bottom, so the list needs at least four entries. The colour and alpha are
    // applied afterwards. A null outline or space keeps the stored value but leaves it unapplied
    // to the new rectangle. The margin is passed with 4 added.
    fun changeLabel(
        padding: List<Float>,
        radius: Float,
        color: Int,
        alpha: Int,
        outline: Float?,
        space: Float?
    ) {
        bgSource = BGSource(
            -1,
            listOf(
                RectObject(
                    fillColor = -1,
                    rect = RectF(padding[0], padding[1], padding[2], padding[3]),
                    _radius = radius,
                    includeOutlineMargin = true
                )
            )
        )
        bgSource?.changeFillColor(color)
        bgSource?.changeFillAlpha(alpha)
        if (outline != null) {
            labelOutlineWidth = outline
            bgSource?.changeOutlineWidth(labelOutlineWidth!!, 4f, 0f, true)
        }
        if (space != null) {
            labelExtraMargin = space
            bgSource?.changeLabelMargin(labelExtraMargin!! + 4f)
        }
    }

    // The stored label values are nulled. Later changeLabel calls with a null outline or space
    // therefore leave them null.
    fun removeLabel() {
        bgSource?.removeRect()
        labelExtraMargin = null
        labelOutlineWidth = null
    }

    fun changeLabelAlpha(alpha: Int) {
        bgSource?.changeFillAlpha(alpha)
    }

    // When there is no label yet, one rectangle with padding 4 on each side and radius 0 is
    // created first. The outline takes the fill colour at full alpha, for example 0x80FF0000 gives
    // 0xFFFF0000.
    fun changeLabelColor(color: Int) {
        if (bgSource == null || bgSource?.rectList?.isEmpty() == true) {
            bgSource = BGSource(
                -1,
                listOf(
                    RectObject(
                        fillColor = -1,
                        rect = RectF(4f, 4f, 4f, 4f),
                        _radius = 0f,
                        includeOutlineMargin = true
                    )
                )
            )
        }
        bgSource?.changeFillColor(color)
        bgSource?.changeOutlineColor(ColorUtils.setAlphaComponent(color, 255))
    }

    // Maps progress linearly from MIN_ANGLE to TEXT_PADDING, and passes the margin on with 4
    // added.
    fun changeLabelExtraMarginByProgress(progress: Float) {
        labelExtraMargin =
            (DecorationConstants.TEXT_PADDING - DecorationConstants.MIN_ANGLE) * progress + DecorationConstants.MIN_ANGLE
        bgSource?.changeLabelMargin(labelExtraMargin!! + 4f)
    }

    // Maps progress linearly from MIN_ITEMS to ITEM_COUNT. The extra arguments match the ones
    // changeLabel passes.
    fun changeLabelOutlineWidthByProgress(progress: Float) {
        labelOutlineWidth =
            (DecorationConstants.ITEM_COUNT - DecorationConstants.MIN_ITEMS) * progress + DecorationConstants.MIN_ITEMS
        bgSource?.changeOutlineWidth(
            labelOutlineWidth!!,
            4f,
            0f,
            true
        )
    }

    // Maps progress linearly from DEFAULT_COUNT to MAX_ITEMS. Only the radius of the existing
    // label changes; with no bgSource nothing happens.
    fun changeLabelRadiusByProgress(progress: Float) {
        val roundedBoundsRadius =
            (DecorationConstants.MAX_ITEMS - DecorationConstants.DEFAULT_COUNT) * progress + DecorationConstants.DEFAULT_COUNT
        bgSource?.changeRadius(roundedBoundsRadius)
    }

    fun changeLineSpacing(spacing: Float) {
        lineSpacing = spacing
        updateSpan()
    }

    // Returns whether the value changed. An equal value skips the refresh.
    fun changeLetterSpacing(spacing: Float): Boolean {
        return if (letterSpacing == spacing) {
            false
        } else {
            letterSpacing = spacing
            updateSpan()
            true
        }
    }

    override fun describeContents() = 0

    // The write order must match CustomTextStyleCreator exactly. Each nullable field is preceded
    // by an Int flag, 1 when present and 0 when null. Enums are written by name. defaultFontSize,
    // the vertical flags, decorationHelper and the spans are not written, so a restored style
    // rebuilds its spans from these fields.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(textType.name)
        out.writeString(colorChangeableType.name)
        out.writeFloat(mOutlineSize)
        out.writeInt(mOutlineColor)
        out.writeInt(mTextColor)
        out.writeFloat(mShadowRadius)
        out.writeFloat(mShadowDx)
        out.writeFloat(mShadowDy)
        out.writeInt(mShadowColor)
        out.writeInt(textAlign)
        out.writeFloat(pixelFontSize)
        out.writeString(font)
        // A present bgSource writes its own parcel data right after the flag, and BGSource.CREATOR
        // reads it back from the same position.
        bgSource?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        // The count comes first so the reader knows how many names follow. An empty list writes
        // just 0.
        out.writeInt(menuTypes.size)
        menuTypes.forEach {
            out.writeString(it.name)
        }
        out.writeString(lastMenuType.name)
        out.writeInt(if (preScaled) 1 else 0)
        out.writeFloat(preScaledValue)
        out.writeFloat(lineSpacing)
        out.writeFloat(letterSpacing)
        fontId?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run {
            out.writeInt(0)
        }
        out.writeInt(if (isSystemFont) 1 else 0)
        out.writeInt(if (roundStroke) 1 else 0)
        // The sticker goes through Java serialization, which also handles null.
        out.writeSerializable(captionSticker)
        stickerId?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run {
            out.writeInt(0)
        }
        backgroundId?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run {
            out.writeInt(0)
        }
        backgroundType?.let {
            out.writeInt(1)
            out.writeString(it.name)
        } ?: run {
            out.writeInt(0)
        }
        mShadowRotation?.let {
            out.writeInt(1)
            out.writeFloat(it)
        } ?: run {
            out.writeInt(0)
        }
        useBold?.let {
            out.writeInt(1)
            out.writeInt(if (it) 1 else 0)
        } ?: run {
            out.writeInt(0)
        }
        useItalic?.let {
            out.writeInt(1)
            out.writeInt(if (it) 1 else 0)
        } ?: run {
            out.writeInt(0)
        }
        useUnderline?.let {
            out.writeInt(1)
            out.writeInt(if (it) 1 else 0)
        } ?: run {
            out.writeInt(0)
        }
        useStrikeThrough?.let {
            out.writeInt(1)
            out.writeInt(if (it) 1 else 0)
        } ?: run {
            out.writeInt(0)
        }
        labelOutlineWidth?.let {
            out.writeInt(1)
            out.writeFloat(it)

        } ?: run {
            out.writeInt(0)
        }
        labelExtraMargin?.let {
            out.writeInt(1)
            out.writeFloat(it)
        } ?: run {
            out.writeInt(0)
        }
    }

    // Unlike hashCode, this also compares isVertical(). bgSource, menuTypes, captionSticker, id
    // and the font identifiers do not take part, so styles with different labels can still be
    // equal.
    override fun equals(other: Any?): Boolean {
        return other != null && other is CustomTextStyle &&
                mOutlineSize == other.mOutlineSize &&
                mOutlineColor == other.mOutlineColor &&
                mTextColor == other.mTextColor &&
                mShadowRadius == other.mShadowRadius &&
                mShadowDx == other.mShadowDx &&
                mShadowDy == other.mShadowDy &&
                mShadowColor == other.mShadowColor &&
                textAlign == other.textAlign &&
                pixelFontSize == other.pixelFontSize &&
                font == other.font &&
                lineSpacing == other.lineSpacing &&
                letterSpacing == other.letterSpacing &&
                isVertical() == other.isVertical() &&
                mShadowRotation == other.mShadowRotation &&
                useBold == other.useBold &&
                useItalic == other.useItalic &&
                useUnderline == other.useUnderline &&
                useStrikeThrough == other.useStrikeThrough &&
                backgroundId == other.backgroundId &&
                backgroundType == other.backgroundType
    }
    // Holds the parcel creator, the font-size and outline constants, the two factory styles and
    // the shadow rotation helper.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomTextStyle> = CustomTextStyleCreator()

        /**
         * 24 dp is rounded to whole pixels, while the 14 dp auto-caption size is left fractional.
         * Both are converted with the density in effect when the companion object is first used.
         */
        private val BASIC_FONT_SIZE = 24f.dipToPxInt().toFloat()
        private val AUTO_CAPTION_FONT_SIZE = 14f.dipToPx()

        const val MIN_OUTLINE_SIZE = 1
        const val MAX_OUTLINE_SIZE = 20

        private const val AUTO_CAPTION_FONT_SIZE_DP = 14.0
        fun getAutoCaptionFontSize() = AUTO_CAPTION_FONT_SIZE
        fun getAutoCaptionFontSizeDp() = AUTO_CAPTION_FONT_SIZE_DP

        fun getBasicFontSize() = BASIC_FONT_SIZE

        /**
         * Plain white system-font text at the basic size. The changeTextColor call clears
         * backgroundId and refreshes the spans; setting pixelFontSize afterwards does not affect
         * them, because the spans do not use the size.
         */
        fun createPlainStyle(): CustomTextStyle {
            return CustomTextStyle(
                textType = TextType.TITLE,
                colorChangeableType = ColorChangeableType.ALL,
                mTextColor = Color.WHITE,
                font = "system_default_font",
                preScaled = true,
                isSystemFont = true
            ).apply {
                changeTextColor(Color.WHITE)
                pixelFontSize = getBasicFontSize()
            }
        }

        /**
         * White system-font text at the 14 dp caption size, with a black shadow at alpha 127
         * (0x7F000000). The shadow offsets and radius stay 0.
         */
        fun createDefaultStyle(): CustomTextStyle {
            return CustomTextStyle(
                textType = TextType.TITLE,
                colorChangeableType = ColorChangeableType.ALL,
                mTextColor = Color.WHITE,
                font = "system_default_font",
                preScaled = true,
                isSystemFont = true
            ).apply {
                pixelFontSize = getAutoCaptionFontSize()
                changeTextColor(Color.WHITE)
                changeShadowColor(Color.BLACK)
                changeShadowAlpha(127)
            }
        }

        // Rotates the (dx, dy) offset by the given angle in degrees.
        fun rotateShadowOffset(dx: Float, dy: Float, rotationDegree: Float): Pair<Float, Float> {
            // A zero angle returns the input as it is. Otherwise the standard 2D rotation is
            // applied. Example: (1, 0) at 90 degrees gives about (0, 1), which on a screen whose y
            // axis points down turns the offset clockwise.
            if(rotationDegree == 0f) return Pair(dx, dy)
            val rotationRadian = Math.toRadians(rotationDegree.toDouble())
            val x = dx.toDouble()
            val y = dy.toDouble()
            val newX = x * cos(rotationRadian) - y * sin(rotationRadian)
            val newY = x * sin(rotationRadian) + y * cos(rotationRadian)
            return Pair(newX.toFloat(), newY.toFloat())
        }

    }
    // True when either vertical flag is set. equals compares this combined value, not the two
    // flags separately.
    fun isVertical(): Boolean = isVerticalWriting || isVerticalAlign

    // Sets the mask and refreshes the spans. Any id other than -1 makes useSpanOnly true for
    // horizontal text.
    fun applyFontMask(bgId: Int, bgType: BackgroundCategoryType) {
        backgroundId = bgId
        backgroundType = bgType
        updateSpan()
    }

    // Reads the fields back in exactly the order writeToParcel wrote them, with each 0 flag giving
    // null. A missing string fails on !!, and an unknown enum name makes valueOf throw.
    class CustomTextStyleCreator : Parcelable.Creator<CustomTextStyle> {
        override fun createFromParcel(parcel: Parcel): CustomTextStyle {
            return CustomTextStyle(
                id = parcel.readLong(),
                textType = TextType.valueOf(parcel.readString()!!),
                colorChangeableType = ColorChangeableType.valueOf(parcel.readString()!!),
                mOutlineSize = parcel.readFloat(),
                mOutlineColor = parcel.readInt(),
                mTextColor = parcel.readInt(),
                mShadowRadius = parcel.readFloat(),
                mShadowDx = parcel.readFloat(),
                mShadowDy = parcel.readFloat(),
                mShadowColor = parcel.readInt(),
                textAlign = parcel.readInt(),
                pixelFontSize = parcel.readFloat(),
                font = parcel.readString()!!,
                bgSource = if (parcel.readInt() == 0) null else BGSource.CREATOR.createFromParcel(parcel),
                menuTypes = run {
                    // The count written first decides how many menu-type names are read.
                    val size = parcel.readInt()
                    val menuTypes = mutableListOf<ColorChangeableMenuObject.MenuType>()
                    repeat(size) {
                        menuTypes.add(ColorChangeableMenuObject.MenuType.valueOf(parcel.readString()!!))
                    }
                    menuTypes
                },
                lastMenuType = ColorChangeableMenuObject.MenuType.valueOf(parcel.readString()!!),
                preScaled = parcel.readInt() != 0,
                preScaledValue = parcel.readFloat(),
                lineSpacing = parcel.readFloat(),
                letterSpacing = parcel.readFloat(),
                fontId = if (parcel.readInt() == 0) null else parcel.readLong(),
                isSystemFont = parcel.readInt() != 0,
                roundStroke = parcel.readInt() != 0,
                captionSticker = parcel.readSerializable() as CaptionSticker?,
                stickerId = if (parcel.readInt() == 0) null else parcel.readLong(),
                backgroundId = if(parcel.readInt() == 0) null else parcel.readInt(),
                backgroundType = if (parcel.readInt() == 0) null else BackgroundCategoryType.valueOf(parcel.readString()!!),
                mShadowRotation = if (parcel.readInt() == 0) null else parcel.readFloat(),
                useBold = if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                useItalic = if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                useUnderline = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                useStrikeThrough = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                labelOutlineWidth = if (parcel.readInt() == 0) null else parcel.readFloat(),
                labelExtraMargin = if (parcel.readInt() == 0) null else parcel.readFloat(),
            )
        }

        /**
         * Required by Parcelable.Creator; it returns an array of the requested size with every
         * element null.
         */
        override fun newArray(size: Int): Array<CustomTextStyle?> {
            return arrayOfNulls(size)
        }
    }
}
