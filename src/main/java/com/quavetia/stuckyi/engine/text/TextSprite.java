/*
 * Represents one textured quad of a text sticker, either a single character or a whole text, with
 * its placement, rotations, scales and alpha. The constructor takes position, scale and rotation
 * from the render item's location at the sprite's index. addAnimation filters animations by index
 * and wraps each accepted one in a TextAnimator. On every frame, update resets the per-frame
 * values and lets each started animator write new ones; getMatrix then folds all fields into one
 * matrix, which draw uploads before drawing the quad. Expiry is measured from startTime against
 * the last keyframe, in frames of frameDuration milliseconds.
 */
package com.quavetia.stuckyi.engine.text;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.linecorp.kale.android.filter.oasis.filter.utils.GLMatrix;
import com.quavetia.stuckyi.engine.text.data.TextAnimation;
import com.quavetia.stuckyi.engine.text.data.TextAnimator;
import com.quavetia.stuckyi.engine.text.data.TextKeyFrame;
import com.quavetia.stuckyi.engine.text.data.TextLocation;
import com.quavetia.stuckyi.engine.text.data.TextRenderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DensityUtils;

public class TextSprite implements Cloneable {

    /**
     * Shared fallback with texture id 0, so hasTexture is false and addAnimation and setAnimations
     * do nothing on it.
     */
    public static TextSprite DEFAULT = new TextSprite();
    int textureId;
    int index;
    /**
     * Location-derived placement, added after the final rotation in getMatrix with each axis
     * multiplied by textureScale.
     */
    public PointF position;
    /**
     * Written by setContentScale rather than contentScale, and reset to 1,1 every frame by
     * resetTransform.
     */
    public PointF textureScale;
    public float scale;
    public PointF translation;
    public PointF offset;
    public PointF anchor;
    /**
     * Per-frame scale, reset to 1,1 by setInitialScale and multiplied by multiplyScale; it scales
     * the quad and also feeds getWidth and getHeight.
     */
    public PointF contentScale;
    /**
     * rotationZ comes from the location and is appended after the layout translation;
     * initialRotationZ is the animated value, reset every frame and appended before it.
     */
    public float rotationZ;
    public float initialRotationZ;
    public float rotationY;
    public float rotationX;
    /**
     * Filled by setWidth and setHeight from the renderer's line width and block height; getMatrix
     * subtracts half of each. Both start at -1.
     */
    public float initialWidth;
    public float initialHeight;
    /**
     * Divisor that turns pixel sizes into sprite units, used as scale / baseSize in getMatrix,
     * getWidth and getHeight.
     */
    public float baseSize;
    public float baseHeight;
    public float width;
    public float height;
    public float alpha;
    public GLMatrix matrix;
    /**
     * Set by any path animation; it stops update from writing translation and drops the centring
     * and anchor shift in getMatrix.
     */
    public boolean pathMode;
    /**
     * The seven-argument constructor clears this; when it is set and pathMode is not, update
     * copies its x and y arguments into translation.
     */
    public boolean emitterMode;
    public boolean visible;
    /**
     * In the per-character layout, groupId is the text line and lineIndex is the character's place
     * within that line; the layer resets its horizontal pen when lineIndex is 0.
     */
    public int groupId;
    public int lineIndex;
    public int frameDuration;
    /**
     * -2 means not armed, -1 (from resetStartTime) makes the next update start the animators, and
     * start stores a real time; isExpired only counts values above 0.
     */
    public long startTime;
    /**
     * Largest last-keyframe frame among accepted animations, tracked only when animated is true; 0
     * turns expiry off.
     */
    public int maxFrame;
    /**
     * True when the item emits on an interval; hasEmitter reports this, and the layer drops such
     * sprites on each new frame time.
     */
    public boolean animated;
    public float sourceWidth;
    public float sourceHeight;
    ArrayList<TextAnimator> animators;
    List<TextAnimation> animations;
    TextRenderItem renderItem;

    /**
     * Builds the textureless defaults used by DEFAULT; 1000 / 24 is 41 ms under integer division.
     */
    TextSprite() {
        textureId = 0;
        index = 0;
        position = new PointF(0, 0);
        textureScale = new PointF(1, 1);
        scale = 1;
        translation = new PointF(0, 0);
        offset = new PointF(0, 0);
        anchor = new PointF(0, 0);
        contentScale = new PointF(1, 1);
        rotationZ = 0;
        initialRotationZ = 0;
        rotationY = 0;
        rotationX = 0;
        initialWidth = -1;
        initialHeight = -1;
        baseSize = -1;
        baseHeight = -1;
        width = 0;
        height = 0;
        alpha = 1.0f;
        matrix = new GLMatrix();
        pathMode = false;
        emitterMode = false;
        visible = true;
        groupId = -1;
        lineIndex = -1;
        frameDuration = 1000 / 24;
        startTime = -2L;
        maxFrame = 0;
        animated = false;
        animators = new ArrayList<>();
        animations = Collections.emptyList();
    }

    private void setOffset(float x, float y) {
        offset.set(x, y);
    }

    /**
     * Returns every animated value to identity before the animators apply theirs again, so their
     * effects don't build up across frames. offset, contentScale, textureScale, alpha and the
     * three animated rotations are reset; position, scale, translation and rotationZ are kept.
     */
    private void resetTransform() {
        setOffset(0, 0);
        setInitialScale(1, 1);
        setAlpha(1);
        setContentScale(1, 1);
        setInitialRotationZ(0);
        setInitialRotationX(0);
        setInitialRotationY(0);
    }

    /**
     * Rotation setters store the negated angle, and rotateX, rotateY and rotateZ subtract, so
     * stored values always have the opposite sign to their inputs.
     */
    private void setInitialRotationX(float r) {
        rotationX = -r;
    }

    private void setInitialRotationY(float r) {
        rotationY = -r;
    }

    private void setInitialRotationZ(float r) {
        initialRotationZ = -r;
    }

    private void setInitialScale(float x, float y) {
        contentScale.set(x, y);
    }

    /**
     * Used for per-location sprites: it passes groupId and lineIndex 0, then clears emitterMode so
     * update never sets their translation.
     */
    TextSprite(TextRenderItem renderItem, int textureId, float sourceWidth, float sourceHeight, float baseSize, float baseHeight, int index) {
        this(renderItem, textureId, sourceWidth, sourceHeight, baseSize, baseHeight, index, 0, 0);
        emitterMode = false;
    }

    /**
     * Every field is initialised here again instead of through this(), then the arguments and the
     * location at index override them. baseSize and baseHeight pass through DensityUtils.scale.
     * The position doubles the location's x and y and negates y, and rotationZ negates the
     * location's rotation.
     */
    TextSprite(TextRenderItem renderItem, int textureId, float sourceWidth, float sourceHeight, float baseSize, float baseHeight, int index, int groupId, int lineIndex) {
        this.textureId = 0;
        this.index = 0;
        position = new PointF(0, 0);
        textureScale = new PointF(1, 1);
        scale = 1;
        translation = new PointF(0, 0);
        offset = new PointF(0, 0);
        anchor = new PointF(0, 0);
        contentScale = new PointF(1, 1);
        rotationZ = 0;
        initialRotationZ = 0;
        rotationY = 0;
        rotationX = 0;
        initialWidth = -1;
        initialHeight = -1;
        this.baseSize = -1;
        this.baseHeight = -1;
        width = 0;
        height = 0;
        alpha = 1.0f;
        matrix = new GLMatrix();
        pathMode = false;
        emitterMode = false;
        visible = true;
        this.groupId = -1;
        this.lineIndex = -1;
        frameDuration = 1000 / 24;
        startTime = -2;
        maxFrame = 0;
        animated = false;
        animators = new ArrayList<>();
        animations = Collections.emptyList();
        this.renderItem = renderItem;
        this.textureId = textureId;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.baseSize = DensityUtils.scale(baseSize);
        this.baseHeight = DensityUtils.scale(baseHeight);
        this.index = index;
        this.emitterMode = true;
        this.groupId = groupId;
        this.lineIndex = lineIndex;
        TextLocation location = renderItem.getLocation(index);
        position.set(location.position.x * 2, -2 * location.position.y);
        scale = location.scale;
        rotationZ = -location.rotation;
        // A positive emitInterval on the item marks the sprite animated, which turns on maxFrame
        // tracking and removal by the layer.
        animated = renderItem.emitInterval > 0;
    }

    /**
     * Stores the unscaled glyph advance and line height; getWidth and getHeight scale them by
     * contentScale, scale and baseSize.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setHeight(float height) {
        this.initialHeight = height;
    }

    public void setWidth(float width) {
        this.initialWidth = width;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasEmitter() {
        return animated;
    }

    /**
     * Arms a restart: the next update sees -1, records its time and calls start() on every
     * animator.
     */
    public void resetStartTime() {
        startTime = -1;
    }

    /**
     * Restarts all animators at the given time unconditionally, unlike the one-time start inside
     * update.
     */
    public void start(long now) {
        startTime = now;
        for (TextAnimator animator : animators) {
            animator.start(now);
        }
    }

    public void translate(float x, float y) {
        offset.set(offset.x + x, offset.y + y);
    }

    /**
     * x and y are the pen position supplied by the layer; each animator is also given x.
     */
    public void update(long now, float x, float y) {
        if (startTime == -1) {
            startTime = now;
            for (TextAnimator animator : animators) {
                animator.start();
            }
        }

        // Must run before the animators so that each frame starts from identity values.
        resetTransform();

        // Animators that have not started are skipped and leave the reset values in place.
        for (TextAnimator animator : animators) {
            if (animator.isStarted()) {
                animator.animate(now, frameDuration, x);
            }
        }

        if (!pathMode && emitterMode) {
            setTranslation(x, y);
        }
    }

    @Override
    public TextSprite clone() {
        // The constructor rebuilds the location-derived fields and scales baseSize and baseHeight
        // again, so the stored scaled values are copied back afterwards; emitterMode is restored
        // because this constructor sets it true.
        TextSprite sprite = new TextSprite(renderItem, textureId, sourceWidth, sourceHeight, baseSize, baseHeight, index, groupId, lineIndex);
        sprite.width = width;
        sprite.height = height;
        sprite.baseSize = baseSize;
        sprite.baseHeight = baseHeight;
        sprite.emitterMode = emitterMode;
        sprite.frameDuration = frameDuration;
        // New animators are built from the same animation list, so the clone shares no animator
        // state, starts unstarted and rebuilds maxFrame.
        sprite.animations = animations;
        for (TextAnimation animation : animations) {
            sprite.addAnimation(animation);
        }
        return sprite;
    }

    /**
     * Sets only the matrix and alpha uniforms, binds the texture on unit 1 and draws four strip
     * vertices, so the caller must already have bound the program and vertex attributes. An
     * invisible sprite makes no GL calls.
     */
    public void draw(int matUniform, int alphaUniform) {
        if (visible) {
            GLES20.glUniformMatrix4fv(matUniform, 1, false, getMatrix(), 0);
            GLES20.glUniform1f(alphaUniform, alpha);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * Example: width 40, contentScale.x 1.5, scale 1 and baseSize 300 give 40 * 1.5 * 1 / 300 =
     * 0.2. A baseSize of 0 gives an infinite or NaN float.
     */
    public float getWidth() {
        return width * contentScale.x * scale / baseSize;
    }

    public float getHeight() {
        return height * contentScale.y * scale / baseSize;
    }

    /**
     * The calls run in this order: size the quad to the source pixels times scale / baseSize,
     * apply the animated scale, apply the X, Y and animated Z rotations, then the animated
     * translation, then the centring and anchor shift when not in path mode, then the location
     * rotation, and last the offset plus position times textureScale.
     */
    public float[] getMatrix() {
        float factor = scale / baseSize;
        matrix.reset();
        matrix.postScale(sourceWidth * factor, sourceHeight * factor, 1);
        matrix.postScale(contentScale.x, contentScale.y, 1);
        matrix.postRotate(rotationX, 1, 0, 0);
        matrix.postRotate(rotationY, 0, 1, 0);
        matrix.postRotate(initialRotationZ, 0, 0, 1);
        matrix.postTranslate(translation.x, translation.y, 0);
        if (!pathMode) {
            // Subtracts half the line width and half the block height set by the renderer, and
            // shifts by the anchor: x by 2 * scale per anchor unit and y by 2 * factor *
            // baseHeight per unit.
            matrix.postTranslate(-initialWidth / 2 + (-2 * scale) * anchor.x, -initialHeight / 2 + (-2 * factor) * baseHeight * anchor.y, 0);
        }
        matrix.postRotate(rotationZ, 0, 0, 1);
        matrix.postTranslate(offset.x + position.x * textureScale.x, offset.y + position.y * textureScale.y, 0);
        return matrix.getM();
    }

    public boolean hasTexture() {
        return textureId != 0;
    }

    /**
     * Example: maxFrame 48 at a frameDuration of 41 expires once more than 1968 ms have passed
     * since startTime. Sprites with startTime -2 or -1, or with no keyframes, never expire.
     */
    public boolean isExpired(long now) {
        return (startTime > 0 && maxFrame > 0)
                && (now - startTime > maxFrame * frameDuration);
    }

    public void rotateX(float rad) {
        rotationX -= rad;
    }

    public void rotateY(float rad) {
        rotationY -= rad;
    }

    public void rotateZ(float rad) {
        initialRotationZ -= rad;
    }

    public void multiplyScale(float x, float y) {
        contentScale.set(contentScale.x * x, contentScale.y * y);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchor(float x, float y) {
        this.anchor.set(x, y);
    }

    /**
     * Checks run in order: texture present, the odd or even restriction, excluded indices, then
     * the allow-list when it is non-empty. Example: applyOddOnly with index 4 is skipped because 4
     * % 2 == 0.
     */
    public void addAnimation(TextAnimation info) {
        if (!hasTexture()) return;

        if ((info.applyOddOnly && index % 2 == 0) || (info.applyEvenOnly && index % 2 == 1)) {
            return;
        }

        if (!info.exceptIndices.isEmpty() && info.exceptIndices.contains(index)) {
            return;
        }

        if (!info.applyIndices.isEmpty() && !info.applyIndices.contains(index)) {
            return;
        }

        // One path animation puts the sprite in path mode for good, which changes update and
        // getMatrix.
        if (info.animationType.isPath()) {
            pathMode = true;
        }

        TextAnimator animator = new TextAnimator(this, info);
        // Per-character animations take the sprite index as their sequence, except path
        // animations.
        if (info.individualCharAnimation && !info.animationType.isPath()) {
            animator.setSequence(index);
        }
        animators.add(animator);

        // maxFrame becomes the largest frame of the final keyframe across accepted animations.
        if (animated && info.keyFrames.size() > 0) {
            maxFrame = Math.max(maxFrame, info.keyFrames.get(info.keyFrames.size() - 1).frame);
        }
    }

    /**
     * Keeps the list so clone can replay it; a sprite without a texture keeps the empty list.
     */
    public void setAnimations(List<TextAnimation> animations) {
        if (!hasTexture()) return;

        this.animations = animations;
        for (TextAnimation animation : animations) {
            addAnimation(animation);
        }
    }

    /**
     * Integer division: 24 gives 41 ms and 30 gives 33 ms; a value of 0 throws
     * ArithmeticException.
     */
    public void setFps(int val) {
        frameDuration = 1000 / val;
    }

    public void setTranslation(float x, float y) {
        translation.set(x, y);
    }

    /**
     * Sets textureScale, which scales position in getMatrix; contentScale is changed only by
     * setInitialScale and multiplyScale.
     */
    public void setContentScale(float x, float y) {
        textureScale.set(x, y);
    }
}
