package com.quavetia.stuckyi.presentation.editor;

import android.graphics.Paint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Test stand-in for a device's text measuring: a device measures a text in proportion to its
 * size, while Robolectric's legacy Paint gives one pixel a character at any size, so a text fitted
 * to its box by shrinking its size (a text style's fit) never fits. Here a character is half the
 * text size wide.
 */
@Implements(Paint.class)
public class ShadowSizedTextPaint extends ShadowPaint {
  @Implementation
  protected float measureText(String text, int start, int end) {
    return (end - start) * getTextSize() / 2f;
  }
}
