package com.quavetia.stuckyi.presentation.splash;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SplashViewModelProvider implements Factory<SplashViewModel> {
  /**
   * Never returns null. A null from the module method throws NullPointerException carrying the
   * message below.
   */
  public static SplashViewModel provideSplashViewModel(FragmentActivity context, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        SplashModule2.provideSplashViewModel(context, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
