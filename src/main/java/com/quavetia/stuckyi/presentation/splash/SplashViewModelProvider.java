/*
 * Supplies a SplashViewModel by calling SplashModule2.provideSplashViewModel with a
 * FragmentActivity and a ViewModelFactory, both requested from their providers on every get.
 * Preconditions.checkNotNull checks the result, so a null from the module method fails at once
 * with a NullPointerException carrying the message below instead of reaching a consumer.
 */
package com.quavetia.stuckyi.presentation.splash;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

/**
 * Holds no instance between calls; each get delegates to the module method again.
 */
public final class SplashViewModelProvider implements Factory<SplashViewModel> {
  private final Provider<FragmentActivity> contextProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public SplashViewModelProvider(Provider<FragmentActivity> contextProvider, Provider<ViewModelFactory> factoryProvider) {
    this.contextProvider = contextProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public SplashViewModel get() {
    return provideSplashViewModel(contextProvider.get(), factoryProvider.get());
  }

  public static SplashViewModelProvider create(Provider<FragmentActivity> contextProvider, Provider<ViewModelFactory> factoryProvider) {
    return new SplashViewModelProvider(contextProvider, factoryProvider);
  }

  public static SplashViewModel provideSplashViewModel(FragmentActivity context, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        SplashModule2.provideSplashViewModel(context, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
