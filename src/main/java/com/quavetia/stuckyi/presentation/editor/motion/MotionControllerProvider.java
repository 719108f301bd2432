package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies MotionViewModel from MotionViewModelModule.provideMotionViewModel and rejects a null
 * result with NullPointerException.
 */
public final class MotionControllerProvider implements Factory<MotionViewModel> {
  public static MotionViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionViewModelModule.provideMotionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
