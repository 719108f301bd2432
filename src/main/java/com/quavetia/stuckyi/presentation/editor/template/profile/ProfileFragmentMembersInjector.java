package com.quavetia.stuckyi.presentation.editor.template.profile;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

/**
 * Sets the profile fragment's view model and requestManager fields directly. Arguments are stored
 * without checks.
 */
public final class ProfileFragmentMembersInjector implements MembersInjector<EditorTemplateProfileFragment> {
  public static void injectViewModel(EditorTemplateProfileFragment instance,
      TemplateProfileViewModel editorProfileViewModel) {
    instance.editorProfileViewModel = editorProfileViewModel;
  }

  public static void injectGlideManager(EditorTemplateProfileFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
