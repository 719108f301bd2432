package com.quavetia.stuckyi.presentation.viewmodel;

import dagger.MembersInjector;

import unnamed.TemplateRepository;

public final class ProjectInitViewModelInjector implements MembersInjector<TemplateEditorViewModel> {
  public static void injectRepository(TemplateEditorViewModel instance,
      TemplateRepository repository) {
    instance.templateRepository = repository;
  }

  /**
   * Calls release. The factory calls this only after templateRepository is set.
   */
  public static void invokeInit(TemplateEditorViewModel instance) {
    instance.release();
  }
}
