/*
 * Builds TemplateTagViewModel instances. get() passes its four stored providers to newInstance,
 * which constructs the view model from the Application. It then sets the preferences, repository
 * and analytics fields through the static setters of TagViewModelMembersInjector. The providers
 * are queried on every call, not when the factory is built.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class TagViewModelFactory implements Factory<TemplateTagViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ApiPrefs> localRepositoryProvider;

  private final Provider<TemplateRepository> storeProvider;

  private final Provider<AnalyticsDispatcher> managerProvider;

  public TagViewModelFactory(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    this.applicationProvider = applicationProvider;
    this.localRepositoryProvider = localRepositoryProvider;
    this.storeProvider = storeProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public TemplateTagViewModel get() {
    return newInstance(applicationProvider, localRepositoryProvider, storeProvider, managerProvider);
  }

  public static TagViewModelFactory create(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    return new TagViewModelFactory(applicationProvider, localRepositoryProvider, storeProvider, managerProvider);
  }

  public static TemplateTagViewModel newInstance(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    // Only the Application goes through the constructor. The other three fields are unset while
    // the constructor runs, so constructor code must not depend on them.
    TemplateTagViewModel instance = new TemplateTagViewModel(applicationProvider.get());
    // The field order here differs from TagViewModelMembersInjector.injectMembers. This has no
    // effect, because each step is an independent assignment.
    TagViewModelMembersInjector.injectLocalRepository(instance, localRepositoryProvider.get());
    TagViewModelMembersInjector.injectStore(instance, storeProvider.get());
    TagViewModelMembersInjector.injectManager(instance, managerProvider.get());
    return instance;
  }
}
