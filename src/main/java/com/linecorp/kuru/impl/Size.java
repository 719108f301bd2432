/*
 * A mutable pair of ints set and compared in place. The equals(int, int) overload does not
 * override Object.equals, so collections still compare Size objects by identity.
 */
package com.linecorp.kuru.impl;

/**
 * A mutable width and height in pixels, as the engine's frame buffers and glyph textures carry it.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }

    public boolean isEmpty() {
        // A zero or negative side counts as empty, so 0x100 is empty.
        return width <= 0 || height <= 0;
    }

    @Override
    public String toString() {
        return "Size(" + width + ", " + height + ")";
    }

    public void set(Size size) {
        set(size.width, size.height);
    }

    /**
     * The longer side; min gives the shorter. For 1920x1080 these are 1920 and 1080.
     */
    public int max() {
        return Math.max(width, height);
    }

    public int min() {
        return Math.min(width, height);
    }
}
