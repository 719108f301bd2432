package com.quavetia.stuckyi.presentation.store.seeall;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Static setters, one per injected field. Each writes the field directly, so those fields must
 * stay visible within this package. Parameter names differ from field names.
 */
public final class StoreSeeAllFragmentInjector implements MembersInjector<StoreSeeAllFragment> {
  public static void injectManager(StoreSeeAllFragment instance,
      AnalyticsDispatcher manager) {
    instance.analyticsExecutor = manager;
  }

  public static void injectRequestManager(StoreSeeAllFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(StoreSeeAllFragment instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }

  public static void injectViewModel(StoreSeeAllFragment instance,
      StoreSeeAllViewModel viewModel) {
    instance.storeSeeAllViewModel = viewModel;
  }
}
