package com.quavetia.stuckyi.presentation.editor.motion;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Supplies EditorViewModel2 from MotionViewModelModule, not MotionModule, via
 * providePlayerViewModel. A null result throws NullPointerException.
 */
public final class MotionModuleViewModelFactory implements Factory<EditorViewModel2> {
  public static EditorViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionViewModelModule.providePlayerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
