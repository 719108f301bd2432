package com.quavetia.stuckyi.engine.text.data;

/**
 * The direction text is laid out in.
 */
public enum TextDirection {
    LEFT_TO_RIGHT,
    TOP_TO_BOTTOM;

    /** Whether the text runs top to bottom (vertical writing). */
    public boolean isVertical() {
        return this == TOP_TO_BOTTOM;
    }
}
