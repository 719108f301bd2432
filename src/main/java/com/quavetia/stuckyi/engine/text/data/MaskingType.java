package com.quavetia.stuckyi.engine.text.data;

/**
 * What fills a FontMask: a gradient, one image, or an image sequence.
 */
public enum MaskingType {
    GRADIENT,
    IMAGE,
    SEQUENCE_IMAGE
}
