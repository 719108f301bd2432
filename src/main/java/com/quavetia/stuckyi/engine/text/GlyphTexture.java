/*
 * Pairs a GL texture id with a pixel size; updateSize ignores a null bitmap and otherwise copies
 * the bitmap's width and height.
 */
package com.quavetia.stuckyi.engine.text;

import android.graphics.Bitmap;

import com.linecorp.kuru.impl.Size;

public class GlyphTexture {

    public int textureId = 0;
    public Size size = new Size();

    public void setSize(int width, int height) {
        size.set(width, height);
    }

    public void updateSize(Bitmap bitmap) {
        if (bitmap == null) return;
        size.set(bitmap.getWidth(), bitmap.getHeight());
    }
}
