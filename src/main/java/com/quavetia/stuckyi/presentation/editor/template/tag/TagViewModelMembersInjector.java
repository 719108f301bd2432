package com.quavetia.stuckyi.presentation.editor.template.tag;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

/**
 * Sets TemplateTagViewModel fields directly. Arguments, including null, are stored as given.
 */
public final class TagViewModelMembersInjector implements MembersInjector<TemplateTagViewModel> {
  public static void injectManager(TemplateTagViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLocalRepository(TemplateTagViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectStore(TemplateTagViewModel instance,
      TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }
}
