package com.quavetia.stuckyi.engine.text.data;

/**
 * One point of a text animation's motion path.
 */
public class PathPoint {
    public final float x;
    public final float y;

    public PathPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
