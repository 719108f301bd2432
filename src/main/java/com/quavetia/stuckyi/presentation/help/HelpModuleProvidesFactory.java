/*
 * Supplies a HelpViewModel. Once per get() it passes the current FragmentActivity and
 * ViewModelFactory from its providers to HelpModule.provideHelpPresenter.
 */
package com.quavetia.stuckyi.presentation.help;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class HelpModuleProvidesFactory implements Factory<HelpViewModel> {
  @Override
  public HelpViewModel get() {
    return provideHelpPresenter(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HelpModuleProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static HelpViewModel provideHelpPresenter(
      FragmentActivity activity, ViewModelFactory factory) {
    // A null result from HelpModule makes checkNotNull throw a NullPointerException with this
    // message instead of returning null.
    return Preconditions.checkNotNull(
        HelpModule.provideHelpPresenter(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
