/*
 * One placement of text: position, scale and rotation. copy() gives the copy its own PointF, while
 * the constructor keeps the PointF it is passed and substitutes (0,0) for null.
 */
package com.quavetia.stuckyi.engine.text.data;

import android.graphics.PointF;

import unnamed.FieldTypeMarker;

public class TextLocation {
    @FieldTypeMarker
    public static final TextLocation NULL = new TextLocation();
    public PointF position = new PointF(0, 0);
    public float scale = 1.0f;
    public float rotation = 0;

    public TextLocation() {
    }

    public TextLocation copy() {
        TextLocation textLocation = new TextLocation();
        textLocation.position.set(position);
        textLocation.scale = scale;
        textLocation.rotation = rotation;
        return textLocation;
    }

    public TextLocation(PointF position, float scale, float rotation) {
        if (position != null) this.position = position;
        else this.position = new PointF(0, 0);
        this.scale = scale;
        this.rotation = rotation;
    }
}
