/*
 * Supplies an EpidemicViewModel for a Fragment only through the static method. That method calls
 * EpidemicAccountModule.provideAccountSettingViewModel and throws NullPointerException with the
 * message if the result is null. The get method always throws.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EpidemicPresenterProvider implements Factory<EpidemicViewModel> {
  // Used only through the static provide method.
  @Override
  public EpidemicViewModel get() {
    throw new UnsupportedOperationException();
  }

  public static EpidemicViewModel provideEpidemicViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EpidemicAccountModule.provideAccountSettingViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
