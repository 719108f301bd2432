/*
 * Injects the TemplateProfileViewModel and the Glide RequestManager into an
 * EditorTemplateProfileFragment. injectMembers resolves the view model first and the
 * RequestManager second, and writes each through its static setter. Those setters can be used on
 * their own when the values already exist.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

public final class ProfileFragmentMembersInjector implements MembersInjector<EditorTemplateProfileFragment> {
  private final Provider<TemplateProfileViewModel> editorProfileViewModelProvider;
  private final Provider<RequestManager> requestManagerProvider;

  public ProfileFragmentMembersInjector(Provider<TemplateProfileViewModel> editorProfileViewModelProvider, Provider<RequestManager> requestManagerProvider) {
    this.editorProfileViewModelProvider = editorProfileViewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
  }

  @Override
  public void injectMembers(EditorTemplateProfileFragment instance) {
    injectViewModel(instance, editorProfileViewModelProvider.get());
    injectGlideManager(instance, requestManagerProvider.get());
  }

  public static ProfileFragmentMembersInjector create(Provider<TemplateProfileViewModel> editorProfileViewModelProvider, Provider<RequestManager> requestManagerProvider) {
    return new ProfileFragmentMembersInjector(editorProfileViewModelProvider, requestManagerProvider);
  }

  public static void injectViewModel(EditorTemplateProfileFragment instance,
      TemplateProfileViewModel editorProfileViewModel) {
    // Direct field write without a null check, so the fragment's field must be reachable from this
    // package.
    instance.editorProfileViewModel = editorProfileViewModel;
  }

  public static void injectGlideManager(EditorTemplateProfileFragment instance,
      RequestManager requestManager) {
    // Plain assignment, as for the view model, and later calls overwrite the earlier value.
    instance.requestManager = requestManager;
  }
}
