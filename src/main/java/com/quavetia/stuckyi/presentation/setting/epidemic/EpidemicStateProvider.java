/*
 * Supplies an EditorViewModel2 for a Fragment only via provideMediaViewModel. That method
 * delegates to EpidemicAccountModule.provideMediaViewModel and rejects a null result with
 * NullPointerException. The get method throws UnsupportedOperationException, so the instance path
 * cannot be used.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EpidemicStateProvider implements Factory<EditorViewModel2> {
  // Used only through the static provide method.
  @Override
  public EditorViewModel2 get() {
    throw new UnsupportedOperationException();
  }

  public static EditorViewModel2 provideMediaViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EpidemicAccountModule.provideMediaViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
