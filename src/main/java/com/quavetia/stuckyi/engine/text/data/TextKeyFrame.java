/*
 * One keyframe: a frame number, an x/y value, and the easing that runs from this key to the next.
 * Ordering compares frame only, which TextAnimator's binary search depends on.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

public class TextKeyFrame implements Comparable<TextKeyFrame> {
    public int frame = 0;
    public PointF value = new PointF(0, 0);
    public Easing easing = Easing.linear;
    /**
     * Set once at construction and not changed by any shown method.
     */
    private final int originFrame;

    public TextKeyFrame() {
        originFrame = frame;
    }

    /**
     * The value is copied into the copy's own PointF. The copy's originFrame is 0, because the
     * no-arg constructor records the default frame.
     */
    public TextKeyFrame copy() {
        TextKeyFrame keyFrame = new TextKeyFrame();
        keyFrame.frame = frame;
        keyFrame.value.set(value);
        keyFrame.easing = easing;
        return keyFrame;
    }

    @Override
    public int compareTo(TextKeyFrame keyFrame) {
        // Equal frames compare as 0, so keys with duplicate frames are interchangeable to a binary
        // search.
        return (frame > keyFrame.frame) ? 1 : (frame < keyFrame.frame) ? -1 : 0;
    }

    public TextKeyFrame(int frame, float x, float y, Easing easing) {
        this.frame = frame;
        this.value.x = x;
        this.value.y = y;
        this.easing = easing;
        originFrame = frame;
    }

}
