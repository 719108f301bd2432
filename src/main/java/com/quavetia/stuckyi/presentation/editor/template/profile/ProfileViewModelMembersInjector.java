/*
 * Sets the analytics dispatcher, preferences and template repository on an existing
 * TemplateProfileViewModel. injectMembers queries each provider once, in that order, and writes
 * through the static setters. ProfileViewModelFactory calls the same setters after constructing
 * the view model.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class ProfileViewModelMembersInjector implements MembersInjector<TemplateProfileViewModel> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<TemplateRepository> templateRepositoryProvider;

  public ProfileViewModelMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  @Override
  public void injectMembers(TemplateProfileViewModel instance) {
    // If a provider throws, the fields assigned before it stay set and those after it are left
    // untouched.
    injectManager(instance, analyticsExecutorProvider.get());
    injectLocalRepository(instance, apiPrefsProvider.get());
    injectStore(instance, templateRepositoryProvider.get());
  }

  public static ProfileViewModelMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    return new ProfileViewModelMembersInjector(analyticsExecutorProvider, apiPrefsProvider, templateRepositoryProvider);
  }

  public static void injectManager(TemplateProfileViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    // Plain assignment with no null check, so a repeat call replaces the previous dispatcher.
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLocalRepository(TemplateProfileViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectStore(TemplateProfileViewModel instance,
      TemplateRepository templateRepository) {
    // Same pattern: the repository is stored as given, including null.
    instance.templateRepository = templateRepository;
  }
}
