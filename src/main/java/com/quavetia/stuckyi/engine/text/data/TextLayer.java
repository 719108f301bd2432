/*
 * Style of one text or image layer. Empty, zero or NULL settings fall back to the owning
 * TextStickerProperties through the getters. Layers come from the no-arg constructor,
 * createToolTextLayer, Builder or copy(). setOwner binds a layer and its font mask to the
 * properties that supply the fallbacks. The scaled* methods turn stored design values into pixel
 * values relative to a base font size.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import androidx.annotation.Keep;

import com.linecorp.kuru.utils.StringUtils;
import com.quavetia.stuckyi.data.sticker.StickerItemDecorationHelper;
import com.quavetia.stuckyi.engine.text.TextStickerProperties;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorConstants;
import unnamed.DensityUtils;
import unnamed.FieldTypeMarker;
import java.util.Optional;

@Keep
public class TextLayer {
    @FieldTypeMarker
    public static TextLayer NULL = new TextLayer();
    public LayerType layerType = LayerType.TEXT;
    public PointF translation = new PointF(0, 0);
    public PointF textRectScale = new PointF(1, 1);
    /**
     * An empty name makes getFontName return the owner's font.
     */
    public String fontName = "";
    /**
     * Zero or below makes getFontSize return the owner's size.
     */
    public float fontSize = 0;
    /**
     * NULL or null alignment makes getTextAlign return the owner's alignment.
     */
    public TextAlign textAlign = TextAlign.NULL;

    public int rotation = 0;
    public String fontColor = ColorConstants.DEFAULT_COLOR;
    public String strokeColor = ColorConstants.DEFAULT_COLOR;
    /**
     * Zero means no stroke; scaledStrokeWidth then returns 0 without scaling.
     */
    public float strokeWidth = 0;
    public boolean bold, italic, underline;
    public String image;
    public FontMask fontMask;

    /**
     * -1 means no effect is selected. getSelectedEffect returns empty for it and otherwise indexes
     * the list directly, so any other value needs to be a valid index.
     */
    public int effectIdx = -1;
    public List<EffectLayer> effects = new ArrayList<>();

    @FieldTypeMarker
    public String imageTintColor = "";
    public float imageScale = 1;
    public ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;
    public PointF imageAnchor = new PointF(0.5f, 0.5f);

    public boolean skipEmoji;

    @FieldTypeMarker
    public TextStickerProperties owner = TextStickerProperties.getDefault();
    @FieldTypeMarker
    public StickerItemDecorationHelper decorationHelper = new StickerItemDecorationHelper();

    @FieldTypeMarker
    public float pixelFontSize = 0.0f;

    @FieldTypeMarker
    public PointF toolExtraTranslation = null;

    @FieldTypeMarker
    public Boolean isPrimaryFromTool = false;

    public TextLayer() {
    }

    /**
     * All defaults except the fill and stroke colours.
     */
    public static TextLayer createToolTextLayer() {
        TextLayer layer = new TextLayer();
        layer.fontColor = ColorConstants.TOOL_FONT_COLOR;
        layer.strokeColor = ColorConstants.TOOL_STROKE_COLOR;
        return layer;
    }

    /**
     * Assigns the builder's PointF and list objects directly, so two layers built from one Builder
     * share translation, scale, anchor and effects. Fields the builder lacks, such as
     * imageTintColor and owner, keep their defaults.
     */
    private TextLayer(Builder builder) {
        layerType = builder.layerType;
        textRectScale = builder.textRectScale;
        translation = builder.translation;
        fontName = builder.fontName;
        fontColor = builder.fontColor;
        fontSize = builder.fontSize;
        textAlign = builder.textAlign;
        strokeColor = builder.strokeColor;
        strokeWidth = builder.strokeWidth;
        bold = builder.bold;
        italic = builder.italic;
        rotation = builder.rotation;
        underline = builder.underline;
        image = builder.image;
        fontMask = builder.fontMask;
        effects = builder.effects;
        imageScale = builder.imageScale;
        imageAnchorType = builder.imageAnchorType;
        imageAnchor = builder.imageAnchor;
        skipEmoji = builder.skipEmoji;
    }

    /**
     * textRectScale, translation and decorationHelper get fresh copies. effects, fontMask and
     * imageAnchor stay shared with this layer. owner, pixelFontSize and toolExtraTranslation are
     * not copied, so the copy uses the default owner until setOwner runs.
     */
    public TextLayer copy() {
        TextLayer textLayer = new TextLayer();
        textLayer.layerType = layerType;
        textLayer.textRectScale = new PointF(textRectScale.x, textRectScale.y);
        textLayer.translation = new PointF(translation.x, translation.y);
        textLayer.fontName = fontName;
        textLayer.fontColor = fontColor;
        textLayer.fontSize = fontSize;
        textLayer.textAlign = textAlign;
        textLayer.strokeColor = strokeColor;
        textLayer.strokeWidth = strokeWidth;
        textLayer.bold = bold;
        textLayer.italic = italic;
        textLayer.rotation = rotation;
        textLayer.underline = underline;
        textLayer.image = image;
        textLayer.fontMask = fontMask;
        textLayer.effects = effects;
        textLayer.imageScale = imageScale;
        textLayer.imageAnchorType = imageAnchorType;
        textLayer.imageAnchor = imageAnchor;
        textLayer.imageTintColor = imageTintColor;
        textLayer.skipEmoji = skipEmoji;

        textLayer.decorationHelper = decorationHelper.copy();
        textLayer.isPrimaryFromTool = isPrimaryFromTool;
        return textLayer;
    }

    public String getFontName() {
        if (StringUtils.isEmpty(fontName))
            return owner.getFontName();
        return fontName;
    }

    public float getFontSize() {
        if (fontSize <= 0) return owner.getFontSize();
        return fontSize;
    }

    public float getPixelFontSize() {
        // Uses getFontSize, so a layer without its own size caches the pixel size of the owner's
        // size.
        if (pixelFontSize <= 0) pixelFontSize = DensityUtils.toPixelSize(getFontSize());
        return pixelFontSize;
    }

    public Optional<EffectLayer> getSelectedEffect() {
        if (effectIdx < 0) return Optional.empty();
        // A null element also yields empty. Any other index out of range throws.
        return Optional.ofNullable(effects.get(effectIdx));
    }

    /**
     * Scales the stroke by base size over layer size. The base size is truncated to int first, so
     * 20.9 is treated as 20. If pixelSizeOf(20) gave 40, with strokeWidth 2 and font size 10, the
     * result is 8.
     */
    public float scaledStrokeWidth(float baseFontSize) {
        if (strokeWidth == 0) return strokeWidth;
        else return DensityUtils.pixelSizeOf((int) baseFontSize) * strokeWidth / getFontSize();
    }


    public float scaledTranslateX(float baseFontSize) {
        // Same scaling as the stroke width: translation is stored relative to the layer's font
        // size.
        return DensityUtils.pixelSizeOf((int) baseFontSize) * translation.x / getFontSize();
    }

    public float scaledTranslateY(float baseFontSize) {
        return DensityUtils.pixelSizeOf((int) baseFontSize) * translation.y / getFontSize();
    }

    public TextAlign getTextAlign() {
        if (textAlign == null || textAlign.isNull()) return owner.getTextAlign();
        return textAlign;
    }

    public boolean isImage() {
        return layerType == LayerType.IMAGE;
    }

    public boolean isText() {
        return layerType == LayerType.TEXT;
    }

    /**
     * Assigns new points rather than mutating the old ones, so points shared with a copy or a
     * builder stay unchanged.
     */
    public void resetTextTransform() {
        textRectScale = new PointF(1, 1);
        translation = new PointF(0, 0);
    }

    public void setOwner(TextStickerProperties owner) {
        this.owner = owner;
        // The font mask also points back to this layer, so it can reach the new owner's values.
        if (this.fontMask != null) {
            this.fontMask.setOwner(this);
        }
    }

    @Override
    public String toString() {
        return layerType.toString();
    }

    /**
     * Font size and stroke width are ints here and widen to float in the layer.
     */
    public static final class Builder {
        LayerType layerType = LayerType.TEXT;
        PointF textRectScale = new PointF(1, 1);
        PointF translation = new PointF(0, 0);
        String fontName = "";
        String fontColor = ColorConstants.DEFAULT_COLOR;
        int fontSize = 0;
        TextAlign textAlign = TextAlign.NULL;
        String strokeColor = ColorConstants.DEFAULT_COLOR;
        int strokeWidth = 0;
        boolean bold, italic, underline;
        int rotation = 0;
        String image;
        FontMask fontMask;
        List<EffectLayer> effects = new ArrayList<>();
        ImageAnchorType imageAnchorType = ImageAnchorType.CANVAS;
        PointF imageAnchor = new PointF(0.5f, 0.5f);
        float imageScale = 1;
        private boolean skipEmoji;

        public Builder() {

        }

        public Builder layerType(LayerType val) {
            layerType = val;
            return this;
        }

        public Builder textRectScale(PointF val) {
            textRectScale = val;
            return this;
        }

        public Builder translation(PointF val) {
            translation = val;
            return this;
        }

        public Builder font(String val) {
            fontName = val;
            return this;
        }

        public Builder fontColor(String val) {
            fontColor = val;
            return this;
        }

        public Builder fontSize(int val) {
            fontSize = val;
            return this;
        }

        public Builder textAlign(TextAlign val) {
            textAlign = val;
            return this;
        }

        public Builder strokeColor(String val) {
            strokeColor = val;
            return this;
        }

        public Builder strokeWidth(int val) {
            strokeWidth = val;
            return this;
        }

        public Builder bold(boolean val) {
            bold = val;
            return this;
        }

        public Builder italic(boolean val) {
            italic = val;
            return this;
        }

        public Builder underline(boolean val) {
            underline = val;
            return this;
        }

        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        public Builder image(String val) {
            image = val;
            return this;
        }

        public Builder fontMask(FontMask val) {
            fontMask = val;
            return this;
        }

        public Builder imageScale(float val) {
            imageScale = val;
            return this;
        }

        public Builder imageAnchorType(ImageAnchorType val) {
            imageAnchorType = val;
            return this;
        }

        public Builder imageAnchor(PointF val) {
            imageAnchor = val;
            return this;
        }

        /**
         * Each call appends one more effect rather than replacing the list.
         */
        public Builder effects(EffectLayer val) {
            effects.add(val);
            return this;
        }

        public TextLayer build() {
            return new TextLayer(this);
        }

        public Builder skipEmoji(boolean val) {
            skipEmoji = val;
            return this;
        }
    }
}
