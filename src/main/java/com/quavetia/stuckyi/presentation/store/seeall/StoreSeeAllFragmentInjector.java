/*
 * Sets four dependencies on a StoreSeeAllFragment: an AnalyticsDispatcher, a Glide RequestManager,
 * a SchemeRouter2 and a StoreSeeAllViewModel. injectMembers pulls one value from each provider and
 * passes it to the matching static setter, and each setter writes a single field. The static
 * setters can also be used on their own when the values are already at hand.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class StoreSeeAllFragmentInjector implements MembersInjector<StoreSeeAllFragment> {
  private final Provider<AnalyticsDispatcher> managerProvider;
  private final Provider<RequestManager> requestManagerProvider;
  private final Provider<SchemeRouter2> schemeProvider;
  private final Provider<StoreSeeAllViewModel> viewModelProvider;

  public StoreSeeAllFragmentInjector(Provider<AnalyticsDispatcher> managerProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeProvider, Provider<StoreSeeAllViewModel> viewModelProvider) {
    this.managerProvider = managerProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.schemeProvider = schemeProvider;
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(StoreSeeAllFragment instance) {
    // The order is manager, request manager, scheme, then view model. Each setter only writes a
    // field, so the order just fixes when each provider is resolved.
    injectManager(instance, managerProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectScheme(instance, schemeProvider.get());
    injectViewModel(instance, viewModelProvider.get());
  }

  public static StoreSeeAllFragmentInjector create(Provider<AnalyticsDispatcher> managerProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeProvider, Provider<StoreSeeAllViewModel> viewModelProvider) {
    return new StoreSeeAllFragmentInjector(managerProvider, requestManagerProvider, schemeProvider, viewModelProvider);
  }

  public static void injectManager(StoreSeeAllFragment instance,
      AnalyticsDispatcher manager) {
    // The dispatcher goes into the field named analyticsExecutor, not into a field named after the
    // parameter.
    instance.analyticsExecutor = manager;
  }

  public static void injectRequestManager(StoreSeeAllFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(StoreSeeAllFragment instance, SchemeRouter2 scheme) {
    // The SchemeRouter2 is kept in the schemeDispatcher field.
    instance.schemeDispatcher = scheme;
  }

  public static void injectViewModel(StoreSeeAllFragment instance,
      StoreSeeAllViewModel viewModel) {
    // Like the other setters this write has no null check, and calling it again replaces the
    // earlier view model.
    instance.storeSeeAllViewModel = viewModel;
  }
}
