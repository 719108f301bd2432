/*
 * Draws a span of text as a stack of styled layers described by a TextStickerProperties, each with
 * its own offset, colour, optional stroke, typeface, gradient or image mask and blur or emboss
 * effect. The constructor scans the text layers once to find the smallest offsets and the stroke
 * padding. getSize adds that padding to the measured width. draw shifts the canvas by half of it,
 * then paints each non-image layer's stroke and fill through applyPaint. Two paints, a shader
 * matrix, a typeface cache and the running minimum origin are shared across layers and calls, so
 * each layer must reconfigure the paint it uses. createTypeface picks the text-layer typeface that
 * makes a string widest.
 */
package unnamed

import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Shader
import android.graphics.Typeface

import com.quavetia.stuckyi.common.component.util.B612FontManager
import com.quavetia.stuckyi.common.component.util.dp
import com.quavetia.stuckyi.engine.text.StickerBitmapLoader
import com.quavetia.stuckyi.engine.text.TextStickerProperties
import com.quavetia.stuckyi.engine.text.data.EffectType
import com.quavetia.stuckyi.engine.text.data.FontMask
import com.quavetia.stuckyi.engine.text.data.TextLayer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextStickerSpan(baseTextSticker: TextStickerProperties) : PlaceholderSpan() {
    /**
     * These start at Float.MAX_VALUE so the first text layer's offset always replaces them. init
     * resets them to 0 when there is no text layer.
     */
    var minOffsetX = Float.MAX_VALUE
    var minOffsetY = Float.MAX_VALUE
    /**
     * Twice the widest scaled stroke of any text layer, in pixels after dp conversion. getSize
     * adds all of it to the width and draw shifts by half, leaving room for strokes on both sides;
     * a widest stroke of 3 px gives 6.
     */
    var strokePadding = 0f
    /**
     * These start at 0, so they record the largest positive text-layer offset and never drop below
     * 0.
     */
    var maxOffsetX = 0f
    var maxOffsetY = 0f

    /**
     * index0에 colorOverride 값이 있으면 해당 값으로 색상을 결정해 준다.
     */
    var colorOverride: String? = null

    private val textSticker: TextStickerProperties = baseTextSticker

    /**
     * Both paints are reused for every layer and every draw call, so applyPaint must overwrite or
     * clear whatever an earlier layer left on them.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused for each image-mask shader and reset before each use.
     */
    private val shaderMatrix = Matrix()

    /**
     * The smallest text origin that draw has seen across all calls so far. It is never reset and
     * only shrinks, and image masks are translated against it.
     */
    private val minPosition = PointF(Float.MAX_VALUE, Float.MAX_VALUE)

    /**
     * Keyed by font name. Only successful loads are stored, so a font that fails to load is tried
     * again on every lookup.
     */
    private val typefaceCache = hashMapOf<String, Typeface?>()

    companion object {
        private const val STROKE_MITER = 2.5f
    }

    private fun loadBitmap(path: String) = StickerBitmapLoader.loadNamedBitmap(path, textSticker.owner)

    init {
        textSticker.layers.forEach { layer ->
            val textSize = layer.pixelFontSize.let {
                // A pixel size of zero falls back to the layer's fontSize converted with dp.
                if (it == 0f) {
                    layer.fontSize.dp
                } else {
                    it
                }
            }

            if (layer.isText) {
                strokePadding = max(strokePadding, layer.scaledStrokeWidth(textSize).dp)
            }
            if (layer.isText) {
                maxOffsetX = max(maxOffsetX, layer.scaledTranslateX(textSize).dp)
            }
            if (layer.isText) {
                maxOffsetY = max(maxOffsetY, layer.scaledTranslateY(textSize).dp)
            }

            if (layer.isText) {
                minOffsetX = min(minOffsetX, layer.scaledTranslateX(textSize).dp)
            }

            if (layer.isText) {
                minOffsetY = min(minOffsetY, layer.scaledTranslateY(textSize).dp)
            }
        }

        if (minOffsetX == Float.MAX_VALUE) minOffsetX = 0f
        if (minOffsetY == Float.MAX_VALUE) minOffsetY = 0f

        strokePadding *= 2
    }

    /**
     * An empty font name gets a fresh default normal typeface that is not cached. Otherwise the
     * cached typeface is used, loaded first when absent, and null is returned if loading fails.
     */
    private fun resolveTypeface(layer: TextLayer): Typeface? {
        return if (StringUtils2.isNotEmpty(layer.getFontName())) {
            if (typefaceCache[layer.getFontName()] == null) {
                B612FontManager.loadLayerTypeface(layer)?.also {
                    typefaceCache[layer.getFontName()] = it
                }
            }
            (if (typefaceCache.containsKey(layer.getFontName())) {
                typefaceCache[layer.getFontName()]
            } else {
                null
            })
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
    }

    /**
     * The stroke branch does not reset the paint but clears its shader and mask filter, so nothing
     * from an earlier layer stays on strokePaint. The fill branch resets first.
     */
    private fun applyPaint(canvas: Canvas, paint: Paint, textSize: Float, colorIndex: Int, layer: TextLayer, x: Float, y: Float, text: String, isStroke: Boolean): Paint {
        if (isStroke) {
            paint.style = Paint.Style.STROKE
            paint.shader = null
            paint.maskFilter = null
            paint.textSize = textSize
            // Layer index 0 can be recoloured by colorOverride. Color.parseColor throws
            // IllegalArgumentException on an unparseable strokeColor or fontColor.
            paint.color = resolveColor(colorIndex, Color.parseColor(layer.strokeColor))
            paint.strokeWidth = layer.scaledStrokeWidth(textSize).dp
            paint.strokeMiter = STROKE_MITER
            paint.letterSpacing = textSticker.letterSpacing
        } else {
            paint.reset()
            paint.isAntiAlias = true
            paint.textSize = textSize
            paint.color = resolveColor(colorIndex, Color.parseColor(layer.fontColor))
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.isUnderlineText = layer.underline
            paint.letterSpacing = textSticker.letterSpacing
        }

        // Uses the same lookup and caching rule as resolveTypeface.
        val typeface = if (StringUtils2.isNotEmpty(layer.getFontName())) {
            if (typefaceCache[layer.getFontName()] == null) {
                B612FontManager.loadLayerTypeface(layer)?.also {
                    typefaceCache[layer.getFontName()] = it
                }
            }
            (if (typefaceCache.containsKey(layer.getFontName())) {
                typefaceCache[layer.getFontName()]
            } else {
                null
            })
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }

        paint.typeface = typeface

        // Measured with the final typeface and size so the gradient and image mask cover the drawn
        // glyphs. The height spans ascent to descent plus the sticker's line spacing.
        val width = paint.measureText(text)
        val height = (abs(paint.ascent()) + abs(paint.descent())) + textSticker.lineSpacingPx

        layer.fontMask?.let { mask ->
            if (mask.isGradientMasking && mask.gradient.gradientColors.size >= 2) {
                val gradient = mask.gradient
                val ascent = y + paint.ascent()
                //Gradient 좌표는 비율값으로 들어오기때문에 text확대에 비례해서 확대할 수 있게 계산하여 적용시켜 준다.
                val gradientStartX = x + (width * gradient.start.x)
                val gradientStartY = ascent + (height * gradient.start.y)

                // For example, x = 10, width 200 and end.x 0.75 give gradientEndX = 160. The y
                // coordinates are measured from the ascent line at the top of the glyphs.
                val gradientEndX = x + (width * gradient.end.x)
                val gradientEndY = ascent + (height * gradient.end.y)

                // Colours are spread evenly because positions is null, and MIRROR reflects the
                // gradient beyond its end points. Unparseable colours are given white as the
                // fallback.
                paint.shader = LinearGradient(
                    gradientStartX,
                    gradientStartY,
                    gradientEndX,
                    gradientEndY,

                    gradient.gradientColors.map { ColorConstants.parseColorOrDefault(it, Color.WHITE) }.toIntArray(),
                    null,
                    Shader.TileMode.MIRROR
                )
            } else if (mask.isImageMasking) {
                // Nothing is applied when the image name is empty or the bitmap fails to load, so
                // the paint keeps its plain colour.
                if (StringUtils2.isNotEmpty(mask.image)) {
                    loadBitmap(mask.image)?.let {
                        //이미지 마스크를 텍스트 영역에 맞게 스케일 및 이동시켜 준다.
                        val stretchX = mask.imageStretchX ?: FontMask.defaultImageStretchX
                        val stretchY = mask.imageStretchY ?: FontMask.defaultImageStretchY

                        // Each stretch mode sets the scale from the canvas size, the text box and
                        // the bitmap size. It sets the offset from minPosition, the origin and,
                        // vertically, the ascent.
                        val scaleX = stretchX.scale(canvas.width.toFloat(), width, it.width)
                        val scaleY = stretchY.scale(canvas.height.toFloat(), height, it.height)

                        val translateX = stretchX.translate(minPosition.x, x, 0f)
                        val translateY = stretchY.translate(minPosition.y, y, paint.ascent())

                        paint.shader = BitmapShader(it, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR).apply {
                            // Scale is applied before translate, so the offsets are in canvas
                            // pixels and are not multiplied by the scale.
                            shaderMatrix.reset()
                            shaderMatrix.postScale(scaleX, scaleY)
                            shaderMatrix.postTranslate(translateX, translateY)
                            setLocalMatrix(shaderMatrix)
                        }
                    }
                }
            }
        }

        if (layer.effects.isNotEmpty()) {
            // Each matching effect replaces maskFilter, so only the last blur or emboss in the
            // list takes effect.
            layer.effects.forEach { effect ->
                if (effect.type == EffectType.BLUR) {
                    // The blur style is chosen by ordinal, which relies on the effect's blurType
                    // declaring its values in the same order as BlurMaskFilter.Blur.
                    paint.maskFilter = BlurMaskFilter(effect.scaledBlurRadius(layer, textSize), BlurMaskFilter.Blur.values()[effect.blurType.ordinal])
                } else if (effect.type == EffectType.EMBOSSING) {
                    // Emboss effects whose light direction does not have exactly three components
                    // are skipped.
                    if (effect.direction.size == 3) {
                        paint.maskFilter = EmbossMaskFilter(effect.direction, effect.ambient, effect.specular, effect.scaledBlurRadius(layer, textSize))
                    }
                }
            }
        }

        // Returns the same paint object it was given.
        return paint
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val tempX: Float = x + getScale()
        val textToBeDrawn = text.subSequence(start, end).toString()
        // Shifts right by half of strokePadding so strokes on the left edge are not cut off. The
        // matching translate at the end restores the canvas for whatever draws next.
        canvas.translate(strokePadding / 2, 0f)
        textSticker.layers.forEachIndexed { index, layer ->
            if (!layer.isImage) {
                // Subtracting the minimum offsets puts the leftmost and topmost layer at the run's
                // origin: offsets of -4 and 6 give positions at tempX + 0 and tempX + 10. Offsets
                // use the layer's pixel font size, while the text size comes from the span's
                // paint.
                val position = PointF(
                    tempX + layer.scaledTranslateX(layer.getPixelFontSize()).dp - minOffsetX,
                    y + layer.scaledTranslateY(layer.getPixelFontSize()).dp - minOffsetY
                )

                val minX = minPosition.x
                if (minX > position.x) minPosition.x = position.x
                val minY = minPosition.y
                if (minY > position.y) minPosition.y = position.y

                // The stroke is drawn before the fill so the fill covers the inner half of the
                // outline. Layers later in the list paint over earlier ones.
                if (layer.strokeWidth > 0f) {
                    // The layer index is the colour index and counts image layers too, so
                    // colorOverride affects only the first layer in the list.
                    val strokePaint = applyPaint(canvas, strokePaint, paint.textSize, index, layer, position.x, position.y, textToBeDrawn, true)
                    canvas.drawText(textToBeDrawn, position.x, position.y, strokePaint)
                }

                val textPaint = applyPaint(canvas, fillPaint, paint.textSize, index, layer, position.x, position.y, textToBeDrawn, false)
                canvas.drawText(textToBeDrawn, position.x, position.y, textPaint)
            }
        }
        canvas.translate(-strokePadding / 2, 0f)
    }

    /**
     * Measures text with each loadable text-layer typeface and returns the widest, keeping the
     * first one on ties. It returns null when no text layer yields a typeface. fillPaint keeps the
     * last typeface tried, which applyPaint resets before the next fill.
     */
    override fun createTypeface(text: String): Typeface? {
        var maxWidth = 0f
        var typeface: Typeface? = null
        textSticker.layers.forEach { layer ->
            if (layer.isText) {
                val target = resolveTypeface(layer)
                target?.let {
                    fillPaint.typeface = it
                    val width = fillPaint.measureText(text)
                    if (width > maxWidth) {
                        maxWidth = width
                        typeface = target
                    }
                }
            }
        }
        return typeface
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The width comes from the caller's paint plus the full stroke padding, truncated to Int.
        // The font metrics are left untouched.
        return (paint.measureText(text, start, end) + strokePadding).toInt()
    }

    /**
     * The override applies only to index 0 and goes through Color.parseColor, which throws on an
     * unparseable string.
     */
    fun resolveColor(index: Int, defaultColor: Int): Int {
        if (index == 0) {
            colorOverride?.let {
                return Color.parseColor(it)
            }
        }
        return defaultColor
    }
}
