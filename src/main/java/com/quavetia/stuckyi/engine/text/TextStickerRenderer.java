/*
 * Turns a sticker's text into GL sprites and moves them forward frame by frame. prepare draws
 * glyphs on one reused bitmap and uploads each distinct string once into glyphCache. It then lays
 * out either one sprite per grapheme, when any animation is per-character and the layer isn't
 * static, or one sprite per location. Layer 0 shares the list prepare builds, while other layer
 * ids get cloned sprites on first use. updateLayer removes and emits sprites and places glyphs
 * along lines, recording line widths and block height that draw then passes to each sprite for
 * centring.
 */
package com.quavetia.stuckyi.engine.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;

import com.linecorp.kale.android.filter.oasis.filter.utils.OpenGlUtils;
import com.linecorp.kale.android.filter.oasis.filter.utils.Vector2;
import com.linecorp.kuru.impl.Size;
import com.quavetia.stuckyi.common.component.util.DisplayUtil;
import com.quavetia.stuckyi.engine.text.data.TextAnimation;
import com.quavetia.stuckyi.engine.text.data.TextLayer;
import com.quavetia.stuckyi.engine.text.data.TextLocation;
import com.quavetia.stuckyi.engine.text.data.TextRenderItem;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.Optional;
import unnamed.CharacterClassifier;
import unnamed.ColorConstants;
import unnamed.DensityUtils;
import unnamed.LazyStream;

public class TextStickerRenderer {

    public boolean initialized = false;
    public boolean animatedChars = false;
    /**
     * Layer 0 holds this same list, so sprites emitted into layer 0 land here and clearing layer 0
     * empties it.
     */
    public List<TextSprite> sprites = new ArrayList<>();
    /**
     * Keyed by String.hashCode, so equal strings share one texture; releaseTextures deletes them
     * all.
     */
    public Map<Integer, GlyphTexture> glyphCache = new HashMap<>();
    Map<Integer, SpriteLayer> layers = new HashMap<>();
    /**
     * For each line (groupId), the pen position after its last glyph, written by updateSprites and
     * read by draw; lastOffset is the y of the last sprite laid out.
     */
    Map<Integer, Float> lineOffsets = new HashMap<>();
    float lastOffset = 0;
    private TextRenderParams renderParams;
    private Paint paint = new Paint();
    private int fps = 24;
    private int frameIntervalMs = 1000 / 24;

    public TextStickerRenderer(TextRenderParams renderParams) {
        this.renderParams = renderParams;
    }

    /**
     * Erases the shared bitmap, gets the text's bounds from TextRenderer.measureBounds using the
     * canvas, crops to those bounds clamped to the bitmap and uploads the crop. A single space
     * gets no texture, so its id stays 0 and draw skips it; its size is its measured width
     * rounded, by 1.
     */
    private GlyphTexture createGlyphTexture(Bitmap bmp, Canvas canvas, TextRenderer tRenderer, String text, int lineIndex) {
        GlyphTexture glyphTexture = new GlyphTexture();
        if (!text.equals(" ")) {
            // Static-only mode fills the bitmap with the debug colour from TextSticker, with -1 as
            // the default; otherwise it is cleared to 0.
            bmp.eraseColor(renderParams.onlyStaticLayer ? ColorConstants.parseColorOrDefault(TextSticker.Companion.getDebugStaticBgColor(), -1) : 0);
            RectF bounds = tRenderer.measureBounds(canvas, lineIndex, text);
            // Empty bounds and static mode both use the whole bitmap.
            if (bounds.isEmpty() || renderParams.onlyStaticLayer) {
                bounds.set(0, 0, bmp.getWidth(), bmp.getHeight());
            } else {
                bounds.left = Math.max(0, bounds.left);
                bounds.top = Math.max(0, bounds.top);
                bounds.right = Math.min(bmp.getWidth(), bounds.right);
                bounds.bottom = Math.min(bmp.getHeight(), bounds.bottom);
            }

            Bitmap bmpCrop = Bitmap.createBitmap(bmp, (int) bounds.left, (int) bounds.top, (int) bounds.width(), (int) bounds.height());

            glyphTexture.textureId = OpenGlUtils.loadTexture(bmpCrop, -1, false);
            // The size is taken from the full bitmap, so every texture made here reports the
            // canvas dimensions.
            glyphTexture.updateSize(bmp);

        } else {
            glyphTexture.setSize((int) (paint.measureText(" ") + 0.5f), 1);
        }
        return glyphTexture;
    }

    /**
     * Splits each line from getTextAndScale into grapheme clusters with a character BreakIterator
     * and makes one sprite per cluster for every render item. index counts across all lines of an
     * item and restarts at 0 for each item; groupId is the line number i and lineIndex the place
     * within the line.
     */
    void layoutPerCharacter(TextRenderer tRenderer, Bitmap bmp, Canvas canvas) {
        TextLayer textLayer = tRenderer.findTextLayer(paint, renderParams);
        BreakIterator boundary = BreakIterator.getCharacterInstance();
        Pair<String[], Float> tAS = tRenderer.getTextAndScale(renderParams);
        float scale = tAS.second;
        String[] texts = tAS.first;
        for (TextRenderItem item : renderParams.items) {
            Optional<TextAnimation> sAnimation = item.getSelectedAnimation();
            int index = 0;
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i];
                boundary.setText(text);
                int start = 0;
                int end;
                int group = 0;
                float l = 0;
                // Stops at the end of the line or once index passes maxLength, so an item gets at
                // most maxLength + 1 glyph sprites over all its lines.
                while ((end = boundary.next()) != BreakIterator.DONE
                        && index <= renderParams.maxLength) {
                    String cText = text.substring(start, end);
                    int hash = cText.hashCode();
                    GlyphTexture glyphTexture = glyphCache.get(hash);
                    if (glyphTexture == null) {
                        glyphTexture = createGlyphTexture(bmp, canvas, tRenderer, cText, index);
                        glyphCache.put(hash, glyphTexture);
                    }
                    TextSprite sprite = new TextSprite(item, glyphTexture.textureId, glyphTexture.size.width, glyphTexture.size.height, renderParams.width, renderParams.height, index, i, group++);
                    // The width is the difference between prefix measurements, so spacing against
                    // earlier characters is included: a prefix measuring 20 after a previous
                    // prefix of 9 gives w = 11.
                    float r = paint.measureText(text, 0, end);
                    float w = r - l;
                    // Ascent-to-descent span plus line spacing, the same for every glyph.
                    float h = Math.abs(paint.ascent()) + paint.descent() + renderParams.lineSpacingPx;
                    // Clusters classified as special characters are measured alone through the
                    // text layer instead.
                    if (CharacterClassifier.isSpecialCharacter(cText)) {
                        w = tRenderer.measureTextWidth(cText, textLayer, paint);
                        sprite.setSize(w / scale, h / scale);
                    }
                    // Both sizes are divided by the scale from getTextAndScale.
                    sprite.setSize(w / scale, h / scale);
                    // The selected animation replaces the item's list only when
                    // onlySelectedAnimation is set; otherwise every item animation is offered, and
                    // addAnimation filters each by index.
                    if (sAnimation.isPresent() && item.onlySelectedAnimation) {
                        sprite.addAnimation(sAnimation.get());
                    } else {
                        sprite.setAnimations(item.animations);
                    }
                    sprites.add(sprite);
                    index++;
                    start = end;
                    l = r;
                }
            }
        }
    }

    /**
     * Makes one whole-text sprite per location of each item, and at least one when there are no
     * locations. Emitting items and static mode make just one; emitting items get more sprites
     * later from SpriteLayer.emitSprites.
     */
    void layoutPerLocation(TextRenderer tRenderer, Bitmap bmp, Canvas canvas) {
        for (TextRenderItem item : renderParams.items) {
            int emitCount = Math.max(item.locations.size(), 1);
            if (item.emitInterval > 0 || renderParams.onlyStaticLayer) {
                emitCount = 1;
            }
            Optional<TextAnimation> sAnimation = item.getSelectedAnimation();
            Optional<TextLocation> sLocation = item.getSelectedLocation();
            for (int i = 0; i < emitCount; i++) {
                // With onlySelectedLocation set and a selected location present, only the sprite
                // at locIndex is made; otherwise every index below emitCount is.
                if (!item.onlySelectedLocation || !sLocation.isPresent() || item.locIndex == i) {
                    String cText = renderParams.text;
                    int hash = cText.hashCode();
                    GlyphTexture glyphTexture = glyphCache.get(hash);
                    if (glyphTexture == null) {
                        // The whole text becomes one texture, measured with line index -1.
                        glyphTexture = createGlyphTexture(bmp, canvas, tRenderer, cText, -1);
                        glyphCache.put(hash, glyphTexture);
                    }
                    TextSprite sprite = new TextSprite(item, glyphTexture.textureId, glyphTexture.size.width, glyphTexture.size.height, renderParams.width, renderParams.height, i);
                    if (!renderParams.onlyStaticLayer) {
                        if (sAnimation.isPresent() && item.onlySelectedAnimation) {
                            sprite.addAnimation(sAnimation.get());
                        } else {
                            sprite.setAnimations(item.animations);
                        }
                    } else {
                        // Static mode skips animations, places the sprite at the origin with no
                        // location rotation and sets its scale to texture width divided by screen
                        // width.
                        sprite.position.set(0, 0);
                        sprite.scale = glyphTexture.size.width / DisplayUtil.getScreenSize().x;
                        sprite.rotationZ = 0;
                    }
                    sprites.add(sprite);
                }
            }
        }
    }

    /**
     * Uses the line widths and block height from the latest updateSprites, so an updateLayer call
     * must have filled lineOffsets for each sprite's groupId. Sprites without a texture, such as
     * spaces, are skipped, and every sprite gets the same anchor.
     */
    public void draw(int layerId, Vector2 anchor, int uniMat, int uniAlpha) {
        for (TextSprite sprite :
                getLayerSprites(layerId)) {
            if (sprite.hasTexture()) {
                sprite.setAnchor(anchor.v[0], anchor.v[1]);
                sprite.setWidth(lineOffsets.get(sprite.groupId));
                sprite.setHeight(lastOffset);
                sprite.draw(uniMat, uniAlpha);
            }
        }
    }

    /**
     * A layer requested for the first time gets clones of the base sprites with their own
     * animators; layer 0 after prepare instead shares the sprites list.
     */
    public List<TextSprite> getLayerSprites(int layer) {
        SpriteLayer spriteLayer = this.layers.get(layer);
        if (spriteLayer == null) {
            spriteLayer = new SpriteLayer(sprites);
            this.layers.put(layer, spriteLayer);
        }
        return spriteLayer.sprites;
    }

    public TextRenderParams getRenderParams() {
        return renderParams;
    }

    /**
     * Creates the layer as a side effect when it is absent.
     */
    public boolean hasSprites(int layer) {
        return getLayerSprites(layer).size() > 0;
    }

    /**
     * Does nothing until reinitialize or releaseTextures clears initialized. Old textures and
     * layers are released before new glyphs are uploaded, layout runs before layer 0 is
     * registered, and typefaces are cleared only after all glyphs are drawn.
     */
    public void prepare() {
        if (this.initialized) {
            return;
        }

        if (renderParams == null) {
            throw new IllegalStateException("TextRenderParams must be not null");
        }

        releaseTextures();

        // Per-character layout is chosen when any animation of any item has
        // individualCharAnimation set.
        this.animatedChars = LazyStream.fromIterable(renderParams.items).flatMap(item -> LazyStream.fromIterable(item.animations))
                .filter(animation -> animation.individualCharAnimation)
                .map(animation -> true)
                .findFirst().orElse(false);

        TextRenderer tRenderer = new TextRenderer(renderParams);

        // One ARGB bitmap and canvas serve every glyph, sized from the render params' width and
        // height through DensityUtils.scaleToInt.
        Bitmap sBmp = Bitmap.createBitmap(DensityUtils.scaleToInt(renderParams.width), DensityUtils.scaleToInt(renderParams.height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sBmp);

        lineOffsets.clear();

        // Static-only mode always uses the per-location layout, even with per-character
        // animations.
        if (animatedChars && !renderParams.onlyStaticLayer) {
            layoutPerCharacter(tRenderer, sBmp, canvas);

        } else {
            layoutPerLocation(tRenderer, sBmp, canvas);

        }

        // Layer 0 takes the sprites list itself, not clones.
        SpriteLayer spriteLayer = new SpriteLayer();
        spriteLayer.sprites = sprites;
        layers.put(0, spriteLayer);

        tRenderer.clearTypefaces();

        this.initialized = true;
        Log.d("TextStickerItem", "TextStickerItem.Init");
        // Resets the rate to 24 (41 ms per frame) directly, leaving each sprite's frameDuration as
        // it is.
        fps = 24;
        frameIntervalMs = 1000 / fps;
    }

    public void reinitialize() {
        this.initialized = false;
        prepare();
    }

    /**
     * Deletes every cached GL texture and zeroes its id, empties every layer's list (for layer 0
     * that is the sprites list), drops all layers and marks the renderer uninitialised; it needs
     * the GL context that created the textures.
     */
    public void releaseTextures() {
        for (GlyphTexture glyphTexture : glyphCache.values()) {
            OpenGlUtils.deleteTexture(glyphTexture.textureId);
            glyphTexture.textureId = 0;
        }
        glyphCache.clear();

        for (SpriteLayer spriteLayer : layers.values()) {
            spriteLayer.clearSprites();
        }
        layers.clear();

        this.initialized = false;
    }

    /**
     * Only a changed rate is passed on: every layer's sprites get the new frame duration and are
     * armed to restart. Example: 30 fps gives 33 ms; 0 throws ArithmeticException.
     */
    public void setFps(int fps) {
        if (this.fps != fps) {
            this.fps = fps;
            this.frameIntervalMs = 1000 / fps;

            for (SpriteLayer spriteLayer : layers.values()) {
                spriteLayer.setFps(fps);
            }
        }
    }

    /**
     * Makes each layer's next update count as a new frame time, which clears emitted sprites and
     * restarts the rest.
     */
    public void resetLayers() {
        for (SpriteLayer spriteLayer : layers.values()) {
            spriteLayer.resetTime();
        }
    }

    /**
     * timePerFrame is passed on as the frame time key; a value that differs from the layer's
     * previous call restarts all its sprites.
     */
    public void updateLayer(long now, long timePerFrame, int layerId) {
        SpriteLayer spriteLayer = layers.get(layerId);

        if (spriteLayer == null) {
            spriteLayer = new SpriteLayer(sprites);
            layers.put(layerId, spriteLayer);
        }

        spriteLayer.updateSprites(now, timePerFrame);
    }

    public void setRenderParams(TextRenderParams renderParams) {
        this.renderParams = renderParams;
    }

    /**
     * Holds one layer's sprite list with its own emission clock and last frame time; it reads
     * renderParams, glyphCache and frameIntervalMs and writes lineOffsets and lastOffset of the
     * enclosing renderer.
     */
    private class SpriteLayer {

        List<TextSprite> sprites = new ArrayList<>();
        private long lastEmitTime = 0;
        private int emitIndex = 0;
        private long lastTime = -1;

        SpriteLayer() {
        }

        /**
         * Clones each sprite so animations run independently in each layer.
         */
        SpriteLayer(List<TextSprite> sprites) {
            for (TextSprite sprite :
                    sprites) {
                this.sprites.add(sprite.clone());
            }
        }

        /**
         * Appends an emitted whole-text sprite for a location index; with no cached texture for
         * the text it returns the shared DEFAULT and adds nothing.
         */
        private TextSprite createSprite(TextRenderItem item, int index) {
            int hash = renderParams.text.hashCode();
            TextSprite sprite = TextSprite.DEFAULT;
            GlyphTexture glyphTexture = glyphCache.get(hash);
            if (glyphTexture != null) {
                sprite = new TextSprite(item, glyphTexture.textureId, glyphTexture.size.width, glyphTexture.size.height, renderParams.width, renderParams.height, index);
                sprite.setAnimations(item.animations);
                sprites.add(sprite);
            }
            return sprite;
        }

        /**
         * For each item with a positive emitInterval, emits once more than emitInterval frames of
         * frameIntervalMs have passed since the last emission; e.g. 3 at 41 ms emits after over
         * 123 ms. lastEmitTime and emitIndex are shared by all items of the layer, and emitIndex
         * cycles through the item's locations, wrapping to 0 after the last.
         */
        private void emitSprites(long now) {
            for (TextRenderItem item : renderParams.items) {
                if (item.emitInterval > 0) {
                    if (now - lastEmitTime > item.emitInterval * frameIntervalMs) {
                        if (emitIndex > item.locations.size() - 1) {
                            emitIndex = 0;
                        }
                        TextSprite sprite = createSprite(item, emitIndex);
                        // Armed with -1 so its first update starts its animators at that frame's
                        // time.
                        sprite.resetStartTime();
                        lastEmitTime = now;
                        emitIndex++;
                    }
                }
            }
        }

        private void clearSprites() {
            sprites.clear();
        }

        /**
         * Drops sprites past their last keyframe and, when includeEmitters is set, every sprite of
         * an emitting item whatever its age.
         */
        private void removeExpired(long now, boolean includeEmitters) {
            Iterator<TextSprite> iterator = sprites.iterator();
            while (iterator.hasNext()) {
                TextSprite sprite = iterator.next();
                if (sprite.isExpired(now) || (includeEmitters && sprite.hasEmitter())) {
                    iterator.remove();
                }
            }
        }

        /**
         * Arms every sprite again so its animators restart under the new frame duration.
         */
        private void setFps(int fps) {
            for (TextSprite sprite : sprites) {
                sprite.setFps(fps);
                sprite.resetStartTime();
            }
        }

        private void resetTime() {
            lastTime = -1;
        }

        /**
         * doUpdate is true only when currTime differs from the previous call and the layer isn't
         * static; it then clears emitted sprites and restarts every remaining sprite at currTime.
         * Static layers never remove, emit or restart sprites.
         */
        private void updateSprites(long now, long currTime) {
            boolean doUpdate = lastTime != currTime && !renderParams.onlyStaticLayer;
            lastTime = currTime;
            if (!renderParams.onlyStaticLayer) {
                removeExpired(now, doUpdate);
                emitSprites(now);
            }

            float position = 0;
            float newY = 0;

            for (TextSprite sprite : sprites) {
                if (doUpdate) {
                    sprite.start(currTime);
                }
                // Per-location sprites have groupId and lineIndex 0, so each resets the pen;
                // update then ignores the pen for them because emitterMode is false.
                if (sprite.lineIndex == 0) {
                    position = 0;
                }
                // Each glyph is centred: advance half its width before and after placing it
                position += sprite.getWidth();
                newY = sprite.groupId * -sprite.getHeight() * 2;
                sprite.update(now, position, newY);
                position += sprite.getWidth();
                // Written again for every sprite, so after the loop each entry holds the pen at
                // the end of its line, which draw uses as the line width.
                lineOffsets.put(sprite.groupId, position);
            }
            lastOffset = newY;
        }
    }
}
