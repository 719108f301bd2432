/*
 * Sets the templateRepository field of a TemplateEditorViewModel and then invokes its release
 * method. ProjectInitViewModelFactory reuses both static steps in the same order.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.TemplateRepository;

public final class ProjectInitViewModelInjector implements MembersInjector<TemplateEditorViewModel> {
  private final Provider<TemplateRepository> repositoryProvider;

  public ProjectInitViewModelInjector(Provider<TemplateRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(TemplateEditorViewModel instance) {
    injectRepository(instance, repositoryProvider.get());
    invokeInit(instance);
  }

  public static ProjectInitViewModelInjector create(Provider<TemplateRepository> repositoryProvider) {
    return new ProjectInitViewModelInjector(repositoryProvider);
  }

  public static void injectRepository(TemplateEditorViewModel instance,
      TemplateRepository repository) {
    // This is a plain field write, so a null repository is stored as is.
    instance.templateRepository = repository;
  }

  public static void invokeInit(TemplateEditorViewModel instance) {
    // This is called on every injection, after the repository is set.
    instance.release();
  }
}
