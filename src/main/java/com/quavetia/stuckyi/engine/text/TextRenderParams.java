/*
 * Bundles the settings a text renderer needs for one sticker: size, text, layers, items, line
 * limits and spacing, and the build mode. The constructor sets the core fields once, and two
 * nullable extensions, one for caption boxes and one for tool-supplied text rect sizes, are
 * attached after construction. The static factories read a caption or text sticker. For each layer
 * they build a copy with the font size and optional scale or offset set, copy the item list, and
 * fill the remaining fields from the sticker or style. Caption factories attach a CaptionExtension
 * when a style is given, and the text-sticker factory attaches a ToolExtension when the tool build
 * flag is on.
 */
package com.quavetia.stuckyi.engine.text;

import android.graphics.PointF;
import android.util.SizeF;

import androidx.annotation.Keep;

import com.quavetia.stuckyi.common.component.util.EmptyUtil;
import com.quavetia.stuckyi.data.sticker.CaptionSticker;
import com.quavetia.stuckyi.data.sticker.StickerItem;
import com.quavetia.stuckyi.engine.text.data.TextDirection;
import com.quavetia.stuckyi.engine.text.data.TextLayer;
import com.quavetia.stuckyi.engine.text.data.TextRenderItem;
import com.quavetia.stuckyi.ui.decoration.data.CaptionTextStyle;
import com.quavetia.stuckyi.ui.decoration.data.CustomTextStyle;
import com.quavetia.stuckyi.ui.decoration.data.bg.BGSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BuildFlavor;
import unnamed.DensityUtils;
import unnamed.LazyStream;

/**
 * All fields except the two extension slots are final and set only by the constructor.
 */
@Keep
public class TextRenderParams {
    public final float width;
    public final float height;
    public final String text;
    public final int layerIdx;
    /**
     * Never null: the constructor substitutes an empty immutable list for a null argument.
     */
    public final List<TextLayer> layers;
    public final List<TextRenderItem> items;

    public final TextDirection textDirection;
    public final int maxLine;
    public final int maxLength;
    public final float textMinScaleForNewLine;
    public final float lineSpacingPx;
    public final float letterSpacing;

    public final boolean onlyStaticLayer;
    public final boolean onlySelectedLayer;
    public final boolean drawRect;
    public final TextRenderer.BuildMode buildTextMode;
    /**
     * Never null; the constructor rejects a null owner.
     */
    public final StickerItem stickerOwner;

    /**
     * Null unless a caption factory was given a non-null style or a caller assigns it directly.
     */
    public CaptionExtension captionExtension;

    /**
     * Null until updateToolExtension is called; fromTextSticker sets it only when the tool flag is
     * enabled.
     */
    public ToolExtension toolExtension;

    public TextRenderParams(final float width,
                            final float height,
                            final String text,
                            final int layerIdx,
                            final List<TextLayer> layers,
                            final List<TextRenderItem> items,
                            final StickerItem stickerOwner,
                            final TextDirection textDirection,
                            final int maxLine,
                            final int maxLength,
                            final float textMinScaleForNewLine,
                            final float lineSpacingPx,
                            final float letterSpacing,
                            final boolean onlyStaticLayer,
                            final boolean onlySelectedLayer,
                            final boolean drawRect,
                            final TextRenderer.BuildMode buildTextMode) {
        // Throws before any field is assigned, so no partly built instance escapes.
        if (stickerOwner == null) throw new IllegalArgumentException("stickerOwner must be not null");
        this.width = width;
        this.height = height;
        this.text = text;
        this.layerIdx = layerIdx;
        // Collections.emptyList() is immutable, so adding to layers or items when the argument was
        // null throws UnsupportedOperationException.
        this.layers = layers != null ? layers : Collections.emptyList();
        this.items = items != null ? items : Collections.emptyList();
        this.stickerOwner = stickerOwner;
        this.textDirection = textDirection;
        this.maxLine = maxLine;
        this.maxLength = maxLength;
        this.textMinScaleForNewLine = textMinScaleForNewLine;
        this.lineSpacingPx = lineSpacingPx;
        this.letterSpacing = letterSpacing;
        this.onlyStaticLayer = onlyStaticLayer;
        this.onlySelectedLayer = onlySelectedLayer;
        this.drawRect = drawRect;
        this.buildTextMode = buildTextMode;
    }

    @Keep
    public static class CaptionExtension {
        public final BGSource bgSource;
        public final boolean hasFillBox;
        public final float minBoxMarginStart;
        public final float minBoxMarginEnd;
        public final float menuPadding;
        public final boolean skipBox;
        public final float scaleX;
        public final float scaleY;
        /**
         * Both create factories set this from the same getHasFillBox() value as hasFillBox, so the
         * two match for instances built that way.
         */
        public final boolean isFillType;

        public final FillTypeBox fillTypeBox;

        public CaptionExtension(final BGSource bgSource,
                                final boolean hasFillBox,
                                final float minBoxMarginStart,
                                final float minBoxMarginEnd,
                                final float menuPadding,
                                final boolean skipBox,
                                final float scaleX,
                                final float scaleY,
                                final boolean isFillType,
                                final FillTypeBox fillTypeBox) {
            this.bgSource = bgSource;
            this.hasFillBox = hasFillBox;
            this.minBoxMarginStart = minBoxMarginStart;
            this.minBoxMarginEnd = minBoxMarginEnd;
            this.menuPadding = menuPadding;
            this.skipBox = skipBox;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.isFillType = isFillType;
            this.fillTypeBox = fillTypeBox;
        }

        @Keep
        public static class FillTypeBox {
            public final int width;
            public final int height;
            public final float scaleX;
            public final float scaleY;
            public final int deviceExtraWidth;

            public FillTypeBox(final int width, final int height, final float scaleX, final float scaleY, final int deviceExtraWidth) {
                this.width = width;
                this.height = height;
                this.scaleX = scaleX;
                this.scaleY = scaleY;
                this.deviceExtraWidth = deviceExtraWidth;
            }

            /**
             * Plain pass-through to the constructor.
             */
            public static FillTypeBox create(final int width, final int height, final float scaleX, final float scaleY, final int deviceExtraWidth) {
                return new FillTypeBox(width, height, scaleX, scaleY, deviceExtraWidth);
            }
        }

        /**
         * Takes the background source from the style and the fill flag and margins from the
         * sticker; padding, skip flag, scale and fill box are passed through as given. Unboxing
         * menuPadding throws NullPointerException if it is null.
         */
        public static CaptionExtension create(final CaptionTextStyle style,
                                              final CaptionSticker sticker,
                                              final float menuPadding,
                                              final boolean skipBox,
                                              final float scaleX,
                                              final float scaleY,
                                              final FillTypeBox fillTypeBox) {
            return new CaptionExtension(
                style.getBgSource(),
                sticker.getHasFillBox(),
                sticker.getMinBoxMarginStart(),
                sticker.getMinBoxMarginEnd(),
                menuPadding,
                skipBox,
                scaleX,
                scaleY,
                sticker.getHasFillBox(),
                fillTypeBox);
        }

        /**
         * Same field mapping as the CaptionTextStyle overload, reading the background source from
         * a CustomTextStyle instead.
         */
        public static CaptionExtension create(final CustomTextStyle style,
                                              final CaptionSticker sticker,
                                              final float menuPadding,
                                              final boolean skipBox,
                                              final float scaleX,
                                              final float scaleY,
                                              final FillTypeBox fillTypeBox) {
            return new CaptionExtension(
                style.getBgSource(),
                sticker.getHasFillBox(),
                sticker.getMinBoxMarginStart(),
                sticker.getMinBoxMarginEnd(),
                menuPadding,
                skipBox,
                scaleX, scaleY,
                sticker.getHasFillBox(),
                fillTypeBox);
        }

        /**
         * The fill box scale wins when present; otherwise the scale given at creation is used.
         * getBoxScaleY follows the same rule.
         */
        public float getBoxScaleX() {
            return this.fillTypeBox != null ? this.fillTypeBox.scaleX : this.scaleX;
        }

        public float getBoxScaleY() {
            return this.fillTypeBox != null ? this.fillTypeBox.scaleY : this.scaleY;
        }

        /**
         * Without a fill box, padding is removed from both sides and margins from the horizontal
         * axis: width 400, height 200, padding 10, margins 20 and 30 give 330 by 180. With a fill
         * box, the arguments are ignored.
         */
        public SizeF getBoxViewSize(final int width, final int height) {
            if (this.fillTypeBox != null) {
                return new SizeF(this.fillTypeBox.width, this.fillTypeBox.height);
            }
            return new SizeF(width - (menuPadding * 2.0f) - minBoxMarginStart - minBoxMarginEnd, height - (menuPadding * 2.0f));
        }

        /**
         * Offsets the box by the start margin plus padding horizontally and by padding vertically;
         * with margin 20 and padding 10 this is (30, 10). It does not consult fillTypeBox.
         */
        public PointF getBoxViewTranslation() {
            final float x = minBoxMarginStart + menuPadding;
            return new PointF(x, menuPadding);
        }

        /**
         * Zero when there is no fill box.
         */
        public int getDeviceExtraWidth() {
            return this.fillTypeBox != null ? this.fillTypeBox.deviceExtraWidth : 0;
        }
    }

    @Keep
    public static class ToolExtension {
        public final float textRectWidthFromTool;
        public final float textRectHeightFromTool;

        public ToolExtension(final float textRectWidthFromTool,
                             final float textRectHeightFromTool) {
            this.textRectWidthFromTool = textRectWidthFromTool;
            this.textRectHeightFromTool = textRectHeightFromTool;
        }
    }

    /**
     * Replaces any earlier value; passing null clears it.
     */
    public void updateToolExtension(ToolExtension toolExtension) {
        this.toolExtension = toolExtension;
    }

    /**
     * The width and height arguments are unboxed into float parameters, so null for either throws
     * NullPointerException. A null text becomes an empty string, and all three layer flags are
     * false with build mode NONE.
     */
    public static TextRenderParams fromCaptionSticker(final CaptionSticker sticker,
                                                      final CaptionTextStyle style,
                                                      final Float width,
                                                      final Float height,
                                                      final String text,
                                                      final Float pixelFontSize,
                                                      final Float menuPadding,
                                                      final PointF textRectScale,
                                                      final PointF additionalTranslation,
                                                      final boolean skipBox,
                                                      final float scaleX,
                                                      final float scaleY,
                                                      final CaptionExtension.FillTypeBox fillTypeBox) {
        // Stays empty when the sticker has no layers, in which case the colour override below is
        // also skipped.
        List<TextLayer> layers = Collections.emptyList();
        if (EmptyUtil.isNotEmpty(sticker.getLayers())) {
            // Each layer is replaced by textLayer.copy(), and only fields of that copy are
            // assigned below.
            layers = LazyStream.of(sticker.getLayers()).map(textLayer -> {
                final TextLayer newLayer = textLayer.copy();
                // An explicit pixel size wins; otherwise the sticker's font size is converted from
                // dp to px, so every layer gets the same size.
                newLayer.pixelFontSize = (pixelFontSize == null) ? DensityUtils.dpToPx(sticker.getFontSize()) : pixelFontSize;
                if (textRectScale != null) {
                    // The same PointF instance is assigned to every layer.
                    newLayer.textRectScale = textRectScale;
                }
                if (additionalTranslation != null) {
                    // Adds the offset to the copy's existing translation rather than replacing it.
                    newLayer.translation.x += additionalTranslation.x;
                    newLayer.translation.y += additionalTranslation.y;
                }
                return newLayer;
            }).toList();

            // Only the first layer's colour is overridden, and only when the style provides an
            // override colour.
            if (style != null && style.getOverrideTextColor() != null) {
                layers.get(0).fontColor = style.getOverrideTextColor();
            }
        }
        final List<TextRenderItem> items;
        if (EmptyUtil.isNotEmpty(sticker.getItems())) {
            // A new ArrayList holding the sticker's item references, so later changes to the list
            // do not change the sticker's list.
            items = new ArrayList<>(sticker.getItems());
        } else {
            items = Collections.emptyList();
        }
        TextRenderParams renderParams = new TextRenderParams(
            width,
            height,
            (text != null) ? text : "",
            sticker.getLayerIdx(),
            layers,
            items,
            sticker.getOwner(),
            sticker.getTextDirection(),
            sticker.getMaxLine(),
            sticker.getLocalMaxLength(),
            sticker.getTextMinScaleForNewLine(),
            sticker.getLineSpacingPx(),
            sticker.getLetterSpacing(),
            false,
            false,
            false,
            TextRenderer.BuildMode.NONE);
        // A null style leaves captionExtension null, and then menuPadding, skipBox, the scales and
        // fillTypeBox are not used.
        if (style != null) {
            renderParams.captionExtension = CaptionExtension.create(
                style,
                sticker,
                menuPadding,
                skipBox,
                scaleX, scaleY,
                fillTypeBox);
        }
        return renderParams;
    }

    /**
     * Same steps as the CaptionTextStyle overload, except that font size, line spacing and letter
     * spacing come from the CustomTextStyle instead of the sticker, and there is no text colour
     * override.
     */
    public static TextRenderParams fromCaptionSticker(final CaptionSticker sticker,
                                                      final CustomTextStyle style,
                                                      final Float width,
                                                      final Float height,
                                                      final String text,
                                                      final Float pixelFontSize,
                                                      final Float menuPadding,
                                                      final PointF textRectScale,
                                                      final PointF additionalTranslation,
                                                      final boolean skipBox,
                                                      final float scaleX,
                                                      final float scaleY,
                                                      final CaptionExtension.FillTypeBox fillTypeBox) {
        final List<TextLayer> layers = EmptyUtil.isNotEmpty(sticker.getLayers())
            ? LazyStream.of(sticker.getLayers()).map(textLayer -> {
            final TextLayer newLayer = textLayer.copy();
            // The style's pixel font size is used for every layer; the pixelFontSize argument is
            // not read in this overload.
            newLayer.pixelFontSize = style.getPixelFontSize();
            if (textRectScale != null) {
                newLayer.textRectScale = textRectScale;
            }
            if (additionalTranslation != null) {
                newLayer.translation.x += additionalTranslation.x;
                newLayer.translation.y += additionalTranslation.y;
            }
            return newLayer;
        }).toList()
            : Collections.emptyList();

        final List<TextRenderItem> items;
        if (EmptyUtil.isNotEmpty(sticker.getItems())) {
            items = new ArrayList<>(sticker.getItems());
        } else {
            items = Collections.emptyList();
        }
        TextRenderParams renderParams = new TextRenderParams(
            width,
            height,
            (text != null) ? text : "",
            sticker.getLayerIdx(),
            layers,
            items,
            sticker.getOwner(),
            sticker.getTextDirection(),
            sticker.getMaxLine(),
            sticker.getLocalMaxLength(),
            sticker.getTextMinScaleForNewLine(),
            style.getLineSpacing(),
            style.getLetterSpacing(),
            false,
            false,
            false,
            TextRenderer.BuildMode.NONE);
        if (style != null) {
            renderParams.captionExtension = CaptionExtension.create(
                style,
                sticker,
                menuPadding,
                skipBox,
                scaleX, scaleY,
                fillTypeBox);
        }
        return renderParams;
    }

    /**
     * Builds params for a plain text sticker with build mode AUTO_TEXT_SIZE; width, height and all
     * other core fields come from the sticker.
     */
    public static TextRenderParams fromTextSticker(final TextSticker sticker,
                                                   final String text,
                                                   final Float pixelFontSize) {
        // A null sticker is replaced by the default sticker, so every later read uses safeSticker.
        final TextSticker safeSticker = (sticker != null) ? sticker : TextSticker.Companion.createDefault();
        final List<TextLayer> layers = EmptyUtil.isNotEmpty(safeSticker.getLayers())
            ? LazyStream.of(safeSticker.getLayers()).map(textLayer -> {
            final TextLayer newLayer = textLayer.copy();
            newLayer.pixelFontSize = (pixelFontSize == null) ? DensityUtils.dpToPx(safeSticker.getFontSize()) : pixelFontSize;
            return newLayer;
        }).toList()
            : Collections.emptyList();

        final List<TextRenderItem> items;
        if (EmptyUtil.isNotEmpty(safeSticker.getItems())) {
            items = new ArrayList<>(safeSticker.getItems());
        } else {
            items = Collections.emptyList();
        }
        // A null text falls back to the sticker's effective text rather than an empty string. The
        // static-layer flag is read from TextSticker.Companion, not from this sticker.
        TextRenderParams renderParams = new TextRenderParams(
            safeSticker.getWidth(),
            safeSticker.getHeight(),
            (text != null) ? text : safeSticker.getEffectiveText(),
            safeSticker.getLayerIdx(),
            layers,
            items,
            safeSticker.getOwner(),
            safeSticker.getTextDirection(),
            safeSticker.getMaxLine(),
            safeSticker.getLocalMaxLength(),
            safeSticker.getTextMinScaleForNewLine(),
            safeSticker.getLineSpacingPx(),
            safeSticker.getLetterSpacing(),
            TextSticker.Companion.isOnlyStaticLayer(),
            safeSticker.getOnlySelectedLayer(),
            safeSticker.getDrawRect(),
            TextRenderer.BuildMode.AUTO_TEXT_SIZE);
        // The tool extension is attached only when the tool build flag is on; otherwise
        // toolExtension stays null.
        if (BuildFlavor.Checks.isToolEnabled()) {
            renderParams.updateToolExtension(new ToolExtension(
                safeSticker.getTextRectWidthFromTool(),
                safeSticker.getTextRectHeightFromTool()));
        }
        return renderParams;
    }
}
