/*
 * Creates a TemplateEditorViewModel from the Application and sets its templateRepository through
 * ProjectInitViewModelInjector.injectRepository. It then runs
 * ProjectInitViewModelInjector.invokeInit, which calls the view model's release method.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.TemplateRepository;

public final class ProjectInitViewModelFactory implements Factory<TemplateEditorViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<TemplateRepository> repositoryProvider;

  public ProjectInitViewModelFactory(Provider<Application> applicationProvider,
      Provider<TemplateRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TemplateEditorViewModel get() {
    // Each get() builds a new view model and resolves both providers again.
    return newInstance(applicationProvider, repositoryProvider);
  }

  public static ProjectInitViewModelFactory create(Provider<Application> applicationProvider,
      Provider<TemplateRepository> repositoryProvider) {
    return new ProjectInitViewModelFactory(applicationProvider, repositoryProvider);
  }

  public static TemplateEditorViewModel newInstance(Provider<Application> applicationProvider,
      Provider<TemplateRepository> repositoryProvider) {
    TemplateEditorViewModel instance = new TemplateEditorViewModel(applicationProvider.get());
    ProjectInitViewModelInjector.injectRepository(instance, repositoryProvider.get());
    // invokeInit must follow injectRepository so that release runs with templateRepository
    // assigned. This matches the order in ProjectInitViewModelInjector.injectMembers.
    ProjectInitViewModelInjector.invokeInit(instance);
    return instance;
  }
}
