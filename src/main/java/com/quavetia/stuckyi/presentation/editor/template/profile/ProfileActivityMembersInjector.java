package com.quavetia.stuckyi.presentation.editor.template.profile;

import dagger.MembersInjector;

/**
 * Sets the activity's editorProfileViewModel field. The value is stored without checks.
 */
public final class ProfileActivityMembersInjector implements MembersInjector<EditorProfileActivity> {
  public static void injectViewModel(EditorProfileActivity instance,
      TemplateProfileViewModel editorProfileViewModel) {
    instance.editorProfileViewModel = editorProfileViewModel;
  }
}
