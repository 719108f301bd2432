/*
 * Sets the analytics dispatcher, preferences and template repository of an existing
 * TemplateTagViewModel. injectMembers takes one value from each provider and assigns them in that
 * order. TagViewModelFactory calls the same static setters after construction, so a change to a
 * field or setter affects both paths.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class TagViewModelMembersInjector implements MembersInjector<TemplateTagViewModel> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<TemplateRepository> templateRepositoryProvider;

  public TagViewModelMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.apiPrefsProvider = apiPrefsProvider;
    this.templateRepositoryProvider = templateRepositoryProvider;
  }

  @Override
  public void injectMembers(TemplateTagViewModel instance) {
    // Each provider is called once per injection. If one throws, the earlier fields stay set and
    // the later ones remain unset.
    injectManager(instance, analyticsExecutorProvider.get());
    injectLocalRepository(instance, apiPrefsProvider.get());
    injectStore(instance, templateRepositoryProvider.get());
  }

  public static TagViewModelMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<TemplateRepository> templateRepositoryProvider) {
    return new TagViewModelMembersInjector(analyticsExecutorProvider, apiPrefsProvider, templateRepositoryProvider);
  }

  public static void injectManager(TemplateTagViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    // Direct assignment with no null check, so injecting again replaces the earlier dispatcher.
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLocalRepository(TemplateTagViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectStore(TemplateTagViewModel instance,
      TemplateRepository templateRepository) {
    // The repository is stored as given, including null.
    instance.templateRepository = templateRepository;
  }
}
