/*
 * Injects a StoreFragment's five dependencies: an AnalyticsDispatcher, a BannerViewModel, a
 * HomeViewModel, a SchemeRouter2 and a StoreViewModel. injectMembers asks each provider once per
 * call and assigns the value through a static setter that code holding ready values can also call.
 * Unlike the view-model injectors, it runs no initialization step after the assignments.
 */
package com.quavetia.stuckyi.presentation.store;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.home.HomeViewModel;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class StoreViewModelMembersInjector implements MembersInjector<StoreFragment> {
  private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
  private final Provider<BannerViewModel> bannerViewModelProvider;
  private final Provider<HomeViewModel> homeViewModelProvider;
  private final Provider<SchemeRouter2> schemeRouterProvider;
  private final Provider<StoreViewModel> storeViewModelProvider;

  /**
   * Only stores the providers; each is asked for a value in injectMembers.
   */
  public StoreViewModelMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<HomeViewModel> homeViewModelProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<StoreViewModel> storeViewModelProvider) {
    this.analyticsDispatcherProvider = analyticsDispatcherProvider;
    this.bannerViewModelProvider = bannerViewModelProvider;
    this.homeViewModelProvider = homeViewModelProvider;
    this.schemeRouterProvider = schemeRouterProvider;
    this.storeViewModelProvider = storeViewModelProvider;
  }

  @Override
  public void injectMembers(StoreFragment instance) {
    // Each setter is one field write with no call into the fragment, so the order below does not
    // affect the result.
    injectHelper(instance, analyticsDispatcherProvider.get());
    injectViewModel(instance, bannerViewModelProvider.get());
    injectHomeViewModel(instance, homeViewModelProvider.get());
    injectScheme(instance, schemeRouterProvider.get());
    injectStoreViewModel(instance, storeViewModelProvider.get());
  }

  public static StoreViewModelMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<HomeViewModel> homeViewModelProvider, Provider<SchemeRouter2> schemeRouterProvider, Provider<StoreViewModel> storeViewModelProvider) {
    return new StoreViewModelMembersInjector(analyticsDispatcherProvider, bannerViewModelProvider, homeViewModelProvider, schemeRouterProvider, storeViewModelProvider);
  }

  /**
   * Named injectHelper, but it takes the AnalyticsDispatcher.
   */
  public static void injectHelper(StoreFragment instance,
      AnalyticsDispatcher analyticsDispatcher) {
    instance.analyticsDispatcher = analyticsDispatcher;
  }

  /**
   * Named injectViewModel, but it takes the BannerViewModel, not the StoreViewModel, which has its
   * own setter below.
   */
  public static void injectViewModel(StoreFragment instance, BannerViewModel bannerViewModel) {
    instance.bannerViewModel = bannerViewModel;
  }

  public static void injectHomeViewModel(StoreFragment instance, HomeViewModel homeViewModel) {
    instance.homeViewModel = homeViewModel;
  }

  /**
   * Takes the SchemeRouter2 and writes the fragment's schemeRouter field.
   */
  public static void injectScheme(StoreFragment instance, SchemeRouter2 schemeRouter) {
    instance.schemeRouter = schemeRouter;
  }

  public static void injectStoreViewModel(StoreFragment instance, StoreViewModel storeViewModel) {
    instance.storeViewModel = storeViewModel;
  }
}
