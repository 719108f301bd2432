/*
 * Draws one span of text as stacked layers on a canvas: shadow, then outline, then either a plain
 * fill or a background bitmap applied through a BitmapShader, then any blur or emboss effect
 * layers. Paints are created lazily by paintFor, either in Builder or in the chaining update
 * methods, and draw copies only text size and typeface onto them from the paint it is given.
 * Bitmap placement uses the shared shaderMatrix, scaled to the measured text block or to a
 * vertical text unit's box. Alpha-baked bitmap copies are cached in StickerBitmapLoader until
 * releaseTransparentBitmap or finishTextBackground drops them. Callers that place the mask shader
 * themselves call applyMaskShaderLines or applyMaskShaderSingle before draw, so that draw keeps
 * that shader, and call clearMaskSuppression afterwards.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface

import com.quavetia.stuckyi.common.component.util.DisplayUtil
import com.quavetia.stuckyi.data.local.model.BackgroundCategoryType
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.engine.text.data.EffectLayer
import com.quavetia.stuckyi.engine.text.data.EffectType

/**
 * 텍스트 span 의 fill / outline / shadow / mask / effect paint 를 관리하고 그린다.
 * mask 는 배경 bitmap 을 BitmapShader 로 입혀 그린다.
 */
class SpanPaints(
    private var fill: Paint?,
    private var outline: Paint?,
    private var shadow: Paint?,
    private var mask: Paint?,
    private var strokeWidth: Float,
    private var effect: Paint?,
    private var effects: List<EffectLayer>,
    private var backgroundId: Int?,
    private var shaderMatrix: Matrix?,
    private var backgroundType: BackgroundCategoryType?
) : PlaceholderSpan() {

    /**
     * When true, every layer drawn in draw also gets a horizontal bar along the span's bottom
     * edge.
     */
    private var decorated: Boolean = false
    /**
     * Set by applyMaskShaderLines and applyMaskShaderSingle so that draw keeps the shader those
     * calls placed instead of building a new one at the span's own origin.
     */
    private var maskSuppressed: Boolean = false
    /**
     * Bar height in pixels; updateDecoration replaces it with DEFAULT_THICKNESS times its scale
     * argument.
     */
    private var decorationThickness: Float = DEFAULT_THICKNESS

    fun fillPaint(): Paint? = fill
    /**
     * maskShader reports whatever shader the mask paint holds now, which finishTextBackground sets
     * back to null.
     */
    val maskPaint: Paint? get() = mask
    val maskShader: Shader? get() = mask?.shader
    fun outlinePaint(): Paint? = outline
    fun shadowPaint(): Paint? = shadow

    companion object {
        /**
         * Miter limit given to newly created outline paints; Android bevels a MITER join whose
         * spike would be longer than 2.5 times the stroke width.
         */
        private const val MITER_LIMIT = 2.5f

        /**
         * The value DisplayUtil.dipToPx returns for 1f, computed once when the companion object
         * loads.
         */
        private val DEFAULT_THICKNESS: Float = DisplayUtil.dipToPx(1f)

        fun miterLimit(): Float = MITER_LIMIT

        fun defaultThickness(): Float = DEFAULT_THICKNESS

        // The strike-through line sits this far above the baseline (1 dp, scaled by the caller).
        fun getStrokeHeightOffset(): Float = DEFAULT_THICKNESS

        /**
         * 텍스트 bottom 위치에 decorationThickness 두께의 가로선을 그린다.
         */
        fun drawDecoration(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
            decorationThickness: Float
        ) {
            // The bar is centred on the bottom line: with a thickness of 3 it runs from bottom -
            // 1.5 to bottom + 1.5. Its length is the span text measured with that layer's paint,
            // so it matches the layer's letter spacing.
            val restY = bottom.toFloat()
            val t = decorationThickness / 2f
            canvas.drawRect(x, restY - t, x + paint.measureText(text.subSequence(start, end).toString()), restY + t, paint)
        }
    }

    /**
     * mask suppression flag clear.
     */
    fun clearMaskSuppression() {
        maskSuppressed = false
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // stroke 폭의 절반만큼 이동한 뒤 그리고, 마지막에 되돌린다
        val adjustedX = x + getScale()
        // The shift stays inside the extra strokeWidth that getSize reserves, so the outline's
        // left half is not clipped. The matching translate at the end returns the canvas to its
        // incoming state; for example, a strokeWidth of 8 moves everything 4 px right and then
        // back.
        canvas.translate(strokeWidth / 2f, 0f)

        // Layers are painted back to front, so later layers cover earlier ones. The stored paints
        // keep their own colour and stroke settings but take size and typeface from the incoming
        // paint on each call.
        shadow?.let { shade ->
            shade.textSize = paint.textSize
            shade.typeface = paint.typeface
            canvas.drawText(text.subSequence(start, end).toString(), adjustedX, y.toFloat(), shade)
            if (decorated) {
                drawDecoration(canvas, text, start, end, adjustedX, top, y, bottom, shade, decorationThickness)
            }
        }
        outline?.let { outlineP ->
            outlineP.textSize = paint.textSize
            outlineP.typeface = paint.typeface
            canvas.drawText(text.subSequence(start, end).toString(), adjustedX, y.toFloat(), outlineP)
            if (decorated) {
                drawDecoration(canvas, text, start, end, adjustedX, top, y, bottom, outlineP, decorationThickness)
            }
        }
        run {
            val bid = backgroundId
            // A null or -1 background means plain fill text; if no fill paint exists either, no
            // body layer is drawn.
            if (bid == null || bid == -1) {
                val fillP = fill ?: return@run
                fillP.textSize = paint.textSize
                fillP.typeface = paint.typeface
                canvas.drawText(text.subSequence(start, end).toString(), adjustedX, y.toFloat(), fillP)
                if (decorated) {
                    drawDecoration(canvas, text, start, end, adjustedX, top, y, bottom, fillP, decorationThickness)
                }
                return@run
            }
            val maskP = mask ?: return@run
            // With a shader set, Android uses the shader's colours but still applies the paint's
            // alpha, so a half-transparent fill colour fades the bitmap text. White is used when
            // there is no fill paint.
            maskP.color = fill?.color ?: Color.WHITE
            maskP.textSize = paint.textSize
            maskP.typeface = paint.typeface
            if (backgroundId != null) {
                // Without suppression, the shader is placed at offset 0,0, so the bitmap spans
                // this span alone. The third argument decides whether its height covers every line
                // of the text; it defaults to true when no background type is set.
                if (!maskSuppressed) {
                    applyMaskShader(
                        text, start, end, 0f, 0f,
                        maskP,
                        backgroundType?.maskFillTextAreaYAxis() ?: true
                    )
                }
                canvas.drawText(text.subSequence(start, end).toString(), adjustedX, y.toFloat(), maskP)
                if (decorated) {
                    drawDecoration(canvas, text, start, end, adjustedX, top, y, bottom, maskP, decorationThickness)
                }
            }
        }
        effect?.let { effectP ->
            effectP.textSize = paint.textSize
            effectP.typeface = paint.typeface
            // Each layer draws the text once more, so two BLUR layers give two stacked blurred
            // copies.
            for (effectLayer in effects) {
                when (effectLayer.type) {
                    EffectType.BLUR -> {
                        effectP.maskFilter = BlurMaskFilter(
                            effectLayer.blurRadius,
                            BlurMaskFilter.Blur.values()[effectLayer.blurType.ordinal]
                        )
                    }
                    EffectType.EMBOSSING -> {
                        // EmbossMaskFilter needs a three-component light direction. With any other
                        // size, or for any other effect type, the text is drawn with whatever mask
                        // filter the paint already holds.
                        if (effectLayer.direction.size == 3) {
                            effectP.maskFilter = EmbossMaskFilter(
                                effectLayer.direction,
                                effectLayer.ambient,
                                effectLayer.specular,
                                effectLayer.blurRadius
                            )
                        }
                    }
                    else -> {}
                }
                canvas.drawText(text.subSequence(start, end).toString(), adjustedX, y.toFloat(), effectP)
                if (decorated) {
                    drawDecoration(canvas, text, start, end, adjustedX, top, y, bottom, effectP, decorationThickness)
                }
            }
        }
        canvas.translate(-strokeWidth / 2f, 0f)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // The width is the measured text plus the full stroke width, truncated toward zero: 100.6
        // + 4 becomes 104.
        return (paint.measureText(text, start, end) + strokeWidth).toInt()
    }

    override fun createTypeface(text: String): Typeface? = null

    fun updateTextColor(fillColor: Int, letterSpacing: Float = 0f): SpanPaints {
        // Creates the fill paint if it is missing. Leaving letterSpacing out resets spacing to 0.
        fill = paintFor(PaintType.FILL)?.apply {
            color = fillColor
            this.letterSpacing = letterSpacing
        }
        return this
    }

    /**
     * A null or -1 id sends draw back to the plain fill path, but the mask paint is still created
     * and keeps the new spacing.
     */
    fun updateBackground(id: Int?, backgroundType: BackgroundCategoryType?, letterSpacing: Float): SpanPaints {
        backgroundId = id
        this.backgroundType = backgroundType
        mask = paintFor(PaintType.MASK)?.apply {
            this.letterSpacing = letterSpacing
        }
        return this
    }

    fun updateOutline(color: Int, strokeWidth: Float, letterSpacing: Float = 0f, strokeRound: Boolean = false): SpanPaints {
        // Unlike Builder.setOutline, this also updates an existing outline when colour and width
        // are both 0, so an outline can be changed back to nothing visible.
        if (color != 0 || strokeWidth != 0f || outline != null) {
            outline = paintFor(PaintType.OUTLINE)?.apply {
                this.color = color
                this.strokeWidth = strokeWidth
                this.letterSpacing = letterSpacing
                strokeJoin = if (strokeRound) Paint.Join.ROUND else Paint.Join.MITER
            }
            // This field drives both the half-stroke shift in draw and the extra width in getSize.
            this.strokeWidth = strokeWidth
        }
        return this
    }

    fun updateShadow(radius: Float, dx: Float, dy: Float, color: Int, letterSpacing: Float = 0f): SpanPaints {
        val shadowColor = color
        // Nothing changes when both DeviceDetails flags are true. Nothing changes either when
        // offsets and radius are 0 and the colour is 0, so such a call leaves an existing shadow
        // in place.
        if (!(DeviceDetails.instance.isSamsungDevice && DeviceDetails.instance.isBelowAndroidN) &&
            (dx != 0f || dy != 0f || radius != 0f || shadowColor != Color.TRANSPARENT)
        ) {
            shadow = paintFor(PaintType.SHADOW)?.apply {
                // Tests the alpha byte: 0x00FF0000 gives 0, so the paint turns transparent and its
                // layer is cleared, while 0x80000000 gives 128 and sets a shadow layer. Letter
                // spacing is updated only in that second case.
                if (shadowColor shr 24 and 0xff == 0) {
                    this.color = Color.TRANSPARENT
                    clearShadowLayer()
                } else {
                    this.color = shadowColor
                    setShadowLayer(radius, dx, dy, shadowColor)
                    this.letterSpacing = letterSpacing
                }
            }
        }
        return this
    }

    /**
     * decoration 여부 / 두께와 paint flag 를 일괄 적용한다.
     */
    fun updateDecoration(hasUnderline: Boolean, hasStrikethrough: Boolean, preScaledValue: Float) {
        // Underline turns on the drawn bars, while strike-through is left to Android's
        // STRIKE_THRU_TEXT_FLAG.
        val decorated = hasUnderline
        val useStroke = hasStrikethrough
        val decorationThickness = preScaledValue
        val flags = if (useStroke) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG
        this.decorated = decorated
        // For example, a DEFAULT_THICKNESS of 3 px with a scale of 2 gives 6 px bars.
        this.decorationThickness = DEFAULT_THICKNESS * decorationThickness
        // Assigning flags replaces every flag on each paint, so each ends with anti-alias plus,
        // optionally, strike-through. The effect paint is not changed.
        fill?.flags = flags
        outline?.flags = flags
        shadow?.flags = flags
        mask?.flags = flags
    }

    /**
     * Moves the shadow to a new offset (a rotated one) and keeps its letter spacing. A missing or
     * fully transparent shadow stays as it is.
     */
    fun updateShadowOffset(radius: Float, dx: Float, dy: Float, color: Int) {
        val shade = shadow ?: return
        if (color shr 24 and 0xff == 0) return
        shade.setShadowLayer(radius, dx, dy, color)
    }

    /**
     * Puts the background bitmap onto the paint of one text unit of vertical text: the bitmap is
     * scaled to the unit's box, turned with the unit and shifted by its offsets. The fill alpha
     * is baked into the bitmap (as in applyFontMask), so the paint itself is white. The shader is
     * the same on hardware and software canvases.
     */
    fun drawTextBackground(
        unitWidth: Float,
        unitHeight: Float,
        offsetX: Float,
        offsetY: Float,
        paint: Paint,
        rotationDegree: Float,
        hardwareAccelerated: Boolean
    ) {
        // Returns without touching the paint when there is no background, the id is -1, the box is
        // empty, or the bitmap fails to load.
        val id = backgroundId ?: return
        if (id == -1 || unitWidth <= 0f || unitHeight <= 0f) return
        val bitmap = StickerBitmapLoader.loadBitmapById(id) ?: return
        val shader = BitmapShader(makeTransparentBitmap(bitmap), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR)
        // The matrix is shared with applyMaskShader and applyFontMask, so it is reset before use.
        val matrix = shaderMatrix ?: Matrix().also { shaderMatrix = it }
        matrix.reset()
        // Post-operations run in order: scale, then rotate, then translate. A 200x100 bitmap in a
        // 50x50 box scales by 0.25 and 0.5, turns by the negated angle about the box centre, then
        // shifts by offsetX and the negated offsetY.
        matrix.postScale(unitWidth / bitmap.width.toFloat(), unitHeight / bitmap.height.toFloat())
        if (rotationDegree != 0f) matrix.postRotate(-rotationDegree, unitWidth / 2f, unitHeight / 2f)
        matrix.postTranslate(offsetX, -offsetY)
        shader.setLocalMatrix(matrix)
        paint.color = Color.WHITE
        paint.shader = shader
    }

    /**
     * Ends a vertical background pass: the mask paint drops its shader and the alpha copy of the
     * bitmap made for the pass is released.
     */
    fun finishTextBackground() {
        // Call this only after the last draw that uses the shader, because the cached copy behind
        // it is recycled here.
        mask?.shader = null
        releaseTransparentBitmap()
    }

    /**
     * 마스크 드로잉에 사용할 백드랍 Shader 생성 (mask paint 적용).
     */
    fun applyMaskShader(
        text: CharSequence,
        start: Int,
        end: Int,
        startX: Float,
        startY: Float,
        mask: Paint,
        splitMultiLine: Boolean
    ) {
        val bitmap = StickerBitmapLoader.loadBitmapById(backgroundId ?: -1) ?: return
        // The shader lands on the stored mask paint while sizes are measured with the mask
        // argument; in draw these are the same paint.
        val paintMask = paintFor(PaintType.MASK)
        var textForShader = text.subSequence(start, end).toString()
        val lineCount = if (splitMultiLine) {
            // Splits the whole text rather than just start..end, and the line with the most
            // characters sets the shader width.
            val textList = text.split("\n")
            textForShader = textList.maxByOrNull { it.length } ?: text.toString()
            textList.size
        } else 1
        // Height is one line's descent minus ascent, times the line count: with ascent -40 and
        // descent 10 over 3 lines it is 150, so a 300 px tall bitmap scales by 0.5.
        val textHeight = (mask.fontMetrics.descent - mask.fontMetrics.ascent) * lineCount
        val textWidth = mask.measureText(textForShader)
        val scaleY = textHeight / bitmap.height.toFloat()
        val scaleX = textWidth / bitmap.width.toFloat()
        val bitmapShader = BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR)
        val matrix = shaderMatrix ?: Matrix().also { shaderMatrix = it }
        matrix.reset()
        matrix.postScale(scaleX, scaleY)
        // Moving by the negated start point lines the bitmap's corner up with the text block's
        // origin given by the caller.
        matrix.postTranslate(-startX, -startY)
        bitmapShader.setLocalMatrix(matrix)
        paintMask?.shader = bitmapShader
        paintMask?.textSize = mask.textSize
        paintMask?.typeface = mask.typeface
    }

    fun applyMaskShaderLines(
        text: CharSequence,
        start: Int,
        end: Int,
        startX: Float,
        startY: Float,
        mask: Paint
    ) {
        if (backgroundId == null || backgroundId == -1) return
        applyMaskShader(text, start, end, startX, startY, mask, true)
        // Keeps draw from replacing this shader until clearMaskSuppression is called.
        maskSuppressed = true
    }

    fun applyMaskShaderSingle(
        text: CharSequence,
        start: Int,
        end: Int,
        startX: Float,
        startY: Float,
        mask: Paint
    ) {
        if (backgroundId == null || backgroundId == -1) return
        applyMaskShader(text, start, end, startX, startY, mask, false)
        // Same as applyMaskShaderLines, except the bitmap height covers a single line.
        maskSuppressed = true
    }

    /**
     * 배경 bitmap shader 를 fontMaskPaint 에 직접 적용한다.
     */
    fun applyFontMask(
        shaderBitmapWidth: Float,
        shaderBitmapHeight: Float,
        shaderBitmapWidthRatio: Float,
        shaderBitmapHeightRatio: Float,
        fontMaskPaint: Paint,
        shaderBitmapHeightValue: Float,
        useTransparentBlankArea: Boolean
    ) {
        backgroundId?.let { id ->
            val bitmap = StickerBitmapLoader.loadBitmapById(id) ?: return@let
            val matrix = shaderMatrix ?: Matrix().also { shaderMatrix = it }
            // With no height value and no transparent blank area, the fill alpha is baked into a
            // cached copy and the paint is white. Otherwise the raw bitmap is used and the fill
            // colour's alpha fades it through the paint.
            if (shaderBitmapHeightValue == 0f && !useTransparentBlankArea) {
                // fill paint 의 alpha 를 입힌 bitmap 으로 그린다
                fontMaskPaint.color = Color.WHITE
                val shader = BitmapShader(makeTransparentBitmap(bitmap), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR)
                matrix.reset()
                val scaleY = shaderBitmapHeight / bitmap.height.toFloat()
                val scaleX = shaderBitmapWidth / bitmap.width.toFloat()
                matrix.postScale(scaleX, scaleY)
                matrix.postTranslate(-shaderBitmapWidthRatio, -shaderBitmapHeightRatio)
                shader.setLocalMatrix(matrix)
                fontMaskPaint.shader = shader
                fontMaskPaint.textSize = fontMaskPaint.textSize
                fontMaskPaint.typeface = fontMaskPaint.typeface
                return@let
            }
            // Same scale and shift as the branch above, so only the alpha handling differs between
            // the two.
            val shader = BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR)
            matrix.reset()
            val scaleY = shaderBitmapHeight / bitmap.height.toFloat()
            val scaleX = shaderBitmapWidth / bitmap.width.toFloat()
            matrix.postScale(scaleX, scaleY)
            matrix.postTranslate(-shaderBitmapWidthRatio, -shaderBitmapHeightRatio)
            shader.setLocalMatrix(matrix)
            fontMaskPaint.shader = shader
            fontMaskPaint.textSize = fontMaskPaint.textSize
            fontMaskPaint.typeface = fontMaskPaint.typeface
            // fillPaint.color 적용
            fontMaskPaint.color = fill?.color ?: Color.WHITE
        }
    }

    /**
     * fill paint 의 alpha 를 입힌 bitmap 사본을 만들고 "배경 id,alpha" 키로 캐시한다.
     */
    private fun makeTransparentBitmap(bitmap: Bitmap): Bitmap {
        // The cache key pairs the background id with the fill alpha, for example "12,128", so each
        // alpha value gets its own copy.
        val alpha = Color.alpha(fill?.color ?: Color.WHITE)
        val key = "$backgroundId,$alpha"
        val loader = StickerBitmapLoader
        var transBitmap = loader.getCachedBitmap(key)
        if (transBitmap == null) {
            // ARGB_8888 keeps an alpha channel, so drawing with the reduced paint alpha gives a
            // see-through copy.
            transBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(transBitmap)
            val paint = Paint()
            paint.alpha = alpha
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            // The copy stays in StickerBitmapLoader's cache until releaseTransparentBitmap
            // recycles it.
            loader.putCachedBitmap(key, transBitmap)
        }
        return transBitmap
    }

    /**
     * 캐시된 alpha 적용 bitmap 을 recycle 하고 캐시에서 제거한다.
     */
    fun releaseTransparentBitmap() {
        val bid = backgroundId
        if (bid == null || bid == -1) return
        // The key is rebuilt from the current fill alpha, so this must run before the fill alpha
        // changes or it targets a different entry.
        val alpha = Color.alpha(fill?.color ?: Color.WHITE)
        val key = "$backgroundId,$alpha"
        val loader = StickerBitmapLoader
        // The bitmap is recycled before its cache entry is removed, so no shader built on it may
        // draw afterwards.
        loader.getCachedBitmap(key)?.recycle()
        loader.removeCachedBitmap(key)
    }

    /**
     * Each branch returns the stored paint, or creates, stores and returns a new one, so repeated
     * calls give the same instance. New outline paints use STROKE style with MITER_LIMIT.
     */
    fun paintFor(type: PaintType): Paint? = when (type) {
        PaintType.FILL -> fill ?: Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }.also { fill = it }
        PaintType.MASK -> mask ?: Paint(Paint.ANTI_ALIAS_FLAG).also { mask = it }
        PaintType.OUTLINE -> outline ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeMiter = MITER_LIMIT
        }.also { outline = it }
        PaintType.SHADOW -> shadow ?: Paint(Paint.ANTI_ALIAS_FLAG).also { shadow = it }
    }

    /**
     * Collects the same paints and settings through the same lazy paintFor, then hands them to the
     * constructor. The effect paint, effect layers and shaderMatrix keep their defaults here.
     */
    class Builder {
        private var fill: Paint? = null
        private var outline: Paint? = null
        private var shadow: Paint? = null
        private var mask: Paint? = null
        private var strokeWidth: Float = 0f
        private var effect: Paint? = null
        private var effects: MutableList<EffectLayer> = mutableListOf()
        private var backgroundId: Int? = null
        private var shaderMatrix: Matrix? = null
        private var backgroundType: BackgroundCategoryType? = null

        fun setTextColor(fillColor: Int, letterSpacing: Float = 0f): Builder {
            fill = paintFor(PaintType.FILL)?.apply {
                color = fillColor
                this.letterSpacing = letterSpacing
            }
            return this
        }

        fun setBackground(id: Int?, backgroundType: BackgroundCategoryType?, letterSpacing: Float): Builder {
            // A null id leaves the background unset and creates no mask paint.
            if (id != null) {
                paintFor(PaintType.MASK)?.let { paint ->
                    backgroundId = id
                    this.backgroundType = backgroundType
                    paint.letterSpacing = letterSpacing
                }
            }
            return this
        }

        fun setOutline(color: Int, strokeWidth: Float, letterSpacing: Float = 0f, strokeRound: Boolean = false): Builder {
            // An outline paint is created only when the colour or width is non-zero; otherwise
            // outline stays null and draw skips that layer.
            if (color != 0 || strokeWidth != 0f) {
                outline = paintFor(PaintType.OUTLINE)?.apply {
                    this.color = color
                    this.strokeWidth = strokeWidth
                    this.letterSpacing = letterSpacing
                    strokeJoin = if (strokeRound) Paint.Join.ROUND else Paint.Join.MITER
                }
                this.strokeWidth = strokeWidth
            }
            return this
        }

        fun setShadow(radius: Float, dx: Float, dy: Float, color: Int, letterSpacing: Float = 0f): Builder {
            val shadowColor = color
            // Same rules as updateShadow: no shadow on devices where both DeviceDetails flags are
            // true, or when every argument is 0.
            if (!(DeviceDetails.instance.isSamsungDevice && DeviceDetails.instance.isBelowAndroidN) &&
                (dx != 0f || dy != 0f || radius != 0f || shadowColor != Color.TRANSPARENT)
            ) {
                shadow = paintFor(PaintType.SHADOW)?.apply {
                    if (shadowColor shr 24 and 0xff == 0) {
                        this.color = Color.TRANSPARENT
                        clearShadowLayer()
                    } else {
                        this.color = shadowColor
                        setShadowLayer(radius, dx, dy, shadowColor)
                        this.letterSpacing = letterSpacing
                    }
                }
            }
            return this
        }

        fun build(): SpanPaints = SpanPaints(fill, outline, shadow, mask, strokeWidth, effect, effects, backgroundId, shaderMatrix, backgroundType)

        fun paintFor(type: PaintType): Paint? = when (type) {
            PaintType.FILL -> fill ?: Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }.also { fill = it }
            PaintType.MASK -> mask ?: Paint(Paint.ANTI_ALIAS_FLAG).also { mask = it }
            PaintType.OUTLINE -> outline ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeMiter = MITER_LIMIT
            }.also { outline = it }
            PaintType.SHADOW -> shadow ?: Paint(Paint.ANTI_ALIAS_FLAG).also { shadow = it }
        }
    }
}
