package com.quavetia.stuckyi.engine.text.data;

/**
 * Where a text blur effect is drawn.
 */
public enum BlurType {
    OUTER,
}
