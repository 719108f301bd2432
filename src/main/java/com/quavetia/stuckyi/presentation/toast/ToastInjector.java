package com.quavetia.stuckyi.presentation.toast;

import dagger.MembersInjector;

import unnamed.DimensionConverter;

public final class ToastInjector implements MembersInjector<ToastFragment> {
  public static void injectManager(ToastFragment instance,
      DimensionConverter manager) {
    // Writes displayHelper directly, so the field must stay visible within this package.
    instance.displayHelper = manager;
  }
}
