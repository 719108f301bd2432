/*
 * Sets the analytics dispatcher, preferences and template repository fields of an existing
 * TemplateListViewModel. injectMembers takes one value from each provider and assigns them in that
 * order. ListViewModelFactory reuses the static setters after constructing the view model, so
 * renaming a field or setter affects both paths.
 */
package com.quavetia.stuckyi.presentation.editor.template.list;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class ListViewModelMembersInjector implements MembersInjector<TemplateListViewModel> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<TemplateRepository> templateRepositoryProvider;

  public ListViewModelMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  @Override
  public void injectMembers(TemplateListViewModel instance) {
    // Each provider is called once per injection. An exception from any get() leaves the fields
    // set before it in place and the rest unset.
    injectManager(instance, analyticsExecutorProvider.get());
    injectLocalRepository(instance, apiPrefsProvider.get());
    injectStore(instance, templateRepositoryProvider.get());
  }

  public static ListViewModelMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    return new ListViewModelMembersInjector(analyticsExecutorProvider, apiPrefsProvider, templateRepositoryProvider);
  }

  public static void injectManager(TemplateListViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    // Direct assignment with no null check, so injecting twice replaces the earlier value.
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLocalRepository(TemplateListViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectStore(TemplateListViewModel instance,
      TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }
}
