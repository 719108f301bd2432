package com.quavetia.stuckyi.engine.text.data;

/**
 * The frame range an animation loops over and how many times; a negative count loops for ever,
 * and start equal to end means no loop.
 */
public class TextRepeatItem {
    public static final TextRepeatItem NULL = new TextRepeatItem();

    public int startFrame;
    public int endFrame;
    public int repeatCount;

    public TextRepeatItem() {
    }

    public TextRepeatItem(int startFrame, int endFrame, int repeatCount) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.repeatCount = repeatCount;
    }
}
