package com.quavetia.stuckyi.presentation.editor.template.list;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

/**
 * Sets TemplateListViewModel fields directly. There are no null checks, so a null argument is
 * stored as is.
 */
public final class ListViewModelMembersInjector implements MembersInjector<TemplateListViewModel> {
  public static void injectManager(TemplateListViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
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
