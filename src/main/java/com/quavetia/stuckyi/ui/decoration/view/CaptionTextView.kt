/*
 * Lays out and draws caption sticker text in a TextView, fitting the wrapped text and font size to
 * a box whose height follows a parent scale. setCaptionText takes a plain layout path for the
 * app-tool flavor and a scaled path otherwise. Both paths size and place the view from the owner's
 * decoration helper and the bgSource padding, then setTextStyle and applyText push text, spans,
 * typeface and spacing into the view. On the scaled path, setChildScale is posted after layout or
 * replayed from onSizeChanged through pendingScale; it derives the height from baseScale and
 * lastHeightPx, refits the text, counter-scales scaleY and publishes TransformData. onDraw draws
 * through a TextRenderer for effect stickers, or else as layered paint passes.
 */
package com.quavetia.stuckyi.ui.decoration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.util.Size
import android.util.SizeF
import android.widget.TextView

import com.quavetia.stuckyi.data.sticker.CaptionSticker
import com.quavetia.stuckyi.data.sticker.CaptionStickerContentSizeCalculator
import com.quavetia.stuckyi.engine.text.TextRenderParams
import com.quavetia.stuckyi.engine.text.TextRenderer
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer
import com.quavetia.stuckyi.ui.decoration.GLDisplayObject
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle
import com.quavetia.stuckyi.ui.decoration.data.DecorationTextStyle

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs
import kotlin.math.max

import unnamed.BuildFlavor
import unnamed.CaptionTextMeasurer
import unnamed.ConsumableValue
import unnamed.DensityUtils
import unnamed.SpanPaints

/**
 * Caption view that adds child-scale handling and layered or effect-renderer drawing to TextView.
 */
open class CaptionTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    TextView(context, attrs, defStyle), Transformable<DecorationTextView.TransformData>, SelfDrawer {
    private var text: String? = null
    private var lastText: String? = null
    private var typeface: Typeface? = null
    private var spanPaints: SpanPaints? = null
    /**
     * Set from the fill-box layout height in applyTextStyle, or from the new height in
     * onSizeChanged while scaleY is 1.
     */
    private var lastHeightPx = 0  // setChildScale 기준 높이
    override var transformData: DecorationTextView.TransformData? = null
    /**
     * Scale that arrived before the view had a width; onSizeChanged replays it once and then
     * clears it.
     */
    private var pendingScale: Float? = null

    /**
     * Despite its name, this holds the box height in px used for the last fit (set from
     * computedHeight or heightPx), and setChildScale compares the next height against it.
     */
    private var lastWidthPx: Int = 0
    /**
     * Measured height of the text from the last fit; a new box height below it forces a refit.
     */
    private var lastTextHeight: Int = 0

    private var forceRefit: Boolean = false // 강제 재피팅 플래그
    private var useTextEffect = false // 역동 스티커 사용 유무
    private var textEffectRenderer: TextRenderer? = null
    override var childTransformChangedEvent: ConsumableValue<DecorationTextView.TransformData, GLDisplayObject?>? = null
    /**
     * Text size copied from the view paint at the start of a layered draw, so every layer pass
     * uses the same size.
     */
    private var cachedTextSize: Float = 1f

    /**
     * Cleared by applyText when a fill or shadow paint is present, which routes onDraw to a single
     * plain TextView pass.
     */
    private var textColorEnabled = AtomicBoolean(true)
    private var textStyle: DecorationTextStyle = CaptionTextStyle.createDefault()
    /**
     * Reciprocal of the matrix scale captured when the fill-box layout was built; setChildScale
     * divides incoming scales by it.
     */
    private var baseScale: Float = 1f
    /**
     * Raised by applyTextStyle and consumed by the next setChildScale, which then treats that call
     * as a user edit.
     */
    private val scaleDirty = AtomicBoolean(false)

    init {
        // Start without font padding; applyTextStyle later replaces this with the style's own
        // setting.
        includeFontPadding = false
    }

    private fun applyText(lastText: String?) {
        // With a base or fill paint, all lines are appended under one span and the view's text
        // colour path is turned off. Otherwise the plain string is set and it is turned back on.
        if (spanPaints?.fillPaint() != null || spanPaints?.shadowPaint() != null) {
            // The view text is cleared first so the append below replaces the text instead of
            // adding to it.
            setText("")
            textColorEnabled.set(false)
            val span = SpannableStringBuilder()
            // A null lastText leaves the builder empty, so the span below covers zero characters.
            lastText?.split("\n")?.forEachIndexed { index, text ->
                if (index > 0) span.append("\n")
                span.append(text)
            }
            // One inclusive span over the whole range applies the style's scaledSpan to every line
            // at once.
            span.setSpan(textStyle.scaledSpan, 0, span.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            append(span)
        } else {
            setText(lastText)
            textColorEnabled.set(true)
        }
        // The typeface, line spacing (extra px with a 1.0 multiplier) and letter spacing are
        // reapplied on each call, after the text is set.
        textStyle.typeface?.let { setTypeface(it, Typeface.NORMAL) }
        setLineSpacing(textStyle.baseTextSticker.lineSpacingPx, 1.0f)
        letterSpacing = textStyle.baseTextSticker.letterSpacing
    }

    // 높이 기반 글자크기 조정을 위해 비례 축소를 적용합니다.

    private fun splitTextToFit(
        text: String,
        font: String,
        pixelFontSize: Float,
        width: Int,
        height: Int,
        captionSticker: CaptionSticker,
        addSpaceInLowerCase: Boolean,
        includeFontPadding: Boolean
    ): Triple<String, SizeF, Float> {

        // With addSpaceInLowerCase set, existing line breaks are dropped so wrapping starts from
        // one line.
        val sourceText = if (addSpaceInLowerCase) text.replace("\n", "") else text
        var textSize = pixelFontSize
        var finalText: String
        var finalSize: SizeF
        var loop = 0

        // Each pass wraps at the current size, measures the result and shrinks the size by 10%
        // while it is too tall.
        do {
            loop++

            // 현재 폰트 크기로 wrapping
            finalText = CaptionTextMeasurer.wrapText(sourceText, width, null, captionSticker.maxExtraWidth()) { text ->
                val measuredSize =
                    CaptionTextMeasurer.measureCaptionSize(
                        text,
                        textSize,
                        font,
                        captionSticker,
                        captionSticker.owner,
                        includeFontPadding
                    ).first
                measuredSize.width
            }

            // 최종 크기 측정
            finalSize = CaptionTextMeasurer.measureCaptionSize(
                finalText,
                textSize,
                font,
                captionSticker,
                captionSticker.owner,
                includeFontPadding
            ).first

            if (finalSize.height > height) {
                // Example: after 10 passes a 2-line result 300px tall in a 240px box gives
                // lineCount 3 and lineHeight 100, so the factor is (100 - 60/3)/100 = 0.8. The
                // loop then exits without measuring again, so the returned size is the one
                // measured before this last shrink.
                if (loop >= 10) {
                    // 무한루프 방지: 넘친 높이만큼 줄 높이 비율로 한 번에 축소
                    val lineCount = finalText.split("\n").size + 1
                    val lineHeight = finalSize.height / lineCount
                    textSize *= (lineHeight - (finalSize.height - height) / lineCount) / lineHeight
                    break
                }
                textSize *= 0.90f
            }
        } while (finalSize.height > height)

        // Returns the wrapped text, its measured size and the font size that produced it.
        return Triple(finalText, finalSize, textSize)
    }

    // 여라가지 레이아웃 파라미터 적용
    private fun applyTextStyle(
        text: String,
        textStyle: DecorationTextStyle,
        textSize: Float,
        inverseScale: Float?,
        forceRefit: Boolean,
    ) {

        setIncludeFontPadding(textStyle.includeFontPadding())
        // The previous text is kept so the fill-box branch can tell a first layout or an unchanged
        // text from an edit.
        val lastText = this.text
        this.text = text
        this.lastText = text
        this.forceRefit = forceRefit // 강제 재피팅 플래그 저장

        // A fill-box layout needs a non-null inverseScale, which is what lets the later
        // inverseScale!! uses hold.
        val fillBox =
            (textStyle as CaptionTextStyle).captionSticker.hasFillBox && inverseScale != null

        // With no caption sticker the view sits at the fixed padding offset and keeps its current
        // layout size.
        if ((textStyle as CaptionTextStyle).captionSticker == null) {
            x = DecorationItemView.paddingDelta
            y = DecorationItemView.paddingDelta
            requestLayout()
        } else {
            // Negative padding sides are clamped to zero; a missing bgSource means no padding.
            val padding: RectF = textStyle.bgSource?.let { bgSource ->
                RectF(
                    max(0f, bgSource.padding.left.toFloat()),
                    max(0f, bgSource.padding.top.toFloat()),
                    max(0f, bgSource.padding.right.toFloat()),
                    max(0f, bgSource.padding.bottom.toFloat())
                )
            } ?: RectF(0f, 0f, 0f, 0f)

            with(textStyle.captionSticker) {

                layoutParams.width =
                    (owner.decorationHelper.viewSize.width - padding.left - padding.right).toInt()

                if (fillBox) {
                    // Example: inverseScale 0.5 with scaleY not equal to 2 gives realMatrixScale 2
                    // and baseScale 0.5, so a later setChildScale(0.5) gets diff 1 and keeps
                    // lastHeightPx.
                    val realMatrixScale: Float = if (inverseScale == 1f / scaleY) {
                        scaleY
                    } else {
                        1f / inverseScale!!
                    }
                    // True when this is a first text at scale 1, when the text equals the previous
                    // one, or when the style id differs from the current style.
                    val hasTextStyleChanged = lastText == null && scaleY == 1f || text == lastText || this@CaptionTextView.textStyle.id != textStyle.id
                    scaleDirty.set(hasTextStyleChanged)
                    baseScale = 1f / realMatrixScale

                    val fillBoxH = owner.decorationHelper.viewSize.height

                    layoutParams.apply {
                        val childScale = realMatrixScale
                        // The unscaled height comes from the calculator using the fill box height,
                        // the vertical padding and the child scale.
                        height =
                            CaptionStickerContentSizeCalculator.inverseHeightFromChildScale(
                                fillBoxH,
                                padding.top,
                                padding.bottom,
                                childScale
                            ).toInt()
                    }

                    lastHeightPx = layoutParams.height
                    // Zeroing these makes the next setChildScale see a large height change, so it
                    // refits.
                    lastTextHeight = 0                             // ★ 초기화
                    lastWidthPx = 0                                // ★ 초기화
                } else {
                    layoutParams.height =
                        (owner.decorationHelper.viewSize.height - padding.top - padding.bottom).toInt()
                }
                requestLayout()

                // The view is placed at the decoration margins plus the left and top padding.
                x = owner.decorationHelper.viewLeftMargin + padding.left
                y = owner.decorationHelper.viewTopMargin + padding.top
                gravity = textStyle.textAlign
                if (fillBox) {
                    // Posted so that setChildScale runs after the layout request; if the width is
                    // still 0 then, it stores pendingScale for onSizeChanged.
                    post {
                        setChildScale(inverseScale!!)
                    }
                    // Clearing the transform data also drops any pending change event.
                    setTransformedData(null)
                } else {
                    // Outside a fill box the vertical counter-scale is reset after layout, and the
                    // caller's text size is used as is.
                    post { scaleY = 1f }
                    setTransformedData(null)
                    paint.textSize = textSize
                }
            }
        }

        // 역동형 스티커 연산
        updateTextEffect(
            textStyle as CaptionTextStyle,
            layoutParams.width,
            layoutParams.height,
            text,
            textSize
        )
        // Stores the style and reapplies the current text with its spans and typeface.
        setTextStyle(textStyle)
    }

    /**
     * App-tool path: sets the size and position from the decoration helper without any child-scale
     * fitting.
     */
    private fun applyPlainStyle(text: String, textStyle: DecorationTextStyle, textSize: Float) {
        this.text = text
        paint.textSize = textSize
        val padding: RectF

        (textStyle as CaptionTextStyle).captionSticker?.apply {
            val bgSource = textStyle.bgSource
            padding = bgSource?.let { bgSource ->
                RectF(
                    max(0f, bgSource.padding.left.toFloat()),
                    max(0f, bgSource.padding.top.toFloat()),
                    max(0f, bgSource.padding.right.toFloat()),
                    max(0f, bgSource.padding.bottom.toFloat())
                )
            } ?: RectF(0f, 0f, 0f, 0f)
            layoutParams.width =
                (owner.decorationHelper.viewSize.width - padding.left - padding.right).toInt()
            layoutParams.height =
                (owner.decorationHelper.viewSize.height - padding.top - padding.bottom).toInt()

            // Fill 타입 박스가 있는 경우 텍스트를 미리 줄바꿈
            val hasFillBox = boxes.any { it.boxStretchType == CaptionSticker.BoxStretchType.FILL }
            if (hasFillBox) {
                val effectiveWidth =
                    owner.decorationHelper.viewSize.width - padding.left - padding.right
                this@CaptionTextView.text =
                    CaptionTextMeasurer.wrapText(text, effectiveWidth.toInt(), null, maxExtraWidth()) { text ->
                        val measuredSize = CaptionTextMeasurer.measureCaptionSize(
                            text = text,
                            fontSize = textSize,
                            fontResPath = textStyle.font,
                            sticker = this,
                            unit = owner,
                            hasShadowEffect = textStyle.includeFontPadding()
                        ).first
                        measuredSize.width
                    }
            }

            // Without a caption sticker the run branch below places the view at the fixed padding
            // offset and leaves the layout size unchanged.
            x = owner.decorationHelper.viewLeftMargin + padding.left
            y = owner.decorationHelper.viewTopMargin + padding.top
            gravity = textStyle.textAlign
        } ?: run {
            x = DecorationItemView.paddingDelta
            y = DecorationItemView.paddingDelta
        }

        // 역동형 스티커 연산
        updateTextEffect(
            textStyle as CaptionTextStyle,
            layoutParams.width,
            layoutParams.height,
            text,
            textSize
        )
        setTextStyle(textStyle)

        // Layout is requested last, after the text style and effect renderer are updated.
        requestLayout()
    }

    // 역동형 스티커 사용 시 텍스트 이펙트 렌더러 생성
    private fun updateTextEffect(
        style: CaptionTextStyle,
        width: Int,
        height: Int,
        text: String,
        textSize: Float
    ) {
        val captionSticker = style.captionSticker
        // Re-read on every call; when it turns false the old renderer is kept but onDraw no longer
        // uses it.
        useTextEffect = captionSticker.useTextEffect()
        if (useTextEffect) {
            // The px box size is converted to dp before it is handed to TextRenderParams.
            val dpWidth = DensityUtils.pxToDp(width)
            val dpHeight = DensityUtils.pxToDp(height)
            val textEffectParams = TextRenderParams.fromCaptionSticker(
                captionSticker,
                style,
                dpWidth,
                dpHeight,
                text,
                textSize,
                0f,
                null,
                null,
                true,
                scaleX,
                scaleY,
                null
            )

            // A fresh renderer is built on each call, so text, size and current scaleX/scaleY are
            // captured at this moment.
            textEffectRenderer = TextRenderer(textEffectParams)
        }
    }
    /**
     * Reports whether the given transform carries a text different from the one shown.
     */
    override fun applyTransform(param: DecorationTextView.TransformData): Boolean {
        return param.text != text
    }

    private fun setTextStyle(value: DecorationTextStyle) {
        textStyle = value
        // A style whose scaledSpan is not SpanPaints leaves the previous spanPaints in place.
        if (value.scaledSpan is SpanPaints) {
            this.spanPaints = value.scaledSpan as SpanPaints
        }
        applyText(text)
    }

    /**
     * Raises a change event only when earlier data exists and the text, font size or childScaleY
     * differ; passing null clears both the event and the data.
     */
    private fun setTransformedData(data: DecorationTextView.TransformData?) {
        if (data != null) {
            val prev = transformData
            if (prev != null && (prev.text != data.text || prev.pixelFontSize != data.pixelFontSize || prev.childScaleY != data.childScaleY)) {
                childTransformChangedEvent = ConsumableValue(data)
            }
        } else {
            childTransformChangedEvent = null
        }
        transformData = data
    }

    override fun setChildScale(scale: Float) {
        // The app-tool flavor never counter-scales.
        if (BuildFlavor.isAppTool) return

        // 텍스트나 기준 높이가 없으면 변환 데이터 해제
        if (text.isNullOrEmpty() || lastText.isNullOrEmpty() || lastHeightPx <= 0) {
            setTransformedData(null)
            return
        }

        // 뷰 크기가 아직 정해지지 않았으면 onSizeChanged에서 다시 적용
        if (this.width <= 0) {
            setTransformedData(null)
            pendingScale = scale
            return
        }
        // Example: baseScale 0.5 and scale 1 give diff 2, so a base height of 400px becomes 800px.
        val diff = (scale / baseScale)

        val computedHeight = lastHeightPx * diff   // 높이 = base * scale-diff

        val baseFontSizePx: Float = DensityUtils.dpToPx((this.textStyle as CaptionTextStyle).captionSticker.fontSize)
        // Example: at text size 40 a height change of 30px or more counts as changed, as does a
        // height below the last measured text height.
        val isHeightChanged = abs(computedHeight - lastWidthPx) >= paint.textSize * 0.75f || computedHeight < lastTextHeight
        // getAndSet consumes the flag, so only the first call after applyTextStyle treats the
        // change as a user edit.
        val isUserEditedText = scaleDirty.getAndSet(false) || forceRefit
        var needMeasureTextSize = true
        var removeLineBreaks = false
        if (!isUserEditedText) {
            needMeasureTextSize = isHeightChanged
        } else {
            val currentSize = CaptionTextMeasurer.measureCaptionSize(
                text = lastText!!,
                fontSize = textStyle.pixelFontSize,
                fontResPath = textStyle.font,
                sticker = (textStyle as CaptionTextStyle).captionSticker,
                unit = (textStyle as CaptionTextStyle).captionSticker.owner,
                hasShadowEffect = textStyle.includeFontPadding()
            ).first

            // 원래 글자 크기로 폭 안에 들어가면 재피팅하지 않음
            if (!(currentSize.width > width) && !forceRefit) {
                paint.textSize = textStyle.pixelFontSize
                applyText(text!!)
                lastWidthPx = computedHeight.toInt()
                lastTextHeight = currentSize.height.toInt()
                needMeasureTextSize = false
            }
            // Line breaks are stripped for the fit only on this user-edit path.
            removeLineBreaks = needMeasureTextSize
        }

        if (needMeasureTextSize) {
            // 글자 크기는 뷰 폭의 1/3까지만 허용하고 높이에 맞게 줄바꿈/축소
            val fontSize = baseFontSizePx * scale
            // Example: width 900 with base 40px at scale 10 gives 400, which is capped to 900/3 =
            // 300.
            val maxFontSize = if (fontSize > width / 3) (width / 3).toFloat() else fontSize
            val heightPx = computedHeight.toInt()
            val (fittedText, fittedSize, fittedTextSize) = splitTextToFit(
                lastText!!,
                textStyle.font,
                maxFontSize,
                width,
                heightPx,
                (textStyle as CaptionTextStyle).captionSticker,
                removeLineBreaks,
                textStyle.includeFontPadding()
            )
            // The wrapped text replaces the shown text, while lastText keeps the unwrapped source
            // for later fits.
            text = fittedText
            paint.textSize = fittedTextSize
            applyText(text!!)
            lastWidthPx = heightPx
            lastTextHeight = fittedSize.height.toInt()
        } else if (isUserEditedText) {
            // A user edit that skipped fitting still resets the paint to the style's pixel size.
            paint.textSize = textStyle.pixelFontSize
        }

        // Example: scale 2 gives scaleY 0.5 pivoted at the top, so the taller layout height is
        // shown at its unscaled size.
        val zoomFactor = 1f / scale

        val targetTransformData = DecorationTextView.TransformData(
            text = text ?: "",
            pixelFontSize = paint.textSize,
            childScaleY = zoomFactor,
            styleId = textStyle.id
        )
        // Publishes the new text, size and zoom; a change from earlier data raises
        // childTransformChangedEvent.
        setTransformedData(targetTransformData)

        pivotY = 0f
        scaleY = zoomFactor
        layoutParams.height = computedHeight.toInt()
        requestLayout()

        // 역동형 스티커 렌더러 갱신
        updateTextEffect(
            textStyle as CaptionTextStyle,
            layoutParams.width,
            layoutParams.height,
            text ?: "",
            paint.textSize
        )
    }

    /**
     * Before layout (size 0) the reference size falls back to the decoration view size minus the
     * bgSource maxPadding.
     */
    fun getCaptionProperty(): DecorationTextRenderer.CaptionProperty {

        val bgSource = (textStyle as CaptionTextStyle).bgSource
        val maxPadding = bgSource?.maxPadding ?: Rect(0,0,0,0)

        val refWidth = if (width <= 0) ((textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.viewSize.width
            - maxPadding.left - maxPadding.right).toInt() else width
        val refHeight = if (height <= 0) ((textStyle as CaptionTextStyle).captionSticker.owner.decorationHelper.viewSize.height
            - maxPadding.top - maxPadding.bottom).toInt() else height

        return DecorationTextRenderer.CaptionProperty(
            viewSize = Size(refWidth, refHeight),
            scaleY = this.scaleY,
            typeface = this.paint.typeface,
            textSize = this.paint.textSize,
            text ?: ""
        )
    }

    /**
     * Entry point that picks the layout path by build flavor; inverseScale only matters on the
     * scaled path.
     */
    fun setCaptionText(
        text: String,
        textStyle: DecorationTextStyle,
        textSize: Float,
        inverseScale: Float? = null,
        forceRefit: Boolean = false    // 강제 재피팅 플래그
    ) {
        if (BuildFlavor.isAppTool) {
            applyPlainStyle(text, textStyle, textSize)
        }else {
            applyTextStyle(
                text,
                textStyle,
                textSize,
                inverseScale,
                forceRefit
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (useTextEffect) {
            // Falls back to normal TextView drawing when no renderer was built or its drawText
            // yields null.
            textEffectRenderer?.drawText(canvas, -1, "")
                ?: super.onDraw(canvas)
        } else {
            // 레이어별 개별 페인트 사용
            if (textColorEnabled.get()) {
                // The size and typeface are taken from the view paint before any layer overwrites
                // it.
                cachedTextSize = paint.textSize
                typeface = paint.typeface
                // Base paint 그리기
                spanPaints?.shadowPaint()?.apply {
                    textSize = cachedTextSize
                    typeface = this@CaptionTextView.typeface
                    paint.set(this)
                    super.onDraw(canvas)
                }

                // Fill paint 그리기
                spanPaints?.fillPaint()?.apply {
                    textSize = cachedTextSize
                    typeface = this@CaptionTextView.typeface
                    paint.set(this) // 페인트 설정
                    setTextColor(color) // TextView의 색상도 함께 설정
                    super.onDraw(canvas)
                }

                // Outline paint 그리기 (테두리용)
                spanPaints?.outlinePaint()?.apply {
                    textSize = cachedTextSize
                    typeface = this@CaptionTextView.typeface
                    paint.set(this) // 페인트 설정
                    setTextColor(color) // TextView의 색상도 함께 설정
                    super.onDraw(canvas)
                }
            } else {
                super.onDraw(canvas)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Text and spans are reapplied after every size change.
        applyText(text)

        if (BuildFlavor.isAppTool) return

        // A deferred scale is applied now that a width exists; otherwise an unscaled view records
        // its new height as the base with baseScale 1.
        pendingScale?.let {
            setChildScale(it)
            pendingScale = null
        } ?: run {
            if (scaleY == 1f) {
                baseScale = 1f
                lastHeightPx = h
            }
        }
    }
}
