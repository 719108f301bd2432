package com.quavetia.stuckyi.presentation.editor.template.tag;

import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

/**
 * Sets four TemplateTagFragment fields directly. Each method writes one field, with no null
 * checks.
 */
public final class TagFragmentMembersInjector implements MembersInjector<TemplateTagFragment> {
  public static void injectLocalRepository(TemplateTagFragment instance, ApiPrefs apiPrefs) {
    instance.apiPrefs = apiPrefs;
  }

  public static void injectGlideManager(TemplateTagFragment instance,
                                        com.bumptech.glide.RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  /**
   * The SchemeRouter2 argument lands in the field named schemeDispatcher.
   */
  public static void injectScheme(TemplateTagFragment instance, SchemeRouter2 schemeDispatcher) {
    instance.schemeDispatcher = schemeDispatcher;
  }

  public static void injectViewModel(TemplateTagFragment instance,
                                     TemplateTagViewModel templateTagViewModel) {
    instance.templateTagViewModel = templateTagViewModel;
  }
}
