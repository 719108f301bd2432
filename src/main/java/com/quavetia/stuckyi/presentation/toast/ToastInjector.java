/*
 * Fills a ToastFragment's displayHelper field with a DimensionConverter, resolved from the
 * provider each time injectMembers runs.
 */
package com.quavetia.stuckyi.presentation.toast;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.DimensionConverter;

public final class ToastInjector implements MembersInjector<ToastFragment> {
  private final Provider<DimensionConverter> managerProvider;

  public ToastInjector(Provider<DimensionConverter> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(ToastFragment instance) {
    injectManager(instance, managerProvider.get());
  }

  public static ToastInjector create(Provider<DimensionConverter> managerProvider) {
    return new ToastInjector(managerProvider);
  }

  public static void injectManager(ToastFragment instance,
      DimensionConverter manager) {
    // The parameter is called manager, but the value is a DimensionConverter stored as
    // displayHelper. No null check is made.
    instance.displayHelper = manager;
  }
}
