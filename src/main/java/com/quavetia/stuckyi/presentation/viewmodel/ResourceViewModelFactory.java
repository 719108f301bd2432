/*
 * Dagger factory for ResourceViewModel, built from an Application and an AnalyticsDispatcher.
 * get() forwards the stored providers to newInstance, so each call constructs a new view model and
 * resolves both providers again.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;

public final class ResourceViewModelFactory implements Factory<ResourceViewModel> {
  private final Provider<Application> application;

  private final Provider<AnalyticsDispatcher> preferences;

  public ResourceViewModelFactory(Provider<Application> application,
      Provider<AnalyticsDispatcher> preferences) {
    this.application = application;
    this.preferences = preferences;
  }

  @Override
  public ResourceViewModel get() {
    return newInstance(application, preferences);
  }

  public static ResourceViewModelFactory create(Provider<Application> application,
      Provider<AnalyticsDispatcher> preferences) {
    return new ResourceViewModelFactory(application, preferences);
  }

  public static ResourceViewModel newInstance(Provider<Application> application,
      Provider<AnalyticsDispatcher> preferences) {
    ResourceViewModel instance = new ResourceViewModel(application.get());
    // ViewModelInjector assigns the dispatcher only after the constructor returns, so the
    // constructor cannot use it.
    ViewModelInjector.injectManager(instance, preferences.get());
    return instance;
  }
}
