/*
 * Injects four fields into a TemplateTagFragment: preferences, the Glide RequestManager, a
 * SchemeRouter2 and the tag view model. injectMembers resolves them once each, in that order, and
 * stores them through static setters. Callers that already have the instances can use those
 * setters directly. The view model comes last, so its provider runs after the other three fields
 * are set.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

public final class TagFragmentMembersInjector implements MembersInjector<TemplateTagFragment> {
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<com.bumptech.glide.RequestManager> requestManagerProvider;
  /**
   * Provider of the SchemeRouter2, which is stored in the fragment's schemeDispatcher field.
   */
  private final Provider<SchemeRouter2> schemeDispatcherProvider;
  private final Provider<TemplateTagViewModel> templateTagViewModelProvider;

  public TagFragmentMembersInjector(Provider<ApiPrefs> apiPrefsProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<TemplateTagViewModel> templateTagViewModelProvider) {
    this.apiPrefsProvider = apiPrefsProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.schemeDispatcherProvider = schemeDispatcherProvider;
    this.templateTagViewModelProvider = templateTagViewModelProvider;
  }

  @Override
  public void injectMembers(TemplateTagFragment instance) {
    // If any provider throws, the fields set on earlier lines remain and the later ones stay
    // unset.
    injectLocalRepository(instance, apiPrefsProvider.get());
    injectGlideManager(instance, requestManagerProvider.get());
    injectScheme(instance, schemeDispatcherProvider.get());
    injectViewModel(instance, templateTagViewModelProvider.get());
  }

  public static TagFragmentMembersInjector create(Provider<ApiPrefs> apiPrefsProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeDispatcherProvider, Provider<TemplateTagViewModel> templateTagViewModelProvider) {
    return new TagFragmentMembersInjector(apiPrefsProvider, requestManagerProvider, schemeDispatcherProvider, templateTagViewModelProvider);
  }

  public static void injectLocalRepository(TemplateTagFragment instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectGlideManager(TemplateTagFragment instance,
                                        com.bumptech.glide.RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectScheme(TemplateTagFragment instance, SchemeRouter2 schemeDispatcher) {
    // Direct assignment to schemeDispatcher with no null check, so a later call overwrites the
    // earlier router.
    instance.schemeDispatcher = schemeDispatcher;
  }

  public static void injectViewModel(TemplateTagFragment instance,
                                     TemplateTagViewModel templateTagViewModel) {
    // Like the other setters, this writes the field as given, so the field must be accessible from
    // this package.
    instance.templateTagViewModel = templateTagViewModel;
  }
}
