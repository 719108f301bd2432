/*
 * Fills three fields of a SplashActivity from three providers: an AnalyticsDispatcher, a
 * SplashViewModel and a UserAgentBuilder. injectMembers asks each provider once per call and
 * passes each value to a static setter, so code that builds the activity itself can call those
 * setters on their own.
 */
package com.quavetia.stuckyi.presentation.splash;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

public final class SplashActivityInjector implements MembersInjector<SplashActivity> {
  private final Provider<AnalyticsDispatcher> helperProvider;
  private final Provider<SplashViewModel> viewModelProvider;
  private final Provider<UserAgentBuilder> navigatorProvider;

  public SplashActivityInjector(Provider<AnalyticsDispatcher> helperProvider, Provider<SplashViewModel> viewModelProvider, Provider<UserAgentBuilder> navigatorProvider) {
    this.helperProvider = helperProvider;
    this.viewModelProvider = viewModelProvider;
    this.navigatorProvider = navigatorProvider;
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Setter names do not match the target fields: the AnalyticsDispatcher goes into
    // analyticsExecutor and the UserAgentBuilder into stuckyiDeviceInfo. Each setter is a single
    // field write, so their order does not change the final state.
    injectHelper(instance, helperProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectNavigator(instance, navigatorProvider.get());
  }

  public static SplashActivityInjector create(Provider<AnalyticsDispatcher> helperProvider, Provider<SplashViewModel> viewModelProvider, Provider<UserAgentBuilder> navigatorProvider) {
    return new SplashActivityInjector(helperProvider, viewModelProvider, navigatorProvider);
  }

  public static void injectHelper(SplashActivity instance, AnalyticsDispatcher helper) {
    instance.analyticsExecutor = helper;
  }

  public static void injectViewModel(SplashActivity instance, SplashViewModel viewModel) {
    instance.splashViewModel = viewModel;
  }

  public static void injectNavigator(SplashActivity instance, UserAgentBuilder navigator) {
    instance.stuckyiDeviceInfo = navigator;
  }
}
