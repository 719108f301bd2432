/*
 * Gives an EditorProfileActivity its TemplateProfileViewModel. injectMembers asks the provider
 * once and stores the result through injectViewModel, which can also be called directly with an
 * existing instance.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ProfileActivityMembersInjector implements MembersInjector<EditorProfileActivity> {
  private final Provider<TemplateProfileViewModel> editorProfileViewModelProvider;

  public ProfileActivityMembersInjector(Provider<TemplateProfileViewModel> editorProfileViewModelProvider) {
    this.editorProfileViewModelProvider = editorProfileViewModelProvider;
  }

  @Override
  public void injectMembers(EditorProfileActivity instance) {
    injectViewModel(instance, editorProfileViewModelProvider.get());
  }

  public static ProfileActivityMembersInjector create(Provider<TemplateProfileViewModel> editorProfileViewModelProvider) {
    return new ProfileActivityMembersInjector(editorProfileViewModelProvider);
  }

  public static void injectViewModel(EditorProfileActivity instance,
      TemplateProfileViewModel editorProfileViewModel) {
    // Writes the field directly, so editorProfileViewModel must stay reachable from this package.
    // Null is stored without a check.
    instance.editorProfileViewModel = editorProfileViewModel;
  }
}
