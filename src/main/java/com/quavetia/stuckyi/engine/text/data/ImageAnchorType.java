package com.quavetia.stuckyi.engine.text.data;

/**
 * What an image layer of a text style is placed against.
 */
public enum ImageAnchorType {
    CANVAS,
    TEXTAREA,
}
