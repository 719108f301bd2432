package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies MotionViewModel from MotionModule.provideMotionViewModel and throws
 * NullPointerException on a null result.
 */
public final class MotionHostFactory implements Factory<MotionViewModel> {
  public static MotionViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideMotionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
