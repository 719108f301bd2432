package com.quavetia.stuckyi.presentation.store;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.home.HomeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Injects StoreFragment fields. injectViewModel sets the BannerViewModel, while the StoreViewModel
 * goes through injectStoreViewModel. Each is a direct write with no null check.
 */
public final class StoreViewModelMembersInjector implements MembersInjector<StoreFragment> {
  public static void injectHelper(StoreFragment instance,
      AnalyticsDispatcher analyticsDispatcher) {
    instance.analyticsDispatcher = analyticsDispatcher;
  }

  public static void injectViewModel(StoreFragment instance, BannerViewModel bannerViewModel) {
    instance.bannerViewModel = bannerViewModel;
  }

  public static void injectHomeViewModel(StoreFragment instance, HomeViewModel homeViewModel) {
    instance.homeViewModel = homeViewModel;
  }

  public static void injectScheme(StoreFragment instance, SchemeRouter2 schemeRouter) {
    instance.schemeRouter = schemeRouter;
  }

  public static void injectStoreViewModel(StoreFragment instance, StoreViewModel storeViewModel) {
    instance.storeViewModel = storeViewModel;
  }
}
