package com.quavetia.stuckyi.presentation.editor.template.profile;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.TemplateRepository;

/**
 * Sets TemplateProfileViewModel fields directly. Each method writes one field, and a null argument
 * is stored unchanged.
 */
public final class ProfileViewModelMembersInjector implements MembersInjector<TemplateProfileViewModel> {
  public static void injectManager(TemplateProfileViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectLocalRepository(TemplateProfileViewModel instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectStore(TemplateProfileViewModel instance,
      TemplateRepository templateRepository) {
    instance.templateRepository = templateRepository;
  }
}
