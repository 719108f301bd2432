/*
 * Draws the layers of a text sticker onto an Android Canvas. Each text layer is split into lines
 * and styled through a shared Paint. Lines are placed inside a centered text area sized by
 * textRectScale, then stroked, filled through a gradient or bitmap shader, and passed through blur
 * or emboss mask filters; image layers are drawn as bitmaps placed by a matrix. The renderer keeps
 * state between calls: setParams fixes the view size and the stroke allowance, computeOffset fills
 * offsetX, offsetY and translationsVary, and currentLayer selects the layer that every positioning
 * helper reads. drawLayers and getLinePosition therefore run computeOffset before any line
 * position is taken, and measureBounds draws first and then unions per-line rectangles mapped
 * through rotation and shrink.
 */
package com.quavetia.stuckyi.engine.text;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Pair;
import android.util.SizeF;

import com.quavetia.stuckyi.common.component.util.B612FontManager;
import com.quavetia.stuckyi.common.component.util.TextUtil;
import com.quavetia.stuckyi.engine.text.data.BlurType;
import com.quavetia.stuckyi.engine.text.data.EffectLayer;
import com.quavetia.stuckyi.engine.text.data.EffectType;
import com.quavetia.stuckyi.engine.text.data.FontMask;
import com.quavetia.stuckyi.engine.text.data.GradientColor;
import com.quavetia.stuckyi.engine.text.data.ImageAnchorType;
import com.quavetia.stuckyi.engine.text.data.LayerType;
import com.quavetia.stuckyi.engine.text.data.MaskImageStretchType;
import com.quavetia.stuckyi.engine.text.data.TextLayer;
import com.quavetia.stuckyi.ui.decoration.DecorationTextRenderer;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CharacterClassifier;
import unnamed.ColorConstants;
import unnamed.DensityUtils;
import unnamed.StringUtils2;

/**
 * Instances keep paints, matrices, the current layer and the offsets between calls, so every
 * public method on one instance reads and changes the same state.
 */
public class TextRenderer {

    /**
     * Chooses in splitLines how horizontal text becomes lines: kept as split on newlines, wrapped
     * by width, or kept while the layer's pixel font size is lowered until the text fits.
     */
    public enum BuildMode {
        NONE,           // 각 줄에 대한 layout을 만들지 않는다.
        AUTO_LINE,      // 필요한 경우 줄 바꿈을 한다.
        AUTO_TEXT_SIZE  // 텍스트 사이즈의 조정이 필요한지 확인한다.
    }

    /**
     * setupPaint resets this paint for each layer, so a shader or mask filter set during a draw
     * lasts only until the next setupPaint call.
     */
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * drawLayer sets or clears the color filter on this paint for each image layer, and
     * drawWithEffects composites its offscreen bitmaps with this same paint.
     */
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * computeImageMatrix returns layerMatrix itself rather than a new matrix, and drawWithEffects
     * and computeTextBounds reset and rebuild it, so a returned matrix changes on the next call
     * that uses it.
     */
    private Matrix shaderMatrix = new Matrix(), layerMatrix = new Matrix();
    private TextRenderParams renderParams;
    /**
     * measureBounds fills and returns this same object on every call.
     */
    RectF bounds = new RectF();
    /**
     * Every helper that sizes, positions or draws a line reads this field, so callers set it
     * before asking for a position.
     */
    private TextLayer currentLayer = TextLayer.NULL;
    /**
     * Pixel size of the sticker box, converted from the dp width and height in setParams.
     */
    public float viewWidth, viewHeight;
    /**
     * Filled by computeOffset and added to every line position; they stay zero when all text
     * layers share one translation.
     */
    public float offsetX = 0, offsetY = 0;
    /**
     * setParams takes the maximum of this value and each text layer's scaled stroke width, then
     * doubles the result; computeScale adds it to the measured text width and height.
     */
    float maxStrokeWidth = 0;
    /**
     * Set by the first effect pass drawn straight onto the canvas; while it is true, later effect
     * passes are drawn through a full-size offscreen bitmap.
     */
    boolean blurPending = false;
    /**
     * True when text layers differ in translation; getLinePoint then uses the font-size-scaled
     * translation instead of the raw one.
     */
    private boolean translationsVary = false;
    private boolean isTextItem = false;
    /**
     * Holds each layer's rotation by list index while preview drawing runs with rotations cleared.
     */
    private List<Integer> rotations = new ArrayList<>();
    /**
     * Typefaces by font name, filled by setupPaint so each font is loaded once until
     * clearTypefaces runs.
     */
    public Map<String, Typeface> typefaces = new HashMap<>();

    public TextRenderer(TextRenderParams renderParams) {
        setParams(renderParams);
    }

    /**
     * Position of currentLayer in renderParams.layers during drawLayers and drawImageLayers;
     * compared with renderParams.layerIdx to pick the selected layer.
     */
    int layerIndex;

    /**
     * Draws currentLayer. Image layers draw one bitmap. Text layers take two passes over the
     * lines: the first finds the leftmost line x and the first line's baseline, which anchor a
     * mask image, and the second draws each line as stroke, then shader setup, then fill. In
     * preview a single line holding charactersToRender is drawn.
     */
    private void drawLayer(Canvas canvas, String charactersToRender, boolean isPreview) {
        // A negative layerIdx turns this filter off; otherwise, with onlySelectedLayer set, every
        // other layer is skipped.
        if (renderParams.layerIdx >= 0 && renderParams.onlySelectedLayer && renderParams.layerIdx != layerIndex) {
            return;
        }

        // splitLines runs before setupPaint because in AUTO_TEXT_SIZE mode it stores the fitted
        // size into currentLayer.pixelFontSize, which setupPaint then reads.
        String[] lines = splitLines(renderParams, currentLayer);
        int lineCount = isPreview ? 1 : lines.length;
        if (currentLayer.isImage() && StringUtils2.isNotEmpty(currentLayer.image)) {
            // Image layers are left out of preview frames.
            if (isPreview) return;
            Bitmap bitmap = loadBitmap(currentLayer.image);
            if (bitmap == null) return;
            Matrix m = computeImageMatrix(bitmap.getWidth(), bitmap.getHeight(), null);
            // A non-empty tint multiplies the bitmap colors; an empty one clears the filter so the
            // tint of an earlier layer is not carried over.
            if (!currentLayer.imageTintColor.isEmpty()) {
                bitmapPaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(currentLayer.imageTintColor), PorterDuff.Mode.MULTIPLY));
            } else {
                bitmapPaint.setColorFilter(null);
            }
            canvas.drawBitmap(bitmap, m, bitmapPaint);
        } else {
            // Pixel font size used to scale stroke width, blur radius and translation for this
            // layer.
            float fontSize = currentPixelFontSize();
            setupPaint(textPaint, currentLayer);
            // textAreaLeft starts at Float.MAX_VALUE so the first line's x replaces it; only the
            // first line sets textAreaTop.
            float textAreaLeft = Float.MAX_VALUE, textAreaTop = 0;
            for (int i = 0; i < lineCount; i++) {
                String renderedText = isPreview ? charactersToRender : lines[i];
                PointF textPosition = getLinePoint(lineCount, i, textPaint, renderedText, offsetX, offsetY);
                if (textAreaLeft > textPosition.x) {
                    textAreaLeft = textPosition.x;
                }
                if (i == 0) {
                    textAreaTop = textPosition.y;
                }
            }
            for (int i = 0; i < lineCount; i++) {
                String line = isPreview ? charactersToRender : lines[i];
                PointF textPosition = getLinePoint(lineCount, i, textPaint, line, offsetX, offsetY);
                // A value above 1 tells drawWithEffects the text overflows its area and must be
                // drawn enlarged offscreen and shrunk back.
                float parentScale = computeScale(renderParams, currentLayer, lines, textPaint);
                // Text area size in pixels: the view size times the layer's fractional area scale,
                // e.g. 600 × 0.8 = 480.
                float scaleWidth = viewWidth * currentLayer.textRectScale.x;
                float scaleHeight = viewHeight * currentLayer.textRectScale.y;

                float x = textPosition.x;
                float y = textPosition.y;
                // Full line height from the font metrics, top to bottom, used to turn gradient and
                // mask fractions into pixels.
                float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                float textWidth = textPaint.measureText(line);

                // Debug outline drawn once per layer, on the first line of the selected layer, as
                // a translucent red rectangle rotated about its own center by the layer rotation.
                if (renderParams.drawRect && renderParams.layerIdx == layerIndex && i == 0) {
                    float scaleX = (DensityUtils.dpToPx(renderParams.width) - scaleWidth) / 2;
                    float scaleY = (DensityUtils.dpToPx(renderParams.height) - scaleHeight) / 2;

                    RectF r = new RectF(scaleX + DensityUtils.dpToPx(currentLayer.translation.x), scaleY + DensityUtils.dpToPx(currentLayer.translation.y), scaleX + scaleWidth + DensityUtils.dpToPx(currentLayer.translation.x), scaleY + scaleHeight + DensityUtils.dpToPx(currentLayer.translation.y));
                    strokePaint.reset();
                    strokePaint.setColor(0x99FF0000);
                    canvas.save();
                    canvas.rotate(currentLayer.rotation, r.centerX(), r.centerY());
                    canvas.drawRect(r, strokePaint);
                    canvas.restore();
                }

                // The stroke pass comes before the fill pass, so the fill covers the inner half of
                // the stroke.
                float strokeWidth = currentLayer.scaledStrokeWidth(fontSize);
                if (strokeWidth > 0) {
                    setupPaint(strokePaint, currentLayer);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.parseColor(currentLayer.strokeColor));
                    strokePaint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
                    // A lower miter limit makes sharp glyph corners switch to a bevel sooner,
                    // which keeps thick strokes from spiking.
                    strokePaint.setStrokeMiter(2.5f); // default is 4

                    drawWithEffects(canvas, line, x, y, strokePaint, parentScale, false);
                }

                FontMask fontMask = currentLayer.fontMask;
                if (fontMask != null) {
                    // LinearGradient needs at least two colors. Start and end are fractions of the
                    // line box from its top-left corner: with x 50, textWidth 200, start.x 0 and
                    // end.x 1, the gradient runs from 50 to 250. When the line is drawn enlarged,
                    // the corner moves by half the size the enlargement adds beyond the view.
                    if (fontMask.isGradientMasking() && fontMask.gradient.gradientColors.length >= 2) {
                        GradientColor gradient = fontMask.gradient;
                        float top = y + textPaint.ascent();
                        float sx, sy, ex, ey;
                        if (parentScale > 1.0) {
                            float extraX = (scaleWidth * parentScale - viewWidth) / 2;
                            float extraY = (scaleHeight * parentScale - viewHeight) / 2;
                            float left = x + extraX;
                            float scaledTop = top + extraY;
                            ex = left + gradient.end.x * textWidth;
                            ey = scaledTop + gradient.end.y * textHeight;
                            sy = gradient.start.y * textHeight + scaledTop;
                            sx = gradient.start.x * textWidth + left;
                        } else {
                            sx = x + gradient.start.x * textWidth;
                            sy = textHeight * gradient.start.y + top;
                            ex = gradient.end.x * textWidth + x;
                            ey = top + gradient.end.y * textHeight;
                        }
                        int[] colors = new int[gradient.gradientColors.length];
                        for (int idx = 0; idx < gradient.gradientColors.length; idx++) {
                            // A color string that cannot be parsed becomes opaque white.
                            colors[idx] = ColorConstants.parseColorOrDefault(gradient.gradientColors[idx], 0xffffffff);
                        }
                        // MIRROR reflects the gradient beyond its endpoints instead of holding the
                        // end colors.
                        textPaint.setShader(new LinearGradient(sx, sy, ex, ey, colors, null, Shader.TileMode.MIRROR));
                    } else if (currentLayer.fontMask.isImageMasking() && StringUtils2.isNotEmpty(currentLayer.fontMask.image)) {
                        Bitmap bitmap = loadBitmap(currentLayer.fontMask.image);
                        if (bitmap != null) {
                            MaskImageStretchType stretchTypeX = fontMask.imageStretchX != null ? fontMask.imageStretchX : FontMask.defaultImageStretchX;
                            MaskImageStretchType stretchTypeY = fontMask.imageStretchY != null ? fontMask.imageStretchY : FontMask.defaultImageStretchY;

                            float sx = stretchTypeX.scale(scaleWidth, textWidth, bitmap.getWidth());
                            float sy = stretchTypeY.scale(scaleHeight, textHeight, bitmap.getHeight());

                            sx = stretchTypeX.adjustScale(sx, sy);
                            sy = stretchTypeY.adjustScale(sy, sx);

                            float tx = stretchTypeX.translate(textAreaLeft, x, 0);
                            float ty = stretchTypeY.translate(textAreaTop, y, textPaint.ascent());

                            // Mirror tiling repeats the image, reflected, where the text reaches
                            // past it.
                            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                            shaderMatrix.reset();
                            // Scaling is posted before translating, so the translation is in
                            // canvas pixels and is not itself scaled.
                            shaderMatrix.postScale(sx, sy);
                            shaderMatrix.postTranslate(tx, ty);
                            shader.setLocalMatrix(shaderMatrix);

                            textPaint.setShader(shader);
                        }
                    }
                }

                // Each effect sets the mask filter and draws its own pass, so n effects draw the
                // line n times. The blur type is mapped by ordinal, so BlurType must list its
                // values in BlurMaskFilter.Blur order. An emboss direction without exactly three
                // values leaves the mask filter as it was, and that pass still draws.
                if (!currentLayer.effects.isEmpty()) {
                    for (EffectLayer effect : currentLayer.effects) {
                        if (effect.type == EffectType.BLUR) {
                            textPaint.setMaskFilter(new BlurMaskFilter(effect.scaledBlurRadius(currentLayer, fontSize), BlurMaskFilter.Blur.values()[effect.blurType.ordinal()]));
                        } else if (effect.type == EffectType.EMBOSSING) {
                            if (effect.direction.length == 3) {
                                textPaint.setMaskFilter(new EmbossMaskFilter(effect.direction, effect.ambient, effect.specular, effect.scaledBlurRadius(currentLayer, fontSize)));
                            }
                        }
                        drawWithEffects(canvas, line, x, y, textPaint, parentScale, true);
                    }
                } else {
                    // With no effects the line is drawn once, with whatever shader the mask step
                    // set.
                    drawWithEffects(canvas, line, x, y, textPaint, parentScale, false);
                }

            }
        }
    }

    /**
     * Writes the saved rotations back by list index, so saveAndClearRotations must have run first
     * on the same layer list.
     */
    private void restoreRotations() {
        for (int i = 0; i < renderParams.layers.size(); i++) {
            renderParams.layers.get(i).rotation = rotations.get(i);
        }
        rotations.clear();
    }

    /**
     * Preview frames are drawn with every layer rotation set to zero; drawLayers restores the
     * values afterwards.
     */
    private void saveAndClearRotations() {
        rotations.clear();
        for (TextLayer layer : renderParams.layers) {
            rotations.add(layer.rotation);
            layer.rotation = 0;
        }
    }

    /**
     * reset clears any shader, mask filter and stroke settings from an earlier layer. A
     * pixelFontSize of 0 means no pixel size has been set, and the dp font size is converted
     * instead. The typeface is looked up by font name, loaded and cached on a miss, and then given
     * the bold or italic style.
     */
    private Paint setupPaint(Paint paint, TextLayer layer) {
        paint.reset();
        paint.setAntiAlias(true);

        float pixelFontSize = layer.pixelFontSize;  // pixel
        if (pixelFontSize == 0) {
            pixelFontSize = DensityUtils.dpToPx(layer.getFontSize());
        }

        paint.setTextSize(pixelFontSize);
        paint.setColor(ColorConstants.parseColor(layer.fontColor));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setUnderlineText(layer.underline);
        paint.setLetterSpacing(renderParams.letterSpacing);

        Typeface typeface = null;
        if (StringUtils2.isNotEmpty(layer.getFontName())) {
            // A load that returns null caches nothing, so the next call for that font tries to
            // load it again.
            if (typefaces.get(layer.getFontName()) == null) {
                Typeface newTypeface = B612FontManager.INSTANCE.loadLayerTypeface(layer);
                if (newTypeface != null) {
                    // 로드한 typeface는 font 이름별로 캐시한다.
                    typefaces.put(layer.getFontName(), newTypeface);
                    typeface = newTypeface;
                }
            }
            if (typefaces.containsKey(layer.getFontName())) {
                typeface = typefaces.get(layer.getFontName());
            }
        } else {
            // Without a font name the default family in normal style is used.
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }

        // Typeface.create with a null family falls back to the default family, so a font that
        // fails to load still gets the style.
        if (layer.italic && layer.bold) {
            paint.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
        } else if (layer.italic) {
            paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
        } else if (layer.bold) {
            paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        } else {
            paint.setTypeface(typeface);
        }
        return paint;
    }

    /**
     * Holds one output line. Only the text is kept; the boolean argument does not change it.
     */
    class Line {
        public String text;

        public Line(String text, boolean wrapped) {
            this.text = text;
        }
    }

    /**
     * Wraps each string as a Line; null or empty input gives an empty list.
     */
    private List<Line> makeLines(String[] lines) {
        List<Line> result = new ArrayList<>();
        if (lines != null && lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                result.add(new Line(lines[i], false));
            }
        }
        return result;
    }

    /**
     * Wraps greedily by grapheme. The prefix of each line grows one character at a time, and when
     * area width divided by prefix width drops below textMinScaleForNewLine, the prefix up to the
     * previous boundary becomes a line. With a 300 px area and threshold 0.5, a line may be up to
     * 600 px wide. Empty source lines add no line.
     */
    private List<Line> wrapLines(TextRenderParams renderParams, TextLayer layer, String[] lines) {
        float scaleWidth = (DensityUtils.dpToPx(renderParams.width)) * layer.textRectScale.x;
        float ratioThreshold = renderParams.textMinScaleForNewLine;
        List<Line> result = new ArrayList<>();
        setupPaint(textPaint, layer);
        for (int i = 0; i < lines.length; i++) {
            // Resetting the paint on each line keeps the measured size at the layer's font size.
            setupPaint(textPaint, layer);
            String remaining = lines[i];
            BreakIterator characterIterator = BreakIterator.getCharacterInstance();
            while (remaining.length() > 0) {
                characterIterator.setText(remaining);
                int currentPosition = 0;
                while (characterIterator.next() != BreakIterator.DONE) {
                    int end = characterIterator.current();
                    float textWidth = textPaint.measureText(remaining, 0, end);
                    if (scaleWidth / textWidth < ratioThreshold) {
                        result.add(new Line(remaining.substring(0, currentPosition), true));
                        remaining = remaining.substring(currentPosition, remaining.length());
                        break;
                    }
                    currentPosition = end;
                }
                // DONE here means the boundaries of the last text given to the iterator are used
                // up: either the whole remainder fit, or the break came at its final grapheme. In
                // both cases what is left becomes the last line.
                if (characterIterator.next() == BreakIterator.DONE) {
                    result.add(new Line(remaining, false));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Lowers the font size in 10% steps until every grapheme prefix of every line is no wider than
     * the area width divided by textMinScaleForNewLine. With a 300 px area, threshold 0.5 and an
     * 800 px line at 100 px, the steps are 90 (720), 81 (648) and 72.9 (about 583). setupPaint
     * starts from layer.pixelFontSize, which splitLines overwrites with this result, so repeated
     * calls can only keep or lower the size.
     */
    private float fitTextSize(TextRenderParams renderParams, TextLayer layer, String[] lines) {
        float scaleWidth = (DensityUtils.dpToPx(renderParams.width)) * layer.textRectScale.x;
        float ratioThreshold = renderParams.textMinScaleForNewLine;
        setupPaint(textPaint, layer);
        for (int i = 0; i < lines.length; i++) {
            // Each line continues from the size reached on the earlier lines, so the returned size
            // fits every line.
            float fittedSize = textPaint.getTextSize();
            setupPaint(textPaint, layer);
            textPaint.setTextSize(fittedSize);
            String remaining = lines[i];
            BreakIterator characterIterator = BreakIterator.getCharacterInstance();
            while (remaining.length() > 0) {
                characterIterator.setText(remaining);
                // Checking every prefix, not only the whole line, means the loop exits only when
                // the widest prefix fits.
                while (characterIterator.next() != BreakIterator.DONE) {
                    int end = characterIterator.current();
                    float textWidth = textPaint.measureText(remaining, 0, end);

                    while (scaleWidth / textWidth < ratioThreshold) {
                        textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
                        textWidth = textPaint.measureText(remaining, 0, end);
                    }
                }
                // The inner loop ends only at DONE, so this check ends the outer loop after one
                // pass for each line.
                if (characterIterator.next() == BreakIterator.DONE) {
                    break;
                }
            }
        }
        return textPaint.getTextSize();
    }

    private float currentPixelFontSize() {
        return currentLayer.getPixelFontSize();
    }

    /**
     * Draws one line in one of three ways. Overflowing text is drawn into a bitmap parentScale
     * times the area size and mapped back by layerMatrix. Effect passes after the first go through
     * a full-canvas bitmap. Other passes draw straight onto the canvas. Each way rotates about the
     * text area's center, shifted by the scaled translation.
     */
    private void drawWithEffects(Canvas canvas, String line, float x, float y, Paint paint, float parentScale, boolean hasEffect) {
        float fontSize = currentPixelFontSize();
        float scaleWidth = (DensityUtils.dpToPx(renderParams.width)) * currentLayer.textRectScale.x;
        float scaleHeight = (DensityUtils.dpToPx(renderParams.height)) * currentLayer.textRectScale.y;

        // The text area is centered in the box, so its left edge is half the unused width: a 600
        // px box with a 480 px area gives 60.
        float xOffset = (DensityUtils.dpToPx(renderParams.width) - scaleWidth) / 2;
        float yOffset = (DensityUtils.dpToPx(renderParams.height) - scaleHeight) / 2;

        xOffset += DensityUtils.dpToPx(currentLayer.scaledTranslateX(fontSize));
        yOffset += DensityUtils.dpToPx(currentLayer.scaledTranslateY(fontSize));

        if (parentScale > 1.0) {
            // draw into an enlarged offscreen bitmap, then scale it back into the text area
            float parentScaledWidth = parentScale * scaleWidth;
            float parentScaledHeight = parentScale * scaleHeight;

            // With a 300 × 100 area and parentScale 1.5, the bitmap is 450 × 150; the cast drops
            // any fraction of a pixel.
            Bitmap canvasBitmap = Bitmap.createBitmap((int) parentScaledWidth, (int) parentScaledHeight, Bitmap.Config.ARGB_8888);
            Canvas paintMaskCanvas = new Canvas(canvasBitmap);

            float virtualXOffset = (DensityUtils.dpToPx(renderParams.width) - parentScaledWidth) / 2;
            float virtualYOffset = (DensityUtils.dpToPx(renderParams.height) - parentScaledHeight) / 2;

            virtualXOffset += DensityUtils.dpToPx(currentLayer.scaledTranslateX(fontSize));
            virtualYOffset += DensityUtils.dpToPx(currentLayer.scaledTranslateY(fontSize));

            // Moves the line position into the enlarged bitmap's coordinates, passing half the
            // width and height the enlargement added.
            PointF adjustedOriPoint = currentLayer.getTextAlign().getOriPoint(x - virtualXOffset, (parentScaledWidth - scaleWidth) / 2,
                                                                              y - virtualYOffset, (parentScaledHeight - scaleHeight) / 2);

            drawTextWithEmoji(paintMaskCanvas, line, adjustedOriPoint.x, adjustedOriPoint.y, paint);

            layerMatrix.reset();
            // Scale, translate, rotate in this order: the bitmap shrinks by 1/parentScale (450 to
            // 300 in the example), lands on the area's top-left, and turns about the area center.
            layerMatrix.postScale(scaleWidth / parentScaledWidth, scaleHeight / parentScaledHeight);
            layerMatrix.postTranslate(xOffset, yOffset);

            PointF rotatePoint = new PointF(xOffset + scaleWidth / 2, yOffset + scaleHeight / 2);
            layerMatrix.postRotate(currentLayer.rotation, rotatePoint.x, rotatePoint.y);

            canvas.drawBitmap(canvasBitmap, layerMatrix, bitmapPaint);
        } else if (blurPending && hasEffect) {
            // The bitmap is the size of the whole canvas, so the rotated line keeps its canvas
            // coordinates and is copied back one-to-one.
            Bitmap canvasBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas paintMaskCanvas = new Canvas(canvasBitmap);
            paintMaskCanvas.save();
            paintMaskCanvas.rotate(currentLayer.rotation, xOffset + scaleWidth / 2, yOffset + scaleHeight / 2);
            drawTextWithEmoji(paintMaskCanvas, line, x, y, paint);

            paintMaskCanvas.restore();

            Rect src = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

            canvas.drawBitmap(canvasBitmap, src, src, bitmapPaint);
            // The temporary bitmap is released once it has been copied onto the canvas.
            canvasBitmap.recycle();
        } else {
            canvas.save();
            canvas.rotate(currentLayer.rotation, xOffset + scaleWidth / 2, yOffset + scaleHeight / 2);

            drawTextWithEmoji(canvas, line, x, y, paint);

            canvas.restore();
            // Only an effect pass sets blurPending, so stroke and plain fill passes never switch
            // later passes to the offscreen path.
            if (hasEffect) {
                blurPending = true;
            }
        }
    }

    /**
     * Draws a line whose emoji may need capping or skipping. Emoji are capped at 256 px, or 248 px
     * for bold or italic. When the line holds emoji and the font is larger than the cap, or when
     * emoji are to be skipped, the line is drawn one grapheme at a time, advancing x by each
     * measured width; otherwise it is drawn in one call.
     */
    private void drawTextWithEmoji(Canvas canvas, String line, float x, float y, Paint paint) {
        float pixelFontSize = currentLayer.pixelFontSize;  // pixel
        if (pixelFontSize == 0) {
            pixelFontSize = DensityUtils.dpToPx(currentLayer.getFontSize());
        }
        boolean hasEmoji = TextUtil.containsEmoji(line);
        float maxEmojiWidth = 256f;
        if (currentLayer.bold || currentLayer.italic) {
            maxEmojiWidth = 248f;
        }

        // At 300 px with an emoji present, emoji graphemes are drawn at 256 px while the other
        // characters stay at 300 px.
        boolean emojiSwapped = hasEmoji && pixelFontSize > maxEmojiWidth;  // emoji 이고 크기가 커서 swap이 필요한 경우
        boolean hasSkippableEmoji = currentLayer.skipEmoji && hasEmoji;
        if (emojiSwapped || hasSkippableEmoji) {
            // draw one character at a time, capping the emoji size and skipping emoji if requested
            BreakIterator it = BreakIterator.getCharacterInstance();
            it.setText(line);

            int start = 0, end;
            String character;
            float textWidth;

            while ((end = it.next()) != BreakIterator.DONE) {
                character = line.substring(start, end);
                boolean isEmoji = CharacterClassifier.isEmoji(character);
                if (emojiSwapped) {
                    if (isEmoji) {
                        paint.setTextSize(maxEmojiWidth);
                    } else {        // NOT emoji
                        paint.setTextSize(pixelFontSize);
                    }
                }
                textWidth = paint.measureText(character, 0, character.length());

                // A skipped emoji still advances x, so the characters after it keep their places
                // and a gap is left.
                if (!currentLayer.skipEmoji || !isEmoji) {
                    canvas.drawText(character, x, y, paint);
                }
                x += textWidth;

                start = end;
            }
            if (emojiSwapped) {
                paint.setTextSize(pixelFontSize);           // canvas.drawText 한 후 layer 의 fontSize 로 다시 set
            }
        } else {
            canvas.drawText(line, x, y, paint);
        }
    }

    private float computeScale(TextRenderParams renderParams, TextLayer layer, String[] lines, Paint paint) {
        float scaleWidth = DensityUtils.dpToPx(renderParams.width) * layer.textRectScale.x;
        float scaleHeight = DensityUtils.dpToPx(renderParams.height) * layer.textRectScale.y;

        float widthScale = 1;
        for (int i = 0; i < lines.length; i++) {
            widthScale = Math.max(widthScale, (paint.measureText(lines[i]) + maxStrokeWidth) / scaleWidth);
        }

        float lineHeight = Math.abs(paint.ascent()) + paint.descent();
        float heightScale = ((lineHeight + renderParams.lineSpacingPx) * lines.length - renderParams.lineSpacingPx + maxStrokeWidth) / scaleHeight;

        // Because the width ratio starts at 1, the result is at least 1 unless
        // textMinScaleForNewLine is above 1.
        float scale = Math.min(Math.max(widthScale, heightScale), 1 / renderParams.textMinScaleForNewLine);

        return scale;
    }

    /**
     * Like getLinePoint, but every translation is scaled by font size, the returned y is the top
     * of the line box rather than the baseline, and the given auto height can replace the measured
     * line height.
     */
    private PointF computeLinePoint(int lineCount, int i, Paint paint, String line, float xOffset, float yOffset, float textRectAutoHeight) {
        float fontSize = currentPixelFontSize();
        paint = setupPaint(paint, currentLayer);

        float scaleWidth = DensityUtils.dpToPx(renderParams.width) * currentLayer.textRectScale.x;
        float scaleHeight = DensityUtils.dpToPx(renderParams.height) * currentLayer.textRectScale.y;

        float xAreaOffset = (DensityUtils.dpToPx(renderParams.width) - scaleWidth) / 2;
        float yAreaOffset = (DensityUtils.dpToPx(renderParams.height) - scaleHeight) / 2;

        float textWidth = paint.measureText(line);
        float textHeight = Math.abs(paint.ascent()) + Math.abs(paint.descent());
        float textLineSpacingValue = renderParams.lineSpacingPx;
        float mText_LineHeight = textHeight + textLineSpacingValue;

        // the given line height is used when the measured one is below 80% of it
        final float TEXT_RECT_HEIGHT_CEIL_THRESHOLD = 0.8f;
        // Measured 40 px against an auto height of 60 px gives 0.67, below 0.8, so 60 px is used.
        // An auto height of 0 gives an infinite ratio, so the measured height is kept.
        if (mText_LineHeight / textRectAutoHeight < TEXT_RECT_HEIGHT_CEIL_THRESHOLD) {
            mText_LineHeight = textRectAutoHeight;
        }

        // Spacing sits only between lines, so one spacing is taken off the block: three 50 px
        // slots with 10 px spacing give 140.
        float textMultiLineSpacingValue = (mText_LineHeight * lineCount) - textLineSpacingValue;
        // The area's right edge less the line width, i.e. the left x a right-aligned line would
        // have; the vertical value is built the same way from the line block.
        float textWidthAreaOffset = scaleWidth + xAreaOffset - textWidth;
        float textHeightAreaOffset = scaleHeight + yAreaOffset - textMultiLineSpacingValue;

        PointF point = currentLayer.getTextAlign().getPoint(xAreaOffset, textWidthAreaOffset, yAreaOffset, textHeightAreaOffset);

        point.x += DensityUtils.dpToPx(currentLayer.scaledTranslateX(fontSize));
        point.y = point.y + mText_LineHeight * i + DensityUtils.dpToPx(currentLayer.scaledTranslateY(fontSize));

        point.x += xOffset;
        point.y += yOffset;

        return point;
    }


    /**
     * The layer's text area in view pixels, moved by the unscaled dp translation; the same
     * rectangle drawLayer outlines in debug mode.
     */
    private RectF layerBounds() {
        float rectWidth = viewWidth * currentLayer.textRectScale.x;
        float rectHeight = viewHeight * currentLayer.textRectScale.y;
        float xOffset = (DensityUtils.dpToPx(renderParams.width) - rectWidth) / 2;
        float yOffset = (DensityUtils.dpToPx(renderParams.height) - rectHeight) / 2;
        RectF result = new RectF(xOffset + DensityUtils.dpToPx(currentLayer.translation.x), yOffset + DensityUtils.dpToPx(currentLayer.translation.y),
                                 xOffset + rectWidth + DensityUtils.dpToPx(currentLayer.translation.x), yOffset + rectHeight + DensityUtils.dpToPx(currentLayer.translation.y));
        return result;
    }

    /**
     * layerIndex counts every layer, text included, so it matches renderParams.layerIdx for the
     * selection filter in drawLayer.
     */
    public void drawImageLayers(Canvas canvas, int frameIdx, String text) {
        layerIndex = -1;
        for (TextLayer layer : renderParams.layers) {
            layerIndex++;
            if (!layer.isImage()) continue;
            currentLayer = layer;
            drawLayer(canvas, text, false);
        }
    }

    /**
     * Sets up targetPaint for the first text layer and returns it, or returns null when there is
     * no text layer.
     */
    TextLayer findTextLayer(Paint targetPaint, TextRenderParams textRenderParams) {
        for (TextLayer layer : textRenderParams.layers) {
            if (!layer.layerType.isText()) continue;
            setupPaint(targetPaint, layer);
            return layer;
        }
        return null;
    }

    /**
     * Only text layers add to maxStrokeWidth.
     */
    public void setParams(TextRenderParams params) {
        renderParams = params;
        isTextItem = renderParams.stickerOwner.isTextItem();
        viewWidth = DensityUtils.dpToPx(renderParams.width);
        viewHeight = DensityUtils.dpToPx(renderParams.height);

        for (TextLayer layer : params.layers) {
            maxStrokeWidth = layer.isText() ? Math.max(maxStrokeWidth, layer.scaledStrokeWidth(layer.getPixelFontSize())) : maxStrokeWidth;
        }

        maxStrokeWidth *= 2;
    }

    /**
     * Looks up a bitmap by name for the sticker owner; callers skip drawing when it returns null.
     */
    public Bitmap loadBitmap(String line) {
        return StickerBitmapLoader.INSTANCE.loadNamedBitmap(line, renderParams.stickerOwner);
    }

    /**
     * Finds the shift applied to all line positions. If every text layer has the same translation,
     * the offsets stay zero. Otherwise the line rectangles of all text layers are joined with zero
     * offsets. With calculateBounds, the alignment point of that union is moved onto the alignment
     * point of the joined layer areas; without it, the union is centered in the view.
     */
    public void computeOffset(String text, boolean isPreview, boolean calculateBounds) {
        System.nanoTime();
        offsetX = offsetY = 0;
        translationsVary = false;

        // Float.MIN_VALUE, the smallest positive float, marks a translation not yet seen.
        float currentTranslationX = Float.MIN_VALUE, currentTranslationY = Float.MIN_VALUE;
        for (TextLayer layer : renderParams.layers) {
            if (layer.layerType != LayerType.TEXT) continue;

            if (currentTranslationX == Float.MIN_VALUE) {
                currentTranslationX = layer.translation.x;
            } else if (currentTranslationX != layer.translation.x) {
                translationsVary = true;
                break;
            }

            if (currentTranslationY == Float.MIN_VALUE) {
                currentTranslationY = layer.translation.y;
            } else if (currentTranslationY != layer.translation.y) {
                translationsVary = true;
                break;
            }
        }
        if (!translationsVary) return;

        RectF drawBounds = new RectF();

        RectF layerBounds = new RectF();
        // Lines are split once for the layer current at entry, so every text layer's bounds use
        // the same lines.
        String[] lines = splitLines(renderParams, this.currentLayer);
        int lineCount = isPreview ? 1 : lines.length;
        for (TextLayer layer : renderParams.layers) {
            if (layer.layerType != LayerType.TEXT) continue;
            currentLayer = layer;
            if (layer.translation.x != 0.0f || layer.translation.y != 0.0f) {
                translationsVary = true;
            }

            setupPaint(textPaint, layer);

            RectF lineBounds = new RectF();
            for (int i = 0; i < lineCount; i++) {
                String line = isPreview ? text : lines[i];
                // Zero offsets give the unshifted positions the offset is derived from.
                PointF textPosition = getLinePoint(lineCount, i, textPaint, line, 0, 0);

                float x = textPosition.x;
                float y = textPosition.y;

                float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                float textWidth = textPaint.measureText(line);

                // The rectangle spans the font metrics around the baseline, so its height does not
                // depend on which glyphs the line holds.
                lineBounds.set(x, y + textPaint.getFontMetrics().top, x + textWidth, y + textPaint.getFontMetrics().top + textHeight);
                drawBounds.union(lineBounds);
            }

            if (calculateBounds)
                layerBounds.union(layerBounds());
        }

        if (calculateBounds) {
            // After the loop currentLayer is the last text layer, so its alignment picks both
            // anchor points.
            PointF layerPt = this.currentLayer.getTextAlign().getPoint(layerBounds.left, layerBounds.right, layerBounds.top, layerBounds.bottom);
            PointF textPt = this.currentLayer.getTextAlign().getPoint(drawBounds.left, drawBounds.right, drawBounds.top, drawBounds.bottom);
            this.offsetX = layerPt.x - textPt.x;
            this.offsetY = layerPt.y - textPt.y;
        } else {
            float frameWidth = viewWidth / 2;
            float frameHeight = viewHeight / 2;
            // A 600 px view gives a center of 300; text spanning x 100 to 300 has a center of 200,
            // so offsetX is 100.
            float centerX = frameWidth - (drawBounds.left + drawBounds.right) / 2;
            float centerY = frameHeight - (drawBounds.top + drawBounds.bottom) / 2;

            offsetX = centerX;
            offsetY = centerY;
        }
    }

    /**
     * Draws mText[start, start + length) for each text layer at the origin plus that layer's
     * translation scaled by scale, with stroke, mask and effects, then restores currentLayer.
     * substring throws when the range falls outside the text.
     */
    public void drawRange(String mText, int start, int length, float originX, float originY, Canvas canvas, float scale, float textAngle) {
        String displayText = mText.substring(start, start + length);
        TextLayer previousLayer = currentLayer;
        for (TextLayer layer : renderParams.layers) {
            String[] lines = splitLines(renderParams, layer);
            int lineCount = lines.length;
            if (!layer.isText())
                continue;
            currentLayer = layer;

            float x = originX + DensityUtils.dpToPx(layer.translation.x * scale);
            float y = originY + DensityUtils.dpToPx(layer.translation.y * scale);
            float fontSize = currentPixelFontSize();

            setupPaint(textPaint, layer);

            float textAreaLeft = Float.MAX_VALUE, textAreaTop = 0;

            // Finds the leftmost line x and the first baseline using the current offsets, as
            // anchors for a mask image.
            for (int i = 0; i < lineCount; i++) {
                String line2 = lines[i];
                PointF point = getLinePoint(lineCount, i, textPaint, line2, offsetX, offsetY);
                if (textAreaLeft > point.x) {
                    textAreaLeft = point.x;
                }
                if (i == 0) {
                    textAreaTop = point.y;
                }
            }
            // The range is drawn once, with the last line's metrics.
            for (int i = Math.max(lineCount - 1, 0); i < lineCount; i++) {
                String line2 = lines[i];
                float parentScale = computeScale(renderParams, layer, lines, textPaint);

                float textAreaWidth = viewWidth * layer.textRectScale.x;
                float textAreaHeight = viewHeight * layer.textRectScale.y;

                float textWidth = textPaint.measureText(line2);
                float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
                // Here the stroke is the raw layer width times scale, not the font-scaled width
                // used in drawLayer.
                float strokeWidth = layer.strokeWidth * scale;
                if (strokeWidth > 0) {
                    setupPaint(strokePaint, layer);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.parseColor(layer.strokeColor));
                    strokePaint.setStrokeWidth(DensityUtils.dpToPx(strokeWidth));
                    strokePaint.setStrokeMiter(2.5f); // default is 4

                    drawWithEffects(canvas, displayText, x, y, strokePaint, parentScale, false);
                }

                FontMask fontMask = layer.fontMask;
                if (fontMask != null) {
                    if (fontMask.isGradientMasking() && fontMask.gradient.gradientColors.length >= 2) {
                        GradientColor gradient = fontMask.gradient;

                        float startTextWidth, startTextHeight, endTextWidth, endTextHeight;
                        float top = textPaint.ascent() + y;

                        if (parentScale > 1.0) {
                            float areaAdditionX = (textAreaWidth * parentScale - viewWidth) / 2;
                            float areaAdditionY = (textAreaHeight * parentScale - viewHeight) / 2;
                            float left = areaAdditionX + x;
                            float scaledTop = top + areaAdditionY;
                            endTextWidth = left + gradient.end.x * textWidth;
                            endTextHeight = scaledTop + gradient.end.y * textHeight;
                            startTextHeight = gradient.start.y * textHeight + scaledTop;
                            startTextWidth = gradient.start.x * textWidth + left;
                        } else {
                            startTextWidth = gradient.start.x * textWidth + x;
                            startTextHeight = gradient.start.y * textHeight + top;
                            endTextWidth = textWidth * gradient.end.x + x;
                            endTextHeight = top + textHeight * gradient.end.y;
                        }
                        int[] colorElements = new int[gradient.gradientColors.length];
                        for (int i2 = 0; i2 < gradient.gradientColors.length; i2++) {
                            colorElements[i2] = ColorConstants.parseColorOrDefault(gradient.gradientColors[i2], 0xffffffff);
                        }
                        textPaint.setShader(new LinearGradient(startTextWidth, startTextHeight, endTextWidth, endTextHeight, colorElements, null, Shader.TileMode.MIRROR));
                    } else if (layer.fontMask.isImageMasking() && StringUtils2.isNotEmpty(layer.fontMask.image)) {
                        Bitmap bitmap = loadBitmap(layer.fontMask.image);
                        if (bitmap != null) {
                            MaskImageStretchType stretchTypeX = fontMask.imageStretchX != null ? fontMask.imageStretchX : FontMask.defaultImageStretchX;
                            MaskImageStretchType stretchTypeY = fontMask.imageStretchY != null ? fontMask.imageStretchY : FontMask.defaultImageStretchY;
                            float sx = stretchTypeX.scale(textAreaWidth, textWidth, bitmap.getWidth());
                            float sy = stretchTypeY.scale(textAreaHeight, textHeight, bitmap.getHeight());

                            sx = stretchTypeX.adjustScale(sx, sy);
                            sy = stretchTypeY.adjustScale(sy, sx);

                            float translateX = stretchTypeX.translate(textAreaLeft, x, -textAngle);
                            float translateY = stretchTypeY.translate(textAreaTop, y, textPaint.ascent());

                            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
                            shaderMatrix.reset();
                            shaderMatrix.postScale(sx, sy);
                            shaderMatrix.postTranslate(translateX, translateY);
                            shader.setLocalMatrix(shaderMatrix);

                            textPaint.setShader(shader);
                        }
                    }
                }

                if (!layer.effects.isEmpty()) {
                    for (EffectLayer effect : layer.effects) {
                        if (effect.type == EffectType.BLUR) {
                            textPaint.setMaskFilter(new BlurMaskFilter(effect.scaledBlurRadius(layer, fontSize), BlurMaskFilter.Blur.values()[effect.blurType.ordinal()]));
                        } else if (effect.type == EffectType.EMBOSSING) {
                            if (effect.direction.length == 3) {
                                textPaint.setMaskFilter(new EmbossMaskFilter(effect.direction, effect.ambient, effect.specular, effect.scaledBlurRadius(layer, fontSize)));
                            }
                        }
                        drawWithEffects(canvas, displayText, x, y, textPaint, parentScale, true);
                    }
                } else {
                    drawWithEffects(canvas, displayText, x, y, textPaint, parentScale, false);
                }

            }

        }
        currentLayer = previousLayer;
    }

    /**
     * Starts from currentLayer and moves to any later text layer with a larger area scale on
     * either axis or a larger scaled translation on either axis, or, when both are untranslated, a
     * thicker stroke. The comparison is not a total order, so the result depends on layer order.
     * Every comparison uses the starting layer's font size.
     */
    public TextLayer pickLargestLayer() {
        TextLayer largestLayer = currentLayer;
        float fontSize = currentPixelFontSize();
        for (TextLayer layer : renderParams.layers) {
            if (layer.layerType != LayerType.TEXT) continue;

            if (layer.textRectScale.x > largestLayer.textRectScale.x ||
                    layer.textRectScale.y > largestLayer.textRectScale.y ||
                    layer.scaledTranslateX(fontSize) > largestLayer.scaledTranslateX(fontSize) ||
                    layer.scaledTranslateY(fontSize) > largestLayer.scaledTranslateY(fontSize) ||
                    (layer.translation.equals(0, 0) && largestLayer.translation.equals(0, 0) && layer.scaledStrokeWidth(fontSize) > largestLayer.scaledStrokeWidth(fontSize))) {
                largestLayer = layer;
            }
        }
        return largestLayer;
    }

    /**
     * currentLayer is left pointing at the chosen layer after this returns.
     */
    public PointF getLinePosition(String inputText, String line, int lineCount, int lineIdx, float textRectAutoHeight) {
        computeOffset(inputText, false, isTextItem);
        currentLayer = pickLargestLayer();
        PointF point = computeLinePoint(lineCount, lineIdx, textPaint, line, offsetX, offsetY, textRectAutoHeight);
        return point;
    }

    /**
     * Measures with the size capped at the emoji limit and then sets the paint to the current
     * layer's full pixel size. The cap is taken from currentLayer's size; the layer argument only
     * decides bold or italic. At 300 px, text is measured at 256 px and the paint is then set back
     * to 300.
     */
    public float measureTextWidth(String text, TextLayer layer, Paint paint) {
        float paintTextSize = currentLayer.pixelFontSize;
        if (paintTextSize == 0) {
            paintTextSize = DensityUtils.dpToPx(currentLayer.getFontSize());
        }
        float maxEmojiWidth = 256;
        if (layer.bold || layer.italic) {
            maxEmojiWidth = 248f;
        }

        if (paintTextSize > maxEmojiWidth) {
            paint.setTextSize(maxEmojiWidth);
        }
        float textWidth = paint.measureText(text, 0, text.length());
        paint.setTextSize(paintTextSize);
        return textWidth;
    }

    /**
     * Centers the bitmap on the origin, rotates it, scales it by the dp density and the layer's
     * image scale, then moves it to its anchor. A CANVAS anchor is a fraction of the box plus the
     * dp translation: anchor (0.5, 0.5) on a 1000 × 600 box puts the center at (500, 300). A
     * TEXTAREA anchor is a fraction of the text bounds with only the y translation added. Other
     * anchor types leave the bitmap centered on the origin.
     */
    public Matrix computeImageMatrix(int width, int height, RectF textBounds) {
        float w = DensityUtils.dpToPx(renderParams.width);
        float h = DensityUtils.dpToPx(renderParams.height);

        layerMatrix.reset();
        layerMatrix.postTranslate(-width / 2f, -height / 2f);
        layerMatrix.postRotate(currentLayer.rotation);
        layerMatrix.postScale(DensityUtils.dpToPx(1), DensityUtils.dpToPx(1));
        layerMatrix.postScale(currentLayer.imageScale, currentLayer.imageScale);

        if (currentLayer.imageAnchorType == ImageAnchorType.CANVAS) {
            layerMatrix.postTranslate(currentLayer.imageAnchor.x * w + DensityUtils.dpToPx(currentLayer.translation.x), currentLayer.imageAnchor.y * h + DensityUtils.dpToPx(currentLayer.translation.y));
        } else if (currentLayer.imageAnchorType == ImageAnchorType.TEXTAREA) {
            if (textBounds == null) {
                // A frame index of -1 selects the non-preview path, measuring every line of each
                // text layer.
                textBounds = computeTextBounds(-1, null);
            }
            layerMatrix.postTranslate(textBounds.left + textBounds.width() * currentLayer.imageAnchor.x, textBounds.top + textBounds.height() * currentLayer.imageAnchor.y + DensityUtils.dpToPx(currentLayer.translation.y));
        }
        return layerMatrix;
    }

    public TextRenderParams getRenderParams() {
        return renderParams;
    }

    public PointF getLinePoint(int lineCount, int lineIdx, Paint textPaint, String line, float offsetX, float offsetY) {
        float fontSize = currentPixelFontSize();
        float scaleWidth = DensityUtils.dpToPx(renderParams.width) * currentLayer.textRectScale.x;
        float scaleHeight = DensityUtils.dpToPx(renderParams.height) * currentLayer.textRectScale.y;

        float paddingX = (DensityUtils.dpToPx(renderParams.width) - scaleWidth) / 2;
        float paddingY = (DensityUtils.dpToPx(renderParams.height) - scaleHeight) / 2;

        float textWidth = textPaint.measureText(line);
        float textHeight = Math.abs(textPaint.ascent()) + Math.abs(textPaint.descent());
        float extraSpace = renderParams.lineSpacingPx;

        float totalTextWidth = scaleWidth + paddingX - textWidth;
        // The free space is the area less the line block, whose height leaves out the spacing
        // after the last line.
        float totalTextHeight = scaleHeight + paddingY - ((textHeight + extraSpace) * lineCount - extraSpace);
        PointF textPt = currentLayer.getTextAlign().getPoint(paddingX, totalTextWidth, paddingY, totalTextHeight);
        if (translationsVary) {
            textPt.x += DensityUtils.dpToPx(currentLayer.scaledTranslateX(fontSize));
            textPt.y = textPt.y - textPaint.ascent() + (textHeight + extraSpace) * lineIdx + DensityUtils.dpToPx(currentLayer.scaledTranslateY(fontSize));
        } else {
            textPt.x += DensityUtils.dpToPx(currentLayer.translation.x);
            textPt.y = textPt.y - textPaint.ascent() + (textHeight + extraSpace) * lineIdx + DensityUtils.dpToPx(currentLayer.translation.y);
        }

        textPt.x += offsetX;
        textPt.y += offsetY;
        return textPt;
    }

    /**
     * A non-negative frameIdx means preview: each text layer then measures one line of
     * currentFrameText. Each line's box takes its width from the glyph bounds and its height from
     * the font metrics. The box is grown by twice the stroke and twice the largest outer blur,
     * placed at the line's baseline, rotated about the area center, shrunk by 1/parentScale, and
     * joined to the result.
     */
    public RectF computeTextBounds(int frameIdx, String currentFrameText) {
        boolean isPreview = frameIdx >= 0;
        float boxWidth = DensityUtils.dpToPx(renderParams.width);
        float boxHeight = DensityUtils.dpToPx(renderParams.height);
        String[] lines;

        RectF textBounds = new RectF();
        for (TextLayer layer : renderParams.layers) {
            if (!layer.layerType.isText()) continue;
            lines = splitLines(renderParams, layer);

            int lineCount = isPreview ? 1 : lines.length;
            for (int i = 0; i < lineCount; i++) {
                String line = isPreview ? currentFrameText : lines[i];
                setupPaint(textPaint, layer);
                PointF point = getLinePoint(lineCount, i, textPaint, line, offsetX, offsetY);
                float parentScale = computeScale(renderParams, layer, lines, textPaint);

                float scaleWidth = boxWidth * layer.textRectScale.x;
                float scaleHeight = boxHeight * layer.textRectScale.y;

                float x = point.x;
                float y = point.y;

                RectF rect = new RectF();
                float paintTextSize = layer.pixelFontSize;
                if (paintTextSize == 0) {
                    paintTextSize = DensityUtils.dpToPx(layer.getFontSize());
                }

                float maxEmojiWidth = 256f;
                // Only preview emoji are measured at the capped size, matching drawTextWithEmoji;
                // setupPaint on the next line restores the full size.
                if (frameIdx >= 0 && CharacterClassifier.isEmoji(line)) {
                    if (layer.bold || layer.italic) {
                        maxEmojiWidth = 248f;
                    }
                    if (paintTextSize > maxEmojiWidth) {
                        textPaint.setTextSize(maxEmojiWidth);
                    }
                }
                // get bounding of each line
                Rect textBoundsOfLine = new Rect();
                textPaint.getTextBounds(line, 0, line.length(), textBoundsOfLine);
                // Vertical extent comes from the font metrics, so lines of the same layer share
                // one height whatever glyphs they hold.
                textBoundsOfLine.top = textPaint.getFontMetricsInt().top;
                textBoundsOfLine.bottom = textPaint.getFontMetricsInt().bottom;

                // consider stroke by increase bound scale X2
                float strokeWidth = DensityUtils.dpToPx(layer.scaledStrokeWidth(paintTextSize)) * 2;

                // consider Blur (OUTER type) radius
                float blurRadius = 0f;
                for (EffectLayer effectLayer : layer.effects) {
                    if (effectLayer.type == EffectType.BLUR && effectLayer.blurType == BlurType.OUTER) {
                        blurRadius = Math.max(blurRadius, effectLayer.scaledBlurRadius(layer, paintTextSize) * 2);
                    }
                }

                // extends bounding
                float extension = strokeWidth + blurRadius;
                // The int casts drop fractions toward zero on each edge.
                textBoundsOfLine.left = (int) (textBoundsOfLine.left - extension);
                textBoundsOfLine.top = (int) (textBoundsOfLine.top - extension);
                textBoundsOfLine.right = (int) (textBoundsOfLine.right + extension);
                textBoundsOfLine.bottom = (int) (textBoundsOfLine.bottom + extension);

                rect.set(textBoundsOfLine.left + x, textBoundsOfLine.top + y, textBoundsOfLine.right + x, textBoundsOfLine.bottom + y);

                // consider rotation
                layerMatrix.reset();
                // Rotates about the area center, then shrinks about the area center as
                // drawWithEffects does for overflowing text.
                layerMatrix.postRotate(layer.rotation, (boxWidth - scaleWidth) / 2 + scaleWidth / 2 + DensityUtils.dpToPx(layer.scaledTranslateX(paintTextSize)),
                                       (boxHeight - scaleHeight) / 2 + scaleHeight / 2 + DensityUtils.dpToPx(layer.scaledTranslateY(paintTextSize)));

                //consider ZOOM IN
                if (parentScale > 1.0) {
                    // Zooming out about the same center the rotation used matches how
                    // drawWithEffects shrinks an overflowing bitmap back into its area.
                    float areaAdditionX = (boxWidth - scaleWidth) / 2 + scaleWidth / 2 + DensityUtils.dpToPx(layer.scaledTranslateX(paintTextSize));
                    float areaAdditionY = (boxHeight - scaleHeight) / 2 + scaleHeight / 2 + DensityUtils.dpToPx(layer.scaledTranslateY(paintTextSize));
                    layerMatrix.postScale(1 / parentScale, 1 / parentScale, areaAdditionX, areaAdditionY);
                }

                layerMatrix.mapRect(rect);
                // Union with an empty RectF takes the other rectangle, so the first line's box
                // starts the result.
                textBounds.union(rect);
            }
        }

        return textBounds;
    }

    /**
     * Cuts the text to maxLength graphemes. Vertical text becomes one grapheme per line with
     * newline graphemes dropped, so "ab\nc" gives a, b, c. Horizontal text is split on newlines
     * and handled by buildTextMode, then limited to maxLine lines.
     */
    public String[] splitLines(TextRenderParams renderParams, TextLayer layer) {
        String text = StringUtils2.truncateToGraphemes(renderParams.text, renderParams.maxLength);
        String[] textLine = text.split("\n");

        List<Line> lines = Collections.emptyList();
        List<String> lines2 = new ArrayList<>();

        if (renderParams.textDirection != null && renderParams.textDirection.isVertical()) {
            // 세로쓰기는 글자 하나를 한 줄로 나눈다.
            BreakIterator characterIterator = BreakIterator.getCharacterInstance();
            characterIterator.setText(text);

            int startPosition = 0;
            int count = 0;
            int maxLength = renderParams.maxLength;
            // count includes the dropped newlines, so at most maxLength graphemes are read.
            while (maxLength > count) {
                int end = characterIterator.next();
                if (end == BreakIterator.DONE) {
                    break;
                }
                String line = text.substring(startPosition, end);
                if (!line.equals("\n")) {
                    lines2.add(line);
                }
                startPosition = end;
                count++;
            }
        } else {
            switch (renderParams.buildTextMode) {
                case NONE:
                    lines = makeLines(textLine);
                    break;
                case AUTO_LINE:
                    lines = wrapLines(renderParams, layer, textLine);
                    break;
                case AUTO_TEXT_SIZE:
                    // Stores the fitted size on the layer, changing the size setupPaint uses for
                    // it later.
                    layer.pixelFontSize = fitTextSize(renderParams, layer, textLine);
                    lines = makeLines(textLine);
                    break;
            }
            // maxLine caps the lines returned, and lines beyond it are dropped, not merged.
            int maxLines = Math.min(renderParams.maxLine, lines.size());
            for (int i = 0; i < maxLines; i++) {
                Line line = lines.get(i);
                lines2.add(line.text);
            }
        }

        return lines2.toArray(new String[lines2.size()]);
    }

    /**
     * Uses only the first text layer; with none it returns a single empty line and scale 1.
     */
    Pair<String[], Float> getTextAndScale(TextRenderParams textRenderParams) {
        String[] lastLines = new String[]{""};

        float scale = 1;
        for (TextLayer layer : textRenderParams.layers) {
            if (layer.layerType.isText()) {
                String[] lines = splitLines(textRenderParams, layer);
                setupPaint(textPaint, layer);
                scale = computeScale(textRenderParams, layer, lines, textPaint);
                return Pair.create(lines, scale);
            }
        }
        return Pair.create(lastLines, scale);
    }

    /**
     * The next setupPaint call for each font loads its typeface again.
     */
    public void clearTypefaces() {
        typefaces.clear();
    }

    /**
     * Draws the caption box, then every layer in list order, then the optional debug marks.
     * Preview frames are drawn with rotations cleared and restored afterwards. computeOffset runs
     * first because drawLayer adds offsetX and offsetY to every line.
     */
    public void drawLayers(Canvas canvas, int frameIdx, int toIdx, String currentFrameText) {
        boolean isPreview = frameIdx >= 0;
        if (isPreview) {
            saveAndClearRotations();
        }
        // The caption box is drawn first so that every layer lies over it.
        drawCaptionBox(canvas, renderParams.captionExtension);
        computeOffset(currentFrameText, isPreview, isTextItem);

        layerIndex = -1;
        for (TextLayer s : renderParams.layers) {
            layerIndex++;
            currentLayer = s;
            drawLayer(canvas, currentFrameText, isPreview);
        }

        // Debug marks: a red point at the canvas center and a rounded outline of the view.
        if (renderParams.drawRect) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xffff0000);
            paint.setStrokeWidth(10);
            canvas.drawPoint(canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(0, 0, viewWidth, viewHeight, 30, 30, paint);
        }

        if (isPreview) {
            restoreRotations();
        }
    }

    /**
     * Draws the caption background moved to its box position; restoreToCount undoes the
     * translation even if the drawer saved more layers.
     */
    private void drawCaptionBox(Canvas canvas, TextRenderParams.CaptionExtension captionExtension) {
        if (captionExtension == null || captionExtension.skipBox) return;

        PointF position = captionExtension.getBoxViewTranslation();
        SizeF size = captionExtension.getBoxViewSize(canvas.getWidth(), canvas.getHeight());
        int saveCount = canvas.save();
        canvas.translate(position.x, position.y);
        DecorationTextRenderer.CaptionDrawer.drawBackground(canvas, captionExtension.bgSource, (int) size.getWidth(), (int) size.getHeight(), captionExtension.getBoxScaleX(), captionExtension.getBoxScaleY(), 1f, captionExtension.getDeviceExtraWidth());

        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the frame with drawLayers, passing 0 as its toIdx argument.
     */
    public void drawText(Canvas canvas, int frameIdx, String currentFrameText) {
        drawLayers(canvas, frameIdx, 0, currentFrameText);
    }

    /**
     * Draws the frame, then fills bounds only for preview frames; otherwise the returned rectangle
     * stays empty.
     */
    public RectF measureBounds(Canvas canvas, int frameIdx, String currentFrameText) {
        drawText(canvas, frameIdx, currentFrameText);
        bounds.setEmpty();
        boolean isPreview = frameIdx >= 0;
        if (isPreview) {
            RectF rectF = computeTextBounds(frameIdx, currentFrameText);
            bounds.set(rectF);
        }
        return bounds;
    }
}
