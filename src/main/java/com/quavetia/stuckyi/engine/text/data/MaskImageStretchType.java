package com.quavetia.stuckyi.engine.text.data;

/**
 * How a mask image is stretched over the text.
 */
public enum MaskImageStretchType {
    FILL_LINE,
    MIRRORED_REPEAT,
}
