package com.quavetia.stuckyi.engine.text.data;

/**
 * How a mask image is stretched over the text.
 */
public enum MaskImageStretchType {
    FILL_LINE,
    MIRRORED_REPEAT,
    ;

    /**
     * Scale of the mask bitmap along this axis: FILL_LINE stretches it over the whole text area
     * (canvasSize), so every line shows its slice of one image; MIRRORED_REPEAT keeps the bitmap's
     * own scale and tiles it.
     */
    public float scale(float canvasSize, float textSize, int bitmapSize) {
        if (this == FILL_LINE && bitmapSize > 0) {
            return canvasSize / bitmapSize;
        }
        return 1f;
    }

    /**
     * A repeated axis follows the other axis's scale, so the tiles keep the bitmap's aspect; a
     * filled axis keeps its own scale.
     */
    public float adjustScale(float scale, float otherScale) {
        return this == MIRRORED_REPEAT ? otherScale : scale;
    }

    /**
     * Offset of the mask along this axis: FILL_LINE anchors it at the text area's start
     * (minPosition); MIRRORED_REPEAT starts the tiles at the line itself (position plus ascent).
     */
    public float translate(float minPosition, float position, float ascent) {
        return this == FILL_LINE ? minPosition : position + ascent;
    }
}
