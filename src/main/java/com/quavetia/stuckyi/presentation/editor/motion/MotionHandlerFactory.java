package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.StickerViewModel2;
import unnamed.ViewModelFactory;

/**
 * Supplies StickerViewModel2 from MotionModule.provideStickerViewModel and rejects a null result
 * with NullPointerException.
 */
public final class MotionHandlerFactory implements Factory<StickerViewModel2> {
  public static StickerViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideStickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
