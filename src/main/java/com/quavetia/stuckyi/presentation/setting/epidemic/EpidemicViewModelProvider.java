/*
 * Supplies an EpidemicAccountSettingViewModel for a Fragment only through provideViewModel. That
 * method delegates to EpidemicAccountModule2 and throws NullPointerException with the given
 * message on a null result. The get method always throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class EpidemicViewModelProvider implements Factory<EpidemicAccountSettingViewModel> {
  // Used only through the static provide method.
  @Override
  public EpidemicAccountSettingViewModel get() {
    throw new UnsupportedOperationException();
  }

  public static EpidemicAccountSettingViewModel provideViewModel(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EpidemicAccountModule2.provideViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
