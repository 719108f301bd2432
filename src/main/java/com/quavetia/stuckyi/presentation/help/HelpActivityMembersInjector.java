/*
 * Each injectMembers call takes one SchemeRouter2 and one HelpViewModel from the stored providers
 * and stores them through the two static setters. Callers can also use those setters directly to
 * assign a single field.
 */
package com.quavetia.stuckyi.presentation.help;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets schemeDispatcher and then viewModel on a HelpActivity. Only fields are assigned; no method
 * on the activity is called.
 */
public final class HelpActivityMembersInjector implements MembersInjector<HelpActivity> {

  @Override
  public void injectMembers(HelpActivity instance) {
    // Neither setter checks for null, so whatever a provider returns, null included, ends up in
    // the field.
    injectScheme(instance, schemeProvider.get());
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectScheme(HelpActivity instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }

  public static void injectPresenter(HelpActivity instance, HelpViewModel presenter) {
    instance.viewModel = presenter;
  }

  private final Provider<SchemeRouter2> schemeProvider;

  private final Provider<HelpViewModel> presenterProvider;

  public HelpActivityMembersInjector(
      Provider<SchemeRouter2> schemeProvider, Provider<HelpViewModel> presenterProvider) {
    this.schemeProvider = schemeProvider;
    this.presenterProvider = presenterProvider;
  }
}
