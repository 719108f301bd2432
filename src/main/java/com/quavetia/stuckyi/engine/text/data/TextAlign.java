package com.quavetia.stuckyi.engine.text.data;

/**
 * How lines of text are aligned; NULL when the style sets none.
 */
public enum TextAlign {
    NULL,
    LEFT,
    CENTER,
    RIGHT,
}
