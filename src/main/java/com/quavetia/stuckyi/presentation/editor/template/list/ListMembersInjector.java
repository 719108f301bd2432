/*
 * Fills the three injectable fields of a TemplateListFragment: preferences, the Glide
 * RequestManager and the list view model. injectMembers takes one value from each provider, in
 * that order, and writes it through a static setter. The static setters can also be called
 * directly when the values are already at hand.
 */
package com.quavetia.stuckyi.presentation.editor.template.list;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

public final class ListMembersInjector implements MembersInjector<TemplateListFragment> {
  private final Provider<ApiPrefs> apiPrefsProvider;
  private final Provider<com.bumptech.glide.RequestManager> requestManagerProvider;
  private final Provider<TemplateListViewModel> templateListViewModelProvider;

  public ListMembersInjector(Provider<ApiPrefs> apiPrefsProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider, Provider<TemplateListViewModel> templateListViewModelProvider) {
    this.apiPrefsProvider = apiPrefsProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.templateListViewModelProvider = templateListViewModelProvider;
  }

  @Override
  public void injectMembers(TemplateListFragment instance) {
    // If a provider throws, the fields set on earlier lines stay set and the later ones are left
    // untouched. The view model is resolved last.
    injectLocalRepository(instance, apiPrefsProvider.get());
    injectGlideManager(instance, requestManagerProvider.get());
    injectViewModel(instance, templateListViewModelProvider.get());
  }

  public static ListMembersInjector create(Provider<ApiPrefs> apiPrefsProvider, Provider<com.bumptech.glide.RequestManager> requestManagerProvider, Provider<TemplateListViewModel> templateListViewModelProvider) {
    return new ListMembersInjector(apiPrefsProvider, requestManagerProvider, templateListViewModelProvider);
  }

  public static void injectLocalRepository(TemplateListFragment instance, ApiPrefs apiPrefs) {
    // The field is written directly, so it must be reachable from this package. There is no null
    // check, and a second injection overwrites the earlier value.
    instance.apiPrefs = apiPrefs;
  }

  public static void injectGlideManager(TemplateListFragment instance,
                                        com.bumptech.glide.RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  public static void injectViewModel(TemplateListFragment instance,
                                     TemplateListViewModel templateListViewModel) {
    instance.templateListViewModel = templateListViewModel;
  }
}
