package com.quavetia.stuckyi.presentation.editor.template.list;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

/**
 * Sets TemplateListFragment fields directly, so those fields must stay visible to this class.
 * Arguments are stored without null checks.
 */
public final class ListMembersInjector implements MembersInjector<TemplateListFragment> {
  public static void injectLocalRepository(TemplateListFragment instance, ApiPrefs apiPrefs) {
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
