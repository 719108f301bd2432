/*
 * Supplies a FeedbackViewModel only through the static method. That method passes the activity and
 * ViewModelFactory to SettingViewModelModule2.provideSettingViewModel and throws
 * NullPointerException with the given message if the result is null. The get method throws
 * UnsupportedOperationException.
 */
package com.quavetia.stuckyi.presentation.setting;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class FeedbackViewModelProvider implements Factory<FeedbackViewModel> {
  // Used only through the static provide method.
  @Override
  public FeedbackViewModel get() {
    throw new UnsupportedOperationException();
  }

  public static FeedbackViewModel provideFeedbackViewModel(FragmentActivity fragmentActivity, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(SettingViewModelModule2.provideSettingViewModel(fragmentActivity, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
