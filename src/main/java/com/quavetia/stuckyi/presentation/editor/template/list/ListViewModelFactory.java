/*
 * Builds TemplateListViewModel instances. get() passes its four stored providers to newInstance,
 * which constructs the view model from the Application. It then sets the preferences, repository
 * and analytics fields through the static setters of ListViewModelMembersInjector. The providers
 * are queried on every call, not when this factory is built.
 */
package com.quavetia.stuckyi.presentation.editor.template.list;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class ListViewModelFactory implements Factory<TemplateListViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<ApiPrefs> localRepositoryProvider;

  private final Provider<TemplateRepository> storeProvider;

  private final Provider<AnalyticsDispatcher> managerProvider;

  public ListViewModelFactory(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    this.applicationProvider = applicationProvider;
    this.localRepositoryProvider = localRepositoryProvider;
    this.storeProvider = storeProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public TemplateListViewModel get() {
    return newInstance(applicationProvider, localRepositoryProvider, storeProvider, managerProvider);
  }

  public static ListViewModelFactory create(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    return new ListViewModelFactory(applicationProvider, localRepositoryProvider, storeProvider, managerProvider);
  }

  public static TemplateListViewModel newInstance(Provider<Application> applicationProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    // Only the Application goes through the constructor. The other three fields are still unset
    // while the constructor runs, so constructor code must not rely on them.
    TemplateListViewModel instance = new TemplateListViewModel(applicationProvider.get());
    // The field order here differs from ListViewModelMembersInjector.injectMembers. This has no
    // effect, because each step is a separate assignment.
    ListViewModelMembersInjector.injectLocalRepository(instance, localRepositoryProvider.get());
    ListViewModelMembersInjector.injectStore(instance, storeProvider.get());
    ListViewModelMembersInjector.injectManager(instance, managerProvider.get());
    return instance;
  }
}
