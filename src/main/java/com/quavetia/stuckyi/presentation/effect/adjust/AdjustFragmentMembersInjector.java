/*
 * Fills the four injected fields of an EffectAdjustFragment. injectMembers takes one value from
 * each stored Provider and passes it to a static setter that assigns one field directly, in the
 * order manager, requests, glide, presenter. No fragment method is called. The static setters also
 * work on their own, so a caller can assign a single field without going through the providers.
 * The presenter field takes an EffectAdjustViewModel, the type that both
 * AdjustModuleProvidesFactory and AdjustPresenterFactory produce.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import javax.inject.Provider;
import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.EffectAdjustRepository;

public final class AdjustFragmentMembersInjector implements MembersInjector<EffectAdjustFragment> {

  @Override
  public void injectMembers(EffectAdjustFragment instance) {
    // Each provider is called once per injectMembers call. Values are stored without a null check,
    // so a null from a provider lands in the field as is.
    injectManager(instance, managerProvider.get());
    injectRequests(instance, requestsProvider.get());
    injectGlide(instance, glideProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectManager(
      EffectAdjustFragment instance, EffectAdjustRepository manager) {
    instance.manager = manager;
  }

  public static void injectRequests(
      EffectAdjustFragment instance, AnalyticsDispatcher requests) {
    instance.requests = requests;
  }

  public static void injectGlide(
      EffectAdjustFragment instance, RequestManager glide) {
    instance.glide = glide;
  }

  public static void injectPresenter(
      EffectAdjustFragment instance, EffectAdjustViewModel presenter) {
    instance.presenter = presenter;
  }

  private final Provider<EffectAdjustRepository> managerProvider;

  private final Provider<AnalyticsDispatcher> requestsProvider;

  private final Provider<RequestManager> glideProvider;

  private final Provider<EffectAdjustViewModel> presenterProvider;

  public AdjustFragmentMembersInjector(
      Provider<EffectAdjustRepository> managerProvider,
      Provider<AnalyticsDispatcher> requestsProvider,
      Provider<RequestManager> glideProvider,
      Provider<EffectAdjustViewModel> presenterProvider) {
    this.managerProvider = managerProvider;
    this.requestsProvider = requestsProvider;
    this.glideProvider = glideProvider;
    this.presenterProvider = presenterProvider;
  }
}
