package com.quavetia.stuckyi.presentation.help;

import androidx.fragment.app.d;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import unnamed.et5;

/**
 * Gets the HelpViewModel from HelpModule, reading activityProvider and factoryProvider again on
 * each get().
 */
public final class HelpModuleProvidesFactory implements Factory<HelpViewModel> {
  @Override
  public HelpViewModel get() {
    return provideHelpPresenter(activityProvider.get(), factoryProvider.get());
  }

  private final et5<d> activityProvider;

  private final et5<ViewModelFactory> factoryProvider;

  public HelpModuleProvidesFactory(
      et5<d> activityProvider, et5<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static HelpViewModel provideHelpPresenter(
      d activity, ViewModelFactory factory) {
    // A null result throws NullPointerException with this message and is not returned.
    return Preconditions.checkNotNull(
        HelpModule.provideHelpPresenter(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
