package com.quavetia.stuckyi.presentation.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Test helper: the SDK's BitmapFactory.decodeResource answers null for an id that names no
 * resource (a sticker's view is built with resId -1 before its image is set); Robolectric's shadow
 * throws there instead.
 */
@Implements(BitmapFactory.class)
public class ShadowBitmapFactoryResource extends ShadowBitmapFactory {
  @Implementation
  protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
    try {
      return ShadowBitmapFactory.decodeResource(res, id, options);
    } catch (Resources.NotFoundException e) {
      return null;
    }
  }
}
