/*
 * Creates TemplateProfileViewModel instances. get() hands its four providers to newInstance, which
 * builds the view model from the Application. It then fills the repository, preferences and
 * analytics fields through the static setters of ProfileViewModelMembersInjector. Each get()
 * queries every provider again.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

public final class ProfileViewModelFactory implements Factory<TemplateProfileViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<TemplateRepository> storeProvider;

  private final Provider<ApiPrefs> localRepositoryProvider;

  private final Provider<AnalyticsDispatcher> managerProvider;

  public ProfileViewModelFactory(Provider<Application> applicationProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    this.applicationProvider = applicationProvider;
    this.storeProvider = storeProvider;
    this.localRepositoryProvider = localRepositoryProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public TemplateProfileViewModel get() {
    return newInstance(applicationProvider, storeProvider, localRepositoryProvider, managerProvider);
  }

  public static ProfileViewModelFactory create(Provider<Application> applicationProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    return new ProfileViewModelFactory(applicationProvider, storeProvider, localRepositoryProvider, managerProvider);
  }

  public static TemplateProfileViewModel newInstance(Provider<Application> applicationProvider,
      Provider<TemplateRepository> storeProvider,
      Provider<ApiPrefs> localRepositoryProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    // The constructor receives only the Application. The repository, preferences and analytics
    // fields are unset until the three lines below run, so the constructor cannot use them.
    TemplateProfileViewModel instance = new TemplateProfileViewModel(applicationProvider.get());
    // The repository is set first here but last in ProfileViewModelMembersInjector.injectMembers.
    // The order has no effect, because each setter is a single assignment.
    ProfileViewModelMembersInjector.injectStore(instance, storeProvider.get());
    ProfileViewModelMembersInjector.injectLocalRepository(instance, localRepositoryProvider.get());
    ProfileViewModelMembersInjector.injectManager(instance, managerProvider.get());
    return instance;
  }
}
