/*
 * Supplies a SettingViewModel only through the static provideSettingViewModel. That method passes
 * the activity and ViewModelFactory to SettingViewModelModule and throws NullPointerException with
 * the given message if the result is null. The get method throws UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.setting;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SettingPresenterProvider implements Factory<SettingViewModel> {
  // Used only through the static provide method.
  @Override
  public SettingViewModel get() {
    throw new UnsupportedOperationException();
  }

  public static SettingViewModel provideSettingViewModel(FragmentActivity fragmentActivity, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(SettingViewModelModule.provideSettingViewModel(fragmentActivity, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
